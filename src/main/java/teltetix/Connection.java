package teltetix;

import ObnoLin.ConnectionImpl;

/**
 * Wraps one ConnectionImpl; only classes in this package can create it.
 */
public class Connection implements Cloneable {

	private ConnectionImpl connection = null;

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 * 
	 * The constructor is package-private; this class will not be directly 
	 * instantiated by consumers.
	 */
	Connection(ConnectionImpl implObj) {
		// Holds the given object itself, so changes are shared with its source.
		connection = implObj;
	}

	ConnectionImpl getConnection() {
		return connection;
	}

	public Object clone() throws CloneNotSupportedException {
		// Wraps a clone, so the copy does not affect the original connection.
		return new Connection((ConnectionImpl)connection.clone());
	}


}
