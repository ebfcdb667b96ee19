package elvovo;

import RalvoTix.CalLockCore;

/**
 * Wraps a CalLockCore; package code reads it through getWrapped.
 */
public class CalLock implements Cloneable {
	
	// Internal use only
	
	CalLock(CalLockCore wrapped) { this.wrapped = wrapped; }
	CalLockCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalLockCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalLock() {
		wrapped = new CalLockCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new CalLock((CalLockCore)wrapped.clone());
	}	
}
