/*
 * Holds an ODataSchemaPropertyCore for public use. ODataSchemaPropertyList reaches the core
 * through the package-private constructor and getDelegate, and clone produces a new wrapper around
 * a clone of that core.
 */
package teltetix;

import ObnoLin.ODataSchemaPropertyCore;

public class ODataSchemaProperty implements Cloneable {

	/* Private Member Variables */

	private ODataSchemaPropertyCore delegate = null;

	/* Constructors */

	public ODataSchemaProperty() {
		super();
		
		this.delegate = new ODataSchemaPropertyCore();
		
	}

	ODataSchemaProperty(ODataSchemaPropertyCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	ODataSchemaPropertyCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new ODataSchemaProperty((ODataSchemaPropertyCore) delegate.clone());
	}

}
