package renbenor;

import core.SimpledbAttributeData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SimpledbAttribute objects.
public final class SimpledbAttributeList extends WrapperList<SimpledbAttribute, SimpledbAttributeData> implements Cloneable
{
	// Constructor.
	SimpledbAttributeList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SimpledbAttribute wrap(SimpledbAttributeData param)
    {
        return new SimpledbAttribute(param);
    }

    @Override
    protected SimpledbAttributeData unwrap(SimpledbAttribute param)
    {
        // The underlying list holds SimpledbAttributeData, so this is the value that gets stored.
        return param.getAttribute();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SimpledbAttribute> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SimpledbAttribute> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SimpledbAttribute> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SimpledbAttribute attr = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances so the source order is
				// kept.
				attr = (SimpledbAttribute) attr.clone();
			}
			catch (CloneNotSupportedException e)
			{
			}
			add(index++, attr);
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an SimpledbAttributeList object whose elements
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
		return new SimpledbAttributeList(v, readOnly);
	}
}
