package renbenor;

import core.SQSAttributeData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SQSAttribute objects.
public final class SQSAttributeList extends WrapperList<SQSAttribute, SQSAttributeData> implements Cloneable
{
	// Constructor.
	SQSAttributeList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SQSAttribute wrap(SQSAttributeData param)
    {
        return new SQSAttribute(param);
    }

    @Override
    protected SQSAttributeData unwrap(SQSAttribute param)
    {
        // The underlying list holds SQSAttributeData, so this is what gets stored.
        return param.getAttribute();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SQSAttribute> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SQSAttribute> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SQSAttribute> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SQSAttribute a = i.next();
			SQSAttribute copy;
			try
			{
				copy = (SQSAttribute) a.clone();
			}
			catch (CloneNotSupportedException e)
			{
				copy = a;
			}
			// Inserts a clone when possible, not the caller's object; index advances to keep source order.
			add(index++, copy);
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an SQSAttributeList object whose elements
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
		return new SQSAttributeList(v, readOnly);
	}
}
