/*
 * Holds an ODataEntryLinkCore for public use. ODataEntryLinkList wraps and unwraps cores through
 * the package-private constructor and getDelegate, and clone returns a new wrapper around a clone
 * of the core.
 */
package teltetix;

import ObnoLin.ODataEntryLinkCore;

public class ODataEntryLink implements Cloneable {

	/* Private Member Variables */

	private ODataEntryLinkCore delegate = null;

	/* Constructors */

	public ODataEntryLink() {
		super();
		
		this.delegate = new ODataEntryLinkCore();
		
	}

	ODataEntryLink(ODataEntryLinkCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	ODataEntryLinkCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new ODataEntryLink((ODataEntryLinkCore) delegate.clone());
	}

}
