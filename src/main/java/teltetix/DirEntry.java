package teltetix;

import ObnoLin.DirEntryImpl;

/**
 * Read-only view of one DirEntryImpl; each getter reads it on every call.
 */
public class DirEntry implements Cloneable {

	private DirEntryImpl dirEntry = null;

	/*
	 * Creates a new DirEntry.
	 */
	public DirEntry() {
		dirEntry = new DirEntryImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	DirEntry(DirEntryImpl implObj) {
		// Shares the given object rather than copying it.
		dirEntry = implObj;
	}

	DirEntryImpl getDirEntry() {
		return dirEntry;
	}


	public String getEntry() {
		return dirEntry.getEntry();
	}

	public String getFileName() {
		return dirEntry.getFileName();
	}

	/**
	 * A long, so sizes beyond the int range are kept.
	 */
	public long getFileSize() {
		return dirEntry.getFileSize();
	}

	public String getFileTime() {
		return dirEntry.getFileTime();
	}

	public boolean getIsDir() {
		// Exposed as getIsDir but backed by the implementation's isDir.
		return dirEntry.isDir();
	}


	public Object clone() throws CloneNotSupportedException {
		// The copy wraps a clone and changes independently.
		return new DirEntry((DirEntryImpl)dirEntry.clone());
	}


}
