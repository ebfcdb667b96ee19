/*
 * Holds an OAuthParamCore for public use. OAuthParamList reaches the core through the
 * package-private constructor and getDelegate, and clone wraps a clone of the core in a new
 * instance.
 */
package teltetix;

import ObnoLin.OAuthParamCore;

public class OAuthParam implements Cloneable {

	/* Private Member Variables */

	private OAuthParamCore delegate = null;

	/* Constructors */

	public OAuthParam() {
		super();
		
		this.delegate = new OAuthParamCore();
		
	}

	OAuthParam(OAuthParamCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	OAuthParamCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new OAuthParam((OAuthParamCore) delegate.clone());
	}

}
