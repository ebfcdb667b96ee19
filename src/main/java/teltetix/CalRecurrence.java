package teltetix;

import ObnoLin.CalRecurrenceImpl;

/**
 * Wraps one CalRecurrenceImpl, the type the recurrence list stores.
 */
public class CalRecurrence implements Cloneable {

	private CalRecurrenceImpl recurrence = null;

	/*
	 * Creates a new CalRecurrence.
	 */
	public CalRecurrence() {
		recurrence = new CalRecurrenceImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	CalRecurrence(CalRecurrenceImpl implObj) {
		// Shares the given object rather than copying it.
		recurrence = implObj;
	}

	CalRecurrenceImpl getRecurrence() {
		return recurrence;
	}

	public Object clone() throws CloneNotSupportedException {
		// Clones the implementation object, so the copy can change independently.
		return new CalRecurrence((CalRecurrenceImpl)recurrence.clone());
	}


}
