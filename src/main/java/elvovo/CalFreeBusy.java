package elvovo;

import RalvoTix.R;

/**
 * Wraps an R; package code reads it through getWrapped.
 */
public class CalFreeBusy implements Cloneable {
	
	// Internal use only
	
	CalFreeBusy(R wrapped) { this.wrapped = wrapped; }
	R getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private R wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalFreeBusy() {
		wrapped = new R();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalFreeBusy((R)wrapped.clone());
	}	
}
