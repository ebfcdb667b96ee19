/*
 * Holds an ODataEntryPropertyCore for public use. The package-private constructor and getDelegate
 * let ODataEntryPropertyList wrap and unwrap cores, and clone builds a new instance around a clone
 * of the held core.
 */
package teltetix;

import ObnoLin.ODataEntryPropertyCore;

public class ODataEntryProperty implements Cloneable {

	/* Private Member Variables */

	private ODataEntryPropertyCore delegate = null;

	/* Constructors */

	public ODataEntryProperty() {
		super();
		
		this.delegate = new ODataEntryPropertyCore();
		
	}

	ODataEntryProperty(ODataEntryPropertyCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	ODataEntryPropertyCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new ODataEntryProperty((ODataEntryPropertyCore) delegate.clone());
	}

}
