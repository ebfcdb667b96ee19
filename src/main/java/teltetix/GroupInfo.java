/*
 * Holds one NativeGroupInfo handle: the public constructor creates a new native object, the
 * package constructor adopts a given one, and clone clones the handle.
 */
package teltetix;

import ObnoLin.NativeGroupInfo;

public class GroupInfo implements Cloneable
{	
	private NativeGroupInfo handle = null;
	
	public GroupInfo()
	{ 
		handle = new NativeGroupInfo();
	}
	
	GroupInfo(NativeGroupInfo obj)
	{ 
		handle = obj;
	}

	NativeGroupInfo getHandle()
	{ 
                return handle;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new GroupInfo((NativeGroupInfo)handle.clone());
	}

}
