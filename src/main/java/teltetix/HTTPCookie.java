/*
 * Holds one NativeCookie handle: the public constructor creates a new native object, the package
 * constructor adopts a given one, and clone clones the handle.
 */
package teltetix;

import ObnoLin.NativeCookie;

public class HTTPCookie implements Cloneable
{	
	private NativeCookie handle = null;
	
	public HTTPCookie()
	{ 
		handle = new NativeCookie();
	}
	
	HTTPCookie(NativeCookie obj)
	{ 
		handle = obj;
	}

	NativeCookie getHandle()
	{ 
                return handle;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new HTTPCookie((NativeCookie)handle.clone());
	}

}
