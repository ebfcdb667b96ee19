package elvovo;

import RalvoTix.CalReportFilterCore;

/**
 * Wraps a CalReportFilterCore; package code reads it through getWrapped.
 */
public class CalReportFilter implements Cloneable {
	
	// Internal use only
	
	CalReportFilter(CalReportFilterCore wrapped) { this.wrapped = wrapped; }
	CalReportFilterCore getWrapped() { return this.wrapped; }
	
	// Private instance variables
	
	private CalReportFilterCore wrapped = null;
	
	/*
	 * Constructors
	 */
	
	public CalReportFilter() {
		wrapped = new CalReportFilterCore();
	}
	
	/*
	 * Non-Collection Methods
	 */
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new CalReportFilter around whatever the wrapped clone returns.
		return new CalReportFilter((CalReportFilterCore)wrapped.clone());
	}	
}
