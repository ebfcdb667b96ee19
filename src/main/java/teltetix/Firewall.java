/*
 * Holds one NativeFirewall handle: the public constructor creates a new native object, the package
 * constructor adopts a given one, and clone clones the handle.
 */
package teltetix;

import ObnoLin.NativeFirewall;

public class Firewall implements Cloneable
{	
	private NativeFirewall handle = null;
	
	public Firewall()
	{ 
		handle = new NativeFirewall();
	}
	
	Firewall(NativeFirewall obj)
	{ 
		handle = obj;
	}

	NativeFirewall getHandle()
	{ 
                return handle;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new Firewall((NativeFirewall)handle.clone());
	}

}
