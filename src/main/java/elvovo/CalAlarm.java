package elvovo;

import RalvoTix.hJ;

/**
 * Wraps an hJ; package code reads it through getWrapped.
 */
public class CalAlarm implements Cloneable {
	
	// Internal use only
	
	CalAlarm(hJ wrapped) { this.wrapped = wrapped; }
	hJ getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private hJ wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalAlarm() {
		wrapped = new hJ();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalAlarm((hJ)wrapped.clone());
	}	
}
