/*
 * Holds an ODataSchemaAssociationCore for public use. The package-private constructor and
 * getDelegate are how ODataSchemaAssociationList wraps and unwraps cores, and clone returns a
 * fresh instance around a clone of the held core.
 */
package teltetix;

import ObnoLin.ODataSchemaAssociationCore;

public class ODataSchemaAssociation implements Cloneable {

	/* Private Member Variables */

	private ODataSchemaAssociationCore delegate = null;

	/* Constructors */

	public ODataSchemaAssociation() {
		super();
		
		this.delegate = new ODataSchemaAssociationCore();
		
	}

	ODataSchemaAssociation(ODataSchemaAssociationCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	ODataSchemaAssociationCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new ODataSchemaAssociation((ODataSchemaAssociationCore) delegate.clone());
	}

}
