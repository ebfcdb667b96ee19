package elvovo;

import RalvoTix.bF;

/**
 * Wraps a bF; package code reads it through getWrapped.
 */
public class CalCustomProp implements Cloneable {
	
	// Internal use only
	
	CalCustomProp(bF wrapped) { this.wrapped = wrapped; }
	bF getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private bF wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalCustomProp() {
		wrapped = new bF();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new CalCustomProp around whatever the wrapped clone returns.
		return new CalCustomProp((bF)wrapped.clone());
	}	
}
