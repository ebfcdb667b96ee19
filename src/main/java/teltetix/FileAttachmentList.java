package teltetix;

import ObnoLin.FileAttachmentImpl;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents the FileAttachmentImpl objects in the backing list as FileAttachment wrappers.
 */
@SuppressWarnings("all") public final class FileAttachmentList extends WrapperList<FileAttachment, FileAttachmentImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	FileAttachmentList(List listImpl, boolean readOnly) {
		super(listImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected FileAttachment wrap(FileAttachmentImpl implObj) {
		return new FileAttachment(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected FileAttachmentImpl unwrap(FileAttachment wrapperObj) {
		// Returns the stored object itself, not a copy.
		return wrapperObj.getAttachment();
	}


	public boolean addAll(Collection<? extends FileAttachment> values) {
		return addAll(size(), values);
	}

	/**
	 * Adds clones of the values from index onward, keeping their order; index 1 with two values
	 * fills 1 and 2.
	 */
	public boolean addAll(int index, Collection<? extends FileAttachment> values) {
		// Runs before any insert, so a read-only list is left untouched.
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean result = false; // This applies to the first value only.
		int count = index;
		Iterator<? extends FileAttachment> valIter = values.iterator();
		// True only when values has at least one element to add.
		result = valIter.hasNext();

		while (valIter.hasNext()) {
			FileAttachment value = valIter.next();
			try {
				FileAttachment copy = (FileAttachment) value.clone();
				this.add(count++, copy);
			} catch (CloneNotSupportedException e) {
				this.add(count++, value);
			}

		}

		return result;
	}


	public int size() {
		return super.size();
	}


	/**
	 * Deep copy: each implementation object is cloned into a new Vector, and readOnly carries
	 * over.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector newVect = new Vector();
		FileAttachment origObj;
		FileAttachmentImpl copyObj;

		for (int i = 0; i < size(); i++) {
			origObj = this.get(i);
			copyObj = unwrap(origObj);
			newVect.add(copyObj.clone());
		}

		return new FileAttachmentList(newVect, readOnly);
	}

}
