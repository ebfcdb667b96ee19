package elvovo;

import RalvoTix.dG;

/**
 * Wraps a dG; package code reads it through getWrapped.
 */
public class CalLock implements Cloneable {
	
	// Internal use only
	
	CalLock(dG wrapped) { this.wrapped = wrapped; }
	dG getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private dG wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalLock() {
		wrapped = new dG();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalLock((dG)wrapped.clone());
	}	
}
