package teltetix;

import ObnoLin.DNSRecordImpl;

/**
 * Wraps one DNSRecordImpl, the type the record list stores.
 */
public class DNSRecord implements Cloneable {

	private DNSRecordImpl record = null;

	/*
	 * Creates a new DNSRecord.
	 */
	public DNSRecord() {
		record = new DNSRecordImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	DNSRecord(DNSRecordImpl implObj) {
		// Holds the given object itself, so changes are shared.
		record = implObj;
	}

	DNSRecordImpl getRecord() {
		return record;
	}

	public Object clone() throws CloneNotSupportedException {
		// The new wrapper holds a clone, independent of this one.
		return new DNSRecord((DNSRecordImpl)record.clone());
	}


}
