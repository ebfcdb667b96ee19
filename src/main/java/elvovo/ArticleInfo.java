package elvovo;

import RalvoTix.bn;

/**
 * Wraps a bn; package code reads it through getWrapped.
 */
public class ArticleInfo implements Cloneable {
	
	// Internal use only
	
	ArticleInfo(bn wrapped) { this.wrapped = wrapped; }
	bn getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private bn wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public ArticleInfo() {
		wrapped = new bn();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new ArticleInfo((bn)wrapped.clone());
	}	
}
