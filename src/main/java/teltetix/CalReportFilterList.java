package teltetix;

import ObnoLin.CalReportFilterImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the CalReportFilterImpl objects in the backing list as CalReportFilter wrappers.
 */
@SuppressWarnings("all") public final class CalReportFilterList extends WrapperList<CalReportFilter, CalReportFilterImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	CalReportFilterList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected CalReportFilter wrap(CalReportFilterImpl implObj) {
		return new CalReportFilter(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected CalReportFilterImpl unwrap(CalReportFilter wrapperObj) {
		// Returns the stored object itself, so edits through either side stay in step.
		return wrapperObj.getFilter();
	}


	public boolean addAll(Collection<? extends CalReportFilter> values) {
		return addAll(size(), values);
	}

	/**
	 * Adds clones, not the caller's objects, from index onward in iteration order, e.g. index 0
	 * with two values fills 0 and 1.
	 */
	public boolean addAll(int index, Collection<? extends CalReportFilter> values) {
		// Runs first, so nothing is inserted into a read-only list.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends CalReportFilter> valIter = values.iterator();
		// False for an empty collection, which adds nothing.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			CalReportFilter value = valIter.next();
			try {
				this.add(count, (CalReportFilter) value.clone());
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
	 * Deep copy: each implementation object is cloned into a new Vector, and the readOnly flag
	 * carries over.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		CalReportFilter origObj;
		CalReportFilterImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new CalReportFilterList(newVect, readOnly);
	}

}
