package teltetix;

import ObnoLin.DAVResourceImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the DAVResourceImpl objects in the backing list as DAVResource wrappers.
 */
@SuppressWarnings("all") public final class DAVResourceList extends WrapperList<DAVResource, DAVResourceImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	DAVResourceList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected DAVResource wrap(DAVResourceImpl implObj) {
		// A new wrapper per call, always over the stored element.
		return new DAVResource(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected DAVResourceImpl unwrap(DAVResource wrapperObj) {
		return wrapperObj.getResource();
	}


	public boolean addAll(Collection<? extends DAVResource> values) {
		return addAll(size(), values);
	}

	/**
	 * Adds clones from index onward in iteration order, e.g. index 0 with three values fills 0, 1
	 * and 2.
	 */
	public boolean addAll(int index, Collection<? extends DAVResource> values) {
		// Checked first, so a read-only list is never changed.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends DAVResource> valIter = values.iterator();
		// False for an empty collection, which adds nothing.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			DAVResource value = valIter.next();
			try {
				this.add(count, (DAVResource) value.clone());
			} catch (CloneNotSupportedException e) {
				this.add(count, value);
			}
			count++;

		}

		return result;
	}


	public int size() {
		return super.size();
	}


	/**
	 * Clones each element's implementation object; the new list keeps this readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		DAVResource origObj;
		DAVResourceImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new DAVResourceList(newVect, readOnly);
	}

}
