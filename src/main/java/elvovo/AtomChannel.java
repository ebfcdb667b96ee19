package elvovo;

import RalvoTix.AtomChannelCore;

/**
 * Wraps an AtomChannelCore; package code reads it through getWrapped.
 */
public class AtomChannel implements Cloneable {
	
	// Internal use only
	
	AtomChannel(AtomChannelCore wrapped) { this.wrapped = wrapped; }
	AtomChannelCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private AtomChannelCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public AtomChannel() {
		wrapped = new AtomChannelCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new AtomChannel((AtomChannelCore)wrapped.clone());
	}	
}
