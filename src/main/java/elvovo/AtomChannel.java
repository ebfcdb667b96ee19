package elvovo;

import RalvoTix.fz;

/**
 * Wraps an fz; package code reads it through getWrapped.
 */
public class AtomChannel implements Cloneable {
	
	// Internal use only
	
	AtomChannel(fz wrapped) { this.wrapped = wrapped; }
	fz getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private fz wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public AtomChannel() {
		wrapped = new fz();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new AtomChannel((fz)wrapped.clone());
	}	
}
