package elvovo;

import RalvoTix.AtomEntryCore;

/**
 * Wraps an AtomEntryCore; package code reads it through getWrapped.
 */
public class AtomEntry implements Cloneable {
	
	// Internal use only
	
	AtomEntry(AtomEntryCore wrapped) { this.wrapped = wrapped; }
	AtomEntryCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private AtomEntryCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public AtomEntry() {
		wrapped = new AtomEntryCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new AtomEntry((AtomEntryCore)wrapped.clone());
	}	
}
