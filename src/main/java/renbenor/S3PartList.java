package renbenor;

import WelveDor.PartInfo;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This class is used to hold a list of S3Part objects. It is a dynamic array that has
// access functions as well as functions that can be used to change the list's content
// (inherited from the WrapperList base class).
public final class S3PartList extends WrapperList<S3Part, PartInfo> implements Cloneable
{
	// Constructor
	S3PartList(List underlying, boolean isReadOnly)
	{
		// Pass everything to the base class constructor.
		super(underlying, isReadOnly);
	}

	// Conversions between wrapper objects and the underlying data.
	@Override
	protected S3Part wrap(PartInfo param)
	{
		// Each call makes a new S3Part around the given data object.
		return new S3Part(param);
	}

	@Override
	protected PartInfo unwrap(S3Part param)
	{
		// The list stores the data object that getHandle returns, not the wrapper.
		return param.getHandle();
	}

	// Override the addAll functions for cloning.
	@Override
	public boolean addAll(Collection<? extends S3Part> c)
	{
		// Appending is inserting at the current end, so both overloads go through the same cloning
		// path.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends S3Part> c)
	{
		// Check if the list is modifiable.
		if(readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// Copy over clones of the elements from c and return true if c was not empty.
		Iterator<? extends S3Part> i = c.iterator();
		// Taken before the loop consumes the iterator; an empty c adds nothing and returns false.
		boolean ret = i.hasNext();
		while(i.hasNext())
		{
			S3Part part = i.next();
			try
			{
				// Clones go in rather than the caller's objects, and index advances so the source
				// order is kept.
				S3Part copy = (S3Part) part.clone();
				add(index++, copy);
			}
			catch(CloneNotSupportedException e)
			{
				add(index++, part);
			}
		}

		return ret;
	}

	@Override
	public int size()
	{
		return super.size();
	}

	// Override the clone function to return an S3PartList object whose elements
	// are clones of this list's elements.
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// Clone each underlying element into a new Vector.
		Vector v = new Vector();
		// Clones the data objects, not the wrappers; the copy keeps this list's read-only flag.
		for(int i = 0; i < size(); i++)
			v.add(unwrap(get(i)).clone());
		return new S3PartList(v, readOnly);
	}
}
