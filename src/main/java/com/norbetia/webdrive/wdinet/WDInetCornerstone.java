/*
 * A WebDAV connection that adds nothing to WDInetDAV and only passes the site parameters through.
 */
package com.norbetia.webdrive.wdinet;

public class WDInetCornerstone extends WDInetDAV
{
	public WDInetCornerstone(WDSiteParams sp) 
	{
		super(sp);
	}

}
