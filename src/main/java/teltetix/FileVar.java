package teltetix;

import ObnoLin.NativeFileVar;

/**
 * Wraps one NativeFileVar; all state lives in that object.
 */
public class FileVar implements Cloneable {

	private NativeFileVar file = null;

	/*
	 * Creates a new FileVar.
	 */
	public FileVar() {
		file = new NativeFileVar();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	FileVar(NativeFileVar implObj) {
		// Holds a reference to the given object, not a copy.
		file = implObj;
	}

	NativeFileVar getFile() {
		return file;
	}

	public Object clone() throws CloneNotSupportedException {
		// The new wrapper gets a clone of the implementation object.
		return new FileVar((NativeFileVar)file.clone());
	}


}
