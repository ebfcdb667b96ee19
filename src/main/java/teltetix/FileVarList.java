/*
 * Adapts a list of NativeFileVar items to FileVar elements: fromNative wraps a native item in a
 * new FileVar and toNative hands back its getFile result.
 */
package teltetix;

import ObnoLin.NativeFileVar;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FileVarList extends WrapperList<FileVar,NativeFileVar>
	implements Cloneable
{	
	FileVarList(List<NativeFileVar> items, boolean isReadOnly)
	{
		super(items, isReadOnly);
	}
	
	@Override
	protected FileVar fromNative(NativeFileVar native_item)
	{
		return new FileVar(native_item);
	}
	
	@Override
	protected NativeFileVar toNative(FileVar item)
	{
		return item.getFile();
	}
	
	public boolean addAll(Collection<? extends FileVar> c)
	{
		return addAll(size(),c);
	}
	
	/**
	 * Rejects a read-only list, then inserts a clone of each element at consecutive slots, so
	 * index 2 with three elements fills 2, 3 and 4; an element whose clone fails goes in as is.
	 * Returns false only for an empty collection.
	 */
	public boolean addAll(int index, Collection<? extends FileVar> elements)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator<? extends FileVar> i = elements.iterator();
		boolean first = true;
		if (i.hasNext())
		{
			first = true;
			while(i.hasNext())
			{
				FileVar item = i.next();
				try
				{
					index++;
					this.add(index-1, (FileVar) item.clone());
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
		List<NativeFileVar> items = new Vector<NativeFileVar>();
		for(int i=0; i < size(); i++)
			items.add((NativeFileVar)toNative(get(i)).clone());
		return new FileVarList(items, readOnly);
	}		
	
}
