package renbenor;

import core.SESSendDataPointData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SESSendDataPoint objects.
public final class SESSendDataPointList extends WrapperList<SESSendDataPoint, SESSendDataPointData> implements Cloneable
{
	// Constructor.
	SESSendDataPointList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SESSendDataPoint wrap(SESSendDataPointData param)
    {
        return new SESSendDataPoint(param);
    }

    @Override
    protected SESSendDataPointData unwrap(SESSendDataPoint param)
    {
        // The underlying list holds SESSendDataPointData, so this is the value that gets stored.
        return param.getDataPoint();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SESSendDataPoint> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SESSendDataPoint> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SESSendDataPoint> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SESSendDataPoint p = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances so the source order is
				// kept.
				SESSendDataPoint copy = (SESSendDataPoint) p.clone();
				add(index++, copy);
			}
			catch (CloneNotSupportedException e)
			{
				add(index++, p);
			}
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an SESSendDataPointList object whose elements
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
		return new SESSendDataPointList(v, readOnly);
	}
}
