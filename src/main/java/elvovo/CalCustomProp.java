package elvovo;

import RalvoTix.CalCustomPropCore;

/**
 * Wraps a CalCustomPropCore; package code reads it through getWrapped.
 */
public class CalCustomProp implements Cloneable {
	
	// Internal use only
	
	CalCustomProp(CalCustomPropCore wrapped) { this.wrapped = wrapped; }
	CalCustomPropCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalCustomPropCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalCustomProp() {
		wrapped = new CalCustomPropCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new CalCustomProp around whatever the wrapped clone returns.
		return new CalCustomProp((CalCustomPropCore)wrapped.clone());
	}	
}
