/*
 * Adapts a list of NativeHTMLImage items to HTMLImage elements: fromNative wraps a native item in
 * a new HTMLImage and toNative hands back its handle.
 */
package teltetix;

import ObnoLin.NativeHTMLImage;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HTMLImageList extends WrapperList<HTMLImage,NativeHTMLImage>
	implements Cloneable
{	
	HTMLImageList(List<NativeHTMLImage> items, boolean isReadOnly)
	{
		super(items, isReadOnly);
	}
	
	@Override
	protected HTMLImage fromNative(NativeHTMLImage native_item)
	{
		return new HTMLImage(native_item);
	}
	
	@Override
	protected NativeHTMLImage toNative(HTMLImage item)
	{
		return item.getHandle();
	}
	
	public boolean addAll(Collection<? extends HTMLImage> c)
	{
		return addAll(size(),c);
	}
	
	/**
	 * Rejects a read-only list, then inserts a clone of each element at consecutive slots, so
	 * index 2 with three elements fills 2, 3 and 4; an element whose clone fails goes in as is.
	 * Returns false only for an empty collection.
	 */
	public boolean addAll(int index, Collection<? extends HTMLImage> elements)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator<? extends HTMLImage> i = elements.iterator();
		boolean first = true;
		if (i.hasNext())
		{
			first = true;
			while(i.hasNext())
			{
				HTMLImage item = i.next();
				try
				{
					index++;
					this.add(index-1, (HTMLImage) item.clone());
				}
				catch (CloneNotSupportedException e)
				{
					this.add(index-1, item);
				}				
			}	
		}
		else { first = false; }
		return first;
	}
		
	public int size()
	{
		return super.size();
	}
	
	/**
	 * Builds a new list from cloned native items and keeps this list's read-only flag.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		List<NativeHTMLImage> items = new Vector<NativeHTMLImage>();
		for(int i=0; i < size(); i++)
			items.add((NativeHTMLImage)toNative(get(i)).clone());
		return new HTMLImageList(items, readOnly);
	}		
	
}
