package elvovo;

import RalvoTix.hc;

/**
 * Wraps an hc; package code reads it through getWrapped.
 */
public class Certificate implements Cloneable {
	
	// Internal use only
	
	Certificate(hc wrapped) { this.wrapped = wrapped; }
	hc getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private hc wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public Certificate() {
		wrapped = new hc();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new Certificate((hc)wrapped.clone());
	}	
}
