package teltetix;

import ObnoLin.DNSRecordImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the DNSRecordImpl objects in the backing list as DNSRecord wrappers.
 */
@SuppressWarnings("all") public final class DNSRecordList extends WrapperList<DNSRecord, DNSRecordImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	DNSRecordList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected DNSRecord wrap(DNSRecordImpl implObj) {
		return new DNSRecord(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected DNSRecordImpl unwrap(DNSRecord wrapperObj) {
		// Returns the stored object, not a copy.
		return wrapperObj.getRecord();
	}


	public boolean addAll(Collection<? extends DNSRecord> values) {
		return addAll(size(), values);
	}

	/**
	 * Inserts clones starting at index and keeps their order: index 4 with two values fills 4 and
	 * 5.
	 */
	public boolean addAll(int index, Collection<? extends DNSRecord> values) {
		// Runs before any insert, so a read-only list is left as is.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends DNSRecord> valIter = values.iterator();
		// True only if values holds at least one element.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			DNSRecord value = valIter.next();
			try {
				this.add(count, (DNSRecord) value.clone());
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
	 * Deep copy into a new Vector that keeps the readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		DNSRecord origObj;
		DNSRecordImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new DNSRecordList(newVect, readOnly);
	}

}
