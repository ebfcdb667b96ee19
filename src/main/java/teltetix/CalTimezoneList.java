package teltetix;

import ObnoLin.CalTimezoneImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Lists CalTimezoneImpl objects from the backing list as CalTimezone wrappers.
 */
@SuppressWarnings("all") public final class CalTimezoneList extends WrapperList<CalTimezone, CalTimezoneImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	CalTimezoneList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected CalTimezone wrap(CalTimezoneImpl implObj) {
		// A fresh wrapper per call, always backed by the stored element itself.
		return new CalTimezone(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected CalTimezoneImpl unwrap(CalTimezone wrapperObj) {
		return wrapperObj.getTimezone();
	}


	public boolean addAll(Collection<? extends CalTimezone> values) {
		return addAll(size(), values);
	}

	/**
	 * Inserts clones from index onward in order; index 1 with three values fills positions 1, 2
	 * and 3.
	 */
	public boolean addAll(int index, Collection<? extends CalTimezone> values) {
		// Checked before any insert, so a read-only list stays untouched.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends CalTimezone> valIter = values.iterator();
		// Reports true only if values had at least one element.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			CalTimezone val = valIter.next();
			try {
				this.add(count, (CalTimezone) val.clone());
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
	 * Clones each implementation object into a new list that keeps this list's readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		CalTimezone origObj;
		CalTimezoneImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new CalTimezoneList(newVect, readOnly);
	}

}
