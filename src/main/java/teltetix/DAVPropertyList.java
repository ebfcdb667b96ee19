package teltetix;

import ObnoLin.DAVPropertyImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the DAVPropertyImpl objects in the backing list as DAVProperty wrappers.
 */
@SuppressWarnings("all") public final class DAVPropertyList extends WrapperList<DAVProperty, DAVPropertyImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	DAVPropertyList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected DAVProperty wrap(DAVPropertyImpl implObj) {
		return new DAVProperty(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected DAVPropertyImpl unwrap(DAVProperty wrapperObj) {
		// The stored object itself, not a copy.
		return wrapperObj.getProperty();
	}


	public boolean addAll(Collection<? extends DAVProperty> values) {
		return addAll(size(), values);
	}

	/**
	 * Inserts clones from index onward in order: index 3 with two values fills positions 3 and 4.
	 */
	public boolean addAll(int index, Collection<? extends DAVProperty> values) {
		// Comes before iteration, so a read-only list gets no partial insert.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends DAVProperty> valIter = values.iterator();
		// True only when there is something to add.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			DAVProperty val = valIter.next();
			try {
				this.add(count, (DAVProperty) val.clone());
			} catch (CloneNotSupportedException e) {
				this.add(count, val);
			}
			count++;

		}

		return result;
	}


	public int size() {
		return super.size();
	}


	/**
	 * Deep copy of every element into a new Vector; the readOnly flag carries over.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		DAVProperty origObj;
		DAVPropertyImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new DAVPropertyList(newVect, readOnly);
	}

}
