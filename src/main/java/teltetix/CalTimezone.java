package teltetix;

import ObnoLin.CalTimezoneImpl;

/**
 * Wraps one CalTimezoneImpl, the type the timezone list stores.
 */
public class CalTimezone implements Cloneable {

	private CalTimezoneImpl timezone = null;

	/*
	 * Creates a new CalTimezone.
	 */
	public CalTimezone() {
		timezone = new CalTimezoneImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	CalTimezone(CalTimezoneImpl implObj) {
		// Shares the given object rather than copying it.
		timezone = implObj;
	}

	CalTimezoneImpl getTimezone() {
		return timezone;
	}

	public Object clone() throws CloneNotSupportedException {
		// Clones the implementation object, so the copy can change independently.
		return new CalTimezone((CalTimezoneImpl)timezone.clone());
	}


}
