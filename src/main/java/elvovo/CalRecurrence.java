package elvovo;

import RalvoTix.hh;

/**
 * Wraps an hh; package code reads it through getWrapped.
 */
public class CalRecurrence implements Cloneable {
	
	// Internal use only
	
	CalRecurrence(hh wrapped) { this.wrapped = wrapped; }
	hh getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private hh wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalRecurrence() {
		wrapped = new hh();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new CalRecurrence around whatever the wrapped clone returns.
		return new CalRecurrence((hh)wrapped.clone());
	}	
}
