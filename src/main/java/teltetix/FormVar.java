/*
 * Holds one NativeFormVar handle: the public constructor creates a new native object, the package
 * constructor adopts a given one, and clone clones the handle.
 */
package teltetix;

import ObnoLin.NativeFormVar;

public class FormVar implements Cloneable
{	
	private NativeFormVar handle = null;
	
	public FormVar()
	{ 
		handle = new NativeFormVar();
	}
	
	FormVar(NativeFormVar obj)
	{ 
		handle = obj;
	}

	NativeFormVar getHandle()
	{ 
                return handle;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new FormVar((NativeFormVar)handle.clone());
	}

}
