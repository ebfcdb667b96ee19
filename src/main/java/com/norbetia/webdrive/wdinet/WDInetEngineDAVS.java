/*
 * Wraps the imported Webdavs component, keeps a reference to the owning WDInetDAVS in pParent, and
 * passes a fixed string to the superclass constructor.
 */
package com.norbetia.webdrive.wdinet;

import elvovo.Webdavs;

public class WDInetEngineDAVS extends Webdavs
{
	public WDInetDAVS pParent;

	public WDInetEngineDAVS(WDInetDAVS parent) 
	{
		super("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
		pParent = parent;
	}
}
