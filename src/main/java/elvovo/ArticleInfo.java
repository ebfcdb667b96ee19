package elvovo;

import RalvoTix.ArticleInfoCore;

/**
 * Wraps an ArticleInfoCore; package code reads it through getWrapped.
 */
public class ArticleInfo implements Cloneable {
	
	// Internal use only
	
	ArticleInfo(ArticleInfoCore wrapped) { this.wrapped = wrapped; }
	ArticleInfoCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private ArticleInfoCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public ArticleInfo() {
		wrapped = new ArticleInfoCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new wrapper around whatever the wrapped clone returns.
		return new ArticleInfo((ArticleInfoCore)wrapped.clone());
	}	
}
