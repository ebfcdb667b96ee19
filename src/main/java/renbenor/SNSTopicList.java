package renbenor;

import core.SNSTopicData;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of SNSTopic objects. It is a dynamic array that has
// access functions as well as functions that can be used to change the list's content
// (inherited from the WrapperList base class).
public final class SNSTopicList extends WrapperList<SNSTopic, SNSTopicData> implements Cloneable
{
	// Constructor.
	SNSTopicList(List underlying, boolean isReadOnly)
	{
		// Pass everything to the base class constructor.
		super(underlying, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
	@Override
	protected SNSTopic wrap(SNSTopicData param)
	{
		return new SNSTopic(param);
	}

	@Override
	protected SNSTopicData unwrap(SNSTopic param)
	{
		// The underlying list holds SNSTopicData, so this is the value that gets stored.
		return param.getTopic();
	}

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends SNSTopic> c)
	{
		// Appending is inserting at the current end, so both overloads share the cloning path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends SNSTopic> c)
	{
		// Check if the list is modifiable.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends SNSTopic> i = c.iterator();
		// Read before the loop uses up the iterator; an empty c changes nothing and returns false.
		boolean ret = i.hasNext();
		while (i.hasNext())
		{
			SNSTopic t = i.next();
			try
			{
				// Inserts a clone, not the caller's object; index advances so the source order is
				// kept.
				add(index, (SNSTopic) t.clone());
			}
			catch (CloneNotSupportedException e)
			{
				add(index, t);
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

	// Override the clone function to return an SNSTopicList object whose elements
	// are clones of this list's elements.
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// Clone each underlying element into a new Vector.
		Vector v = new Vector();
		// Clones the data objects, not the wrappers; the new list keeps this list's read-only
		// flag, so a read-only list clones read-only.
		for (int i = 0; i < size(); i++)
			v.add(unwrap(get(i)).clone());
		return new SNSTopicList(v, readOnly);
	}
}
