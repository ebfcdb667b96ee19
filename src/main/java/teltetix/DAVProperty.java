package teltetix;

import ObnoLin.DAVPropertyImpl;

/**
 * Wraps one DAVPropertyImpl; the getters read straight from it.
 */
public class DAVProperty implements Cloneable {

	private DAVPropertyImpl property = null;

	/*
	 * Creates a new DAVProperty.
	 */
	public DAVProperty() {
		property = new DAVPropertyImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	DAVProperty(DAVPropertyImpl implObj) {
		// Shares the given object instead of copying it.
		property = implObj;
	}

	DAVPropertyImpl getProperty() {
		return property;
	}


	/*
	 * Creates a new DAVProperty with the given name.
	 */
	public DAVProperty(String name) {
		// The name goes into the implementation object.
		property = new DAVPropertyImpl(name);

	}

	public String getName() {
		return property.getName();
	}

	/**
	 * Read from the implementation object on each call, so later changes to it show here.
	 */
	public String getValue() {
		return property.getValue();
	}


	public Object clone() throws CloneNotSupportedException {
		// Cloning the implementation object gives an independent copy.
		return new DAVProperty((DAVPropertyImpl)property.clone());
	}


}
