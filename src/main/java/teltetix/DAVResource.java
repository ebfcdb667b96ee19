package teltetix;

import ObnoLin.DAVResourceImpl;

/**
 * Wraps one DAVResourceImpl, the type the resource list stores.
 */
public class DAVResource implements Cloneable {

	private DAVResourceImpl resource = null;

	/*
	 * Creates a new DAVResource.
	 */
	public DAVResource() {
		resource = new DAVResourceImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	DAVResource(DAVResourceImpl implObj) {
		// Keeps a reference, not a copy, of the given object.
		resource = implObj;
	}

	DAVResourceImpl getResource() {
		return resource;
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy wraps a clone, so it can change without touching this one.
		return new DAVResource((DAVResourceImpl)resource.clone());
	}


}
