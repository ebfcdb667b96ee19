package renbenor;

import core.SNSSubscriptionData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SNSSubscription objects.
public final class SNSSubscriptionList extends WrapperList<SNSSubscription, SNSSubscriptionData> implements Cloneable
{
	// Constructor.
	SNSSubscriptionList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SNSSubscription wrap(SNSSubscriptionData param)
    {
        return new SNSSubscription(param);
    }

    @Override
    protected SNSSubscriptionData unwrap(SNSSubscription param)
    {
        // The underlying list holds SNSSubscriptionData, so this is the value that gets stored.
        return param.getSubscription();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SNSSubscription> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SNSSubscription> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SNSSubscription> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SNSSubscription s = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances so the source order is
				// kept.
				add(index, (SNSSubscription) s.clone());
			}
			catch (CloneNotSupportedException e)
			{
				add(index, s);
			}
			index++;
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an SNSSubscriptionList object whose elements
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
		return new SNSSubscriptionList(v, readOnly);
	}
}
