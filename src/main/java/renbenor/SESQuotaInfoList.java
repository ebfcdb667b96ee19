package renbenor;

import core.SESQuotaInfoData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SESQuotaInfo objects.
public final class SESQuotaInfoList extends WrapperList<SESQuotaInfo, SESQuotaInfoData> implements Cloneable
{
	// Constructor.
	SESQuotaInfoList(List v, boolean isReadOnly)
	{
		super(v, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
    @Override
    protected SESQuotaInfo wrap(SESQuotaInfoData param)
    {
        return new SESQuotaInfo(param);
    }

    @Override
    protected SESQuotaInfoData unwrap(SESQuotaInfo param)
    {
        // The underlying list holds SESQuotaInfoData, so this is what gets stored.
        return param.getQuotaInfo();
    }

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SESQuotaInfo> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SESQuotaInfo> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SESQuotaInfo> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SESQuotaInfo o = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances to keep source order.
				add(index, (SESQuotaInfo) o.clone());
			}
			catch (CloneNotSupportedException e)
			{
				add(index, o);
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

	// Override the clone function to return an SESQuotaInfoList object whose elements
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
		return new SESQuotaInfoList(v, readOnly);
	}
}
