/*
 * Holds an ODataSchemaEntityCore for public use. ODataSchemaEntityList wraps and unwraps cores
 * through the package-private constructor and getDelegate, and clone wraps a clone of the held
 * core in a new instance.
 */
package teltetix;

import ObnoLin.ODataSchemaEntityCore;

public class ODataSchemaEntity implements Cloneable {

	/* Private Member Variables */

	private ODataSchemaEntityCore delegate = null;

	/* Constructors */

	public ODataSchemaEntity() {
		super();
		
		this.delegate = new ODataSchemaEntityCore();
		
	}

	ODataSchemaEntity(ODataSchemaEntityCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	ODataSchemaEntityCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new ODataSchemaEntity((ODataSchemaEntityCore) delegate.clone());
	}

}
