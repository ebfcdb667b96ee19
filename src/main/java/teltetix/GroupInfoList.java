/*
 * Adapts a list of NativeGroupInfo items to GroupInfo elements: fromNative wraps a native item in
 * a new GroupInfo and toNative hands back its handle.
 */
package teltetix;

import ObnoLin.NativeGroupInfo;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class GroupInfoList extends WrapperList<GroupInfo,NativeGroupInfo>
	implements Cloneable
{	
	GroupInfoList(List<NativeGroupInfo> items, boolean isReadOnly)
	{
		super(items, isReadOnly);
	}
	
	@Override
	protected GroupInfo fromNative(NativeGroupInfo native_item)
	{
		return new GroupInfo(native_item);
	}
	
	@Override
	protected NativeGroupInfo toNative(GroupInfo item)
	{
		return item.getHandle();
	}
	
	public boolean addAll(Collection<? extends GroupInfo> c)
	{
		return addAll(size(),c);
	}
	
	/**
	 * Rejects a read-only list, then inserts a clone of each element at consecutive slots, so
	 * index 2 with three elements fills 2, 3 and 4; an element whose clone fails goes in as is.
	 * Returns false only for an empty collection.
	 */
	public boolean addAll(int index, Collection<? extends GroupInfo> elements)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator<? extends GroupInfo> i = elements.iterator();
		boolean first = true;
		if (i.hasNext())
		{
			first = true;
			while(i.hasNext())
			{
				GroupInfo item = i.next();
				try
				{
					index++;
					this.add(index-1, (GroupInfo) item.clone());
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
		List<NativeGroupInfo> items = new Vector<NativeGroupInfo>();
		for(int i=0; i < size(); i++)
			items.add((NativeGroupInfo)toNative(get(i)).clone());
		return new GroupInfoList(items, readOnly);
	}		
	
}
