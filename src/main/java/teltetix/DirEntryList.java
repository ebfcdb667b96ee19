package teltetix;

import ObnoLin.DirEntryImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the DirEntryImpl objects in the backing list as DirEntry wrappers.
 */
@SuppressWarnings("all") public final class DirEntryList extends WrapperList<DirEntry, DirEntryImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	DirEntryList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected DirEntry wrap(DirEntryImpl implObj) {
		return new DirEntry(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected DirEntryImpl unwrap(DirEntry wrapperObj) {
		return wrapperObj.getDirEntry();
	}


	/**
	 * Same as get(index), so it returns a wrapper over the stored element.
	 */
	public DirEntry item(int index) {
		return get(index);
	}

	public boolean addAll(Collection<? extends DirEntry> values) {
		return addAll(size(), values);
	}

	/**
	 * Inserts clones from index onward in order: index 2 with two values fills positions 2 and 3.
	 */
	public boolean addAll(int index, Collection<? extends DirEntry> values) {
		// Checked before iterating, so a read-only list is never partly filled.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends DirEntry> valIter = values.iterator();
		// False for an empty collection, which leaves the list unchanged.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			DirEntry val = valIter.next();
			try {
				this.add(count, (DirEntry) val.clone());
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
	 * Clones every implementation object; the copy keeps this list's readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		DirEntry origObj;
		DirEntryImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new DirEntryList(newVect, readOnly);
	}

}
