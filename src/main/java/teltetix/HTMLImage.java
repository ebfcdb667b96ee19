/*
 * Holds one NativeHTMLImage handle: the public constructor creates a new native object, the
 * package constructor adopts a given one, and clone clones the handle.
 */
package teltetix;

import ObnoLin.NativeHTMLImage;

public class HTMLImage implements Cloneable
{	
	private NativeHTMLImage handle = null;
	
	public HTMLImage()
	{ 
		handle = new NativeHTMLImage();
	}
	
	HTMLImage(NativeHTMLImage obj)
	{ 
		handle = obj;
	}

	NativeHTMLImage getHandle()
	{ 
                return handle;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new HTMLImage((NativeHTMLImage)handle.clone());
	}

}
