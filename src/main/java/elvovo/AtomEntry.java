package elvovo;

import RalvoTix.cE;

/**
 * Wraps a cE; package code reads it through getWrapped.
 */
public class AtomEntry implements Cloneable {
	
	// Internal use only
	
	AtomEntry(cE wrapped) { this.wrapped = wrapped; }
	cE getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private cE wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public AtomEntry() {
		wrapped = new cE();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new AtomEntry((cE)wrapped.clone());
	}	
}
