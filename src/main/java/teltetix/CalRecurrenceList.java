package teltetix;

import ObnoLin.CalRecurrenceImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the CalRecurrenceImpl objects held in the backing list as CalRecurrence wrappers.
 */
@SuppressWarnings("all") public final class CalRecurrenceList extends WrapperList<CalRecurrence, CalRecurrenceImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	CalRecurrenceList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected CalRecurrence wrap(CalRecurrenceImpl implObj) {
		// Each call returns a new wrapper around the stored object, so changes made through it
		// reach the list's element.
		return new CalRecurrence(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected CalRecurrenceImpl unwrap(CalRecurrence wrapperObj) {
		return wrapperObj.getRecurrence();
	}


	public boolean addAll(Collection<? extends CalRecurrence> values) {
		return addAll(size(), values);
	}

	/**
	 * Inserts copies starting at index and keeps their order: index 2 with three values fills
	 * positions 2, 3 and 4.
	 */
	public boolean addAll(int index, Collection<? extends CalRecurrence> values) {
		// Checked before iterating, so a read-only list is never partly filled.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends CalRecurrence> valIter = values.iterator();
		// True only when values is non-empty; an empty collection leaves the list unchanged.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			CalRecurrence value = valIter.next();
			try {
				this.add(count, (CalRecurrence) value.clone());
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
	 * Clones each element's implementation object, so the copy shares no elements with this list;
	 * it keeps the readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		CalRecurrence origObj;
		CalRecurrenceImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new CalRecurrenceList(newVect, readOnly);
	}

}
