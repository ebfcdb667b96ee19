package elvovo;

import RalvoTix.CalFreeBusyCore;

/**
 * Wraps a CalFreeBusyCore; package code reads it through getWrapped.
 */
public class CalFreeBusy implements Cloneable {
	
	// Internal use only
	
	CalFreeBusy(CalFreeBusyCore wrapped) { this.wrapped = wrapped; }
	CalFreeBusyCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalFreeBusyCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalFreeBusy() {
		wrapped = new CalFreeBusyCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalFreeBusy((CalFreeBusyCore)wrapped.clone());
	}	
}
