package elvovo;

import RalvoTix.CalTimezoneCore;

/**
 * Wraps a CalTimezoneCore; package code reads it through getWrapped.
 */
public class CalTimezone implements Cloneable {
	
	// Internal use only
	
	CalTimezone(CalTimezoneCore wrapped) { this.wrapped = wrapped; }
	CalTimezoneCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalTimezoneCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalTimezone() {
		wrapped = new CalTimezoneCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalTimezone((CalTimezoneCore)wrapped.clone());
	}	
}
