/*
 * Wraps the imported Ftps component, keeps a reference to the owning WDInetFTPS in pParent, and
 * passes a fixed string to the superclass constructor; strBaseURI starts as null.
 */
package com.norbetia.webdrive.wdinet;

import elvovo.Ftps;

public class WDInetEngineFTPS extends Ftps 
{
	public WDInetFTPS pParent;
	
	public String strBaseURI;

	public WDInetEngineFTPS(WDInetFTPS parent) 
	{
		super("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
		pParent = parent;
	}
	
}
