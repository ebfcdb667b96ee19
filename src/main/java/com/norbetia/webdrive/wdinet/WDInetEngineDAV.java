/*
 * Wraps the imported Webdav component, keeps a reference to the owning WDInetDAV in pParent, and
 * passes a fixed string to the superclass constructor.
 */
package com.norbetia.webdrive.wdinet;

import teltetix.Webdav;

public class WDInetEngineDAV extends Webdav
{
	public WDInetDAV pParent;

	public WDInetEngineDAV(WDInetDAV parent) 
	{
		super("315047395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300004556594747304D30324E39550000");
		pParent = parent;
	}

}
