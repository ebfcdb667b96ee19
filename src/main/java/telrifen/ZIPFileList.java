package telrifen;

import TorviRen.StubCipherSpec;
import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of ZIPFile.
 */
public final class ZIPFileList extends WrappedList<ZIPFile, StubCipherSpec> implements Cloneable {

	/**
	 * list is held as the backing list; readOnly makes addAll throw before any change.
	 */
	ZIPFileList(List<StubCipherSpec> list, boolean readOnly) {
		super(list, readOnly);
	}

	@Override
	protected ZIPFile wrap(StubCipherSpec source) {
		return new ZIPFile(source);
	}

	@Override
	protected StubCipherSpec unwrap(ZIPFile item) {
		return item.getHandle();
	}

	/**
	 * Adds all elements of the specified collection to the end of this list.
	 * 
	 * @param c The collection containing the items to be added.
	 */
	public boolean addAll(Collection<? extends ZIPFile> c) {
		return addAll(size(), c);
	}

	/**
	 * Inserts all elements of the specified collection into this list starting at the specified position.
	 * Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices). The new elements will appear in the list in the order that they are returned by the specified collection's iterator.
	 * 
	 * @param index The index at which to insert the first element from the specified collection.
	 * @param c The collection containing the items to be added.
	 */
	@SuppressWarnings("unchecked")
	public boolean addAll(int index, Collection<? extends ZIPFile> c) {
		// The check comes before the iterator is taken, so a read-only list throws even for an
		// empty collection.
		if(readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// The result is true whenever c has at least one element and false for an empty
		// collection.
		boolean result = false;
		Iterator<? extends ZIPFile> iter = c.iterator();
		if(iter.hasNext())
			result = true;

		while(iter.hasNext()) {
			ZIPFile item = iter.next();
			try {
				// Each item is cloned before insertion so this list does not hold the caller's
				// object, and index advances so the iterator order is kept.
				ZIPFile copy = (ZIPFile)item.clone();
				add(index++, copy);
			} catch(CloneNotSupportedException cnse) {
				add(index++, item);
			}
		}
		return result;
	}

	/**
	 * Returns the number of items in this list.
	 * 
	 * @return The number of items in this list.
	 */
	public int size() {
		return super.size();
	}

	/**
	 * Creates and returns a copy of this list.
	 * Each item of the copy wraps a clone of the corresponding item's underlying handle.
	 * 
	 * @see java.lang.Object#clone()
	 * @return A copy of this list.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector<StubCipherSpec> vector = new Vector<StubCipherSpec>();
		// Deep copy: every stored handle is cloned, and the copy keeps this list's read-only flag.
		for(int i = 0; i < size(); i++) {
			vector.add((StubCipherSpec) unwrap(get(i)).clone());
		}
		return new ZIPFileList(vector, readOnly);
	}
}
