package renbenor;

import core.SqsMessageData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SqsMessage objects.
public final class SqsMessageList extends WrapperList<SqsMessage, SqsMessageData> implements Cloneable
{
	// Constructor.
	SqsMessageList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SqsMessage wrap(SqsMessageData param)
    {
        return new SqsMessage(param);
    }

    @Override
    protected SqsMessageData unwrap(SqsMessage param)
    {
        // The underlying list holds SqsMessageData, so this is what gets stored.
        return param.getMessage();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SqsMessage> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SqsMessage> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SqsMessage> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SqsMessage m = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances to keep source order.
				m = (SqsMessage) m.clone();
			}
			catch (CloneNotSupportedException e)
			{
				// Keep the original object when it cannot be cloned.
			}
			add(index++, m);
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an SqsMessageList object whose elements
	// are clones of this list's elements.
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// Clone each underlying element into a new Vector.
		Vector v = new Vector();
		// Clones the data objects, not the wrappers; the new list keeps this read-only flag.
		for (int i = 0; i < size(); i++)
			v.add(unwrap(get(i)).clone());
		return new SqsMessageList(v, readOnly);
	}
}
