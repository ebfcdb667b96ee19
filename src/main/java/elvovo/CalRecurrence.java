package elvovo;

import RalvoTix.CalRecurrenceCore;

/**
 * Wraps a CalRecurrenceCore; package code reads it through getWrapped.
 */
public class CalRecurrence implements Cloneable {
	
	// Internal use only
	
	CalRecurrence(CalRecurrenceCore wrapped) { this.wrapped = wrapped; }
	CalRecurrenceCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalRecurrenceCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalRecurrence() {
		wrapped = new CalRecurrenceCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new CalRecurrence around whatever the wrapped clone returns.
		return new CalRecurrence((CalRecurrenceCore)wrapped.clone());
	}	
}
