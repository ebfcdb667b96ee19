package elvovo;

import RalvoTix.bx;

/**
 * Wraps a bx; package code reads it through getWrapped.
 */
public class CalTimezone implements Cloneable {
	
	// Internal use only
	
	CalTimezone(bx wrapped) { this.wrapped = wrapped; }
	bx getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private bx wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalTimezone() {
		wrapped = new bx();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalTimezone((bx)wrapped.clone());
	}	
}
