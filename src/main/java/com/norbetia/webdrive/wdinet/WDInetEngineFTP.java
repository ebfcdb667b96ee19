/*
 * Wraps the imported Ftp component, keeps a reference to the owning WDInetFTP in pParent, and
 * passes a fixed string to the superclass constructor; strBaseURI starts as null.
 */
package com.norbetia.webdrive.wdinet;

import teltetix.Ftp;

public class WDInetEngineFTP extends Ftp 
{
	public WDInetFTP pParent;
	
	public String strBaseURI;

	public WDInetEngineFTP(WDInetFTP parent) 
	{
		super("315047395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300004556594747304D30324E39550000");
		pParent = parent;
	}
	
}
