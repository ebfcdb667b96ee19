package renbenor;

import core.SimpledbItemData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SimpledbItem objects.
public final class SimpledbItemList extends WrapperList<SimpledbItem, SimpledbItemData> implements Cloneable
{
	// Constructor.
	SimpledbItemList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SimpledbItem wrap(SimpledbItemData param)
    {
        return new SimpledbItem(param);
    }

    @Override
    protected SimpledbItemData unwrap(SimpledbItem param)
    {
        // The underlying list holds SimpledbItemData, so this is what gets stored.
        return param.getItem();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SimpledbItem> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SimpledbItem> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SimpledbItem> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SimpledbItem item = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances to keep source order.
				SimpledbItem copy = (SimpledbItem) item.clone();
				add(index++, copy);
			}
			catch (CloneNotSupportedException e)
			{
				add(index++, item);
			}
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an SimpledbItemList object whose elements
	// are clones of this list's elements.
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// Clone each underlying element into a new Vector.
		Vector v = new Vector();
		// Clones the data objects, not the wrappers; the new list keeps this list's read-only
		// flag.
		for (int i = 0; i < size(); i++)
			v.add(unwrap(get(i)).clone());
		return new SimpledbItemList(v, readOnly);
	}
}
