package teltetix;

import ObnoLin.CalReportFilterImpl;

/**
 * Wraps one CalReportFilterImpl, which is what the list classes store.
 */
public class CalReportFilter implements Cloneable {

	private CalReportFilterImpl filter = null;

	/*
	 * Creates a new CalReportFilter.
	 */
	public CalReportFilter() {
		filter = new CalReportFilterImpl();

	}

	/*
	 * This constructor and method allow for wrapping an existing implementation
	 * object with this wrapper class.  The caller accesses the implementation
	 * object via the getter method; the only argument accepted by this
	 * constructor is a reference to this implementation object.
	 */
	CalReportFilter(CalReportFilterImpl implObj) {
		// Keeps the given object itself, not a copy, so both references see the same changes.
		filter = implObj;
	}

	CalReportFilterImpl getFilter() {
		return filter;
	}

	public Object clone() throws CloneNotSupportedException {
		// The new wrapper gets a clone of the implementation object.
		return new CalReportFilter((CalReportFilterImpl)filter.clone());
	}


}
