package teltetix;

import ObnoLin.WrapperMap;
import ObnoLin.ConnectionImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds ConnectionImpl values in the backing map and presents them as Connection wrappers.
 */
@SuppressWarnings("all") public final class ConnectionMap extends WrapperMap<Connection, ConnectionImpl> implements Cloneable {
	/*
	 * Prevents other packages from instantiating this class. The "readOnly" parameter
	 * specifies whether callers are prohibited from changing the collection.
	 */
	ConnectionMap(Map mapImpl, boolean readOnly) {
		super(mapImpl, readOnly);
	}


	/*
	 * Returns a wrapper object around the given implementation object.
	 */
	@Override
	protected Connection wrap(ConnectionImpl implObj) {
		return new Connection(implObj);
	}

	/*
	 * Returns the implementation object for the given wrapper object.
	 */
	@Override
	protected ConnectionImpl unwrap(Connection wrapperObj) {
		return wrapperObj.getConnection();
	}


	/**
	 * Copies each key with a clone of its value into a new Hashtable, keeping the readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hashtable newTbl = new Hashtable();
		Iterator it = keySet().iterator();
		Object key;

		while (it.hasNext()) {
			key = it.next();

			// Hashtable rejects null keys and values, so a null key or clone throws
			// NullPointerException here.
			newTbl.put(key, unwrap(get(key)).clone());
		}

		return new ConnectionMap(newTbl, readOnly);
	}

}
