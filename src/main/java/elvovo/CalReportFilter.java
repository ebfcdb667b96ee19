package elvovo;

import RalvoTix.fQ;

/**
 * Wraps an fQ; package code reads it through getWrapped.
 */
public class CalReportFilter implements Cloneable {
	
	// Internal use only
	
	CalReportFilter(fQ wrapped) { this.wrapped = wrapped; }
	fQ getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private fQ wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalReportFilter() {
		wrapped = new fQ();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new CalReportFilter around whatever the wrapped clone returns.
		return new CalReportFilter((fQ)wrapped.clone());
	}	
}
