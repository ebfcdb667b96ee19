/*
 * Adapts a list of NativeFirewall items to Firewall elements: fromNative wraps a native item in a
 * new Firewall and toNative hands back its handle.
 */
package teltetix;

import ObnoLin.NativeFirewall;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FirewallList extends WrapperList<Firewall,NativeFirewall>
	implements Cloneable
{	
	FirewallList(List<NativeFirewall> items, boolean isReadOnly)
	{
		super(items, isReadOnly);
	}
	
	@Override
	protected Firewall fromNative(NativeFirewall native_item)
	{
		return new Firewall(native_item);
	}
	
	@Override
	protected NativeFirewall toNative(Firewall item)
	{
		return item.getHandle();
	}
	
	public boolean addAll(Collection<? extends Firewall> c)
	{
		return addAll(size(),c);
	}
	
	/**
	 * Rejects a read-only list, then inserts a clone of each element at consecutive slots, so
	 * index 2 with three elements fills 2, 3 and 4; an element whose clone fails goes in as is.
	 * Returns false only for an empty collection.
	 */
	public boolean addAll(int index, Collection<? extends Firewall> elements)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator<? extends Firewall> i = elements.iterator();
		boolean first = true;
		if (i.hasNext())
		{
			first = true;
			while(i.hasNext())
			{
				Firewall item = i.next();
				try
				{
					index++;
					this.add(index-1, (Firewall) item.clone());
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
		List<NativeFirewall> items = new Vector<NativeFirewall>();
		for(int i=0; i < size(); i++)
			items.add((NativeFirewall)toNative(get(i)).clone());
		return new FirewallList(items, readOnly);
	}		
	
}
