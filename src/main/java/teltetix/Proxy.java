/*
 * Holds a ProxyCore for public use. ProxyList wraps and unwraps cores through the package-private
 * constructor and getDelegate, and clone wraps a clone of the core in a new Proxy.
 */
package teltetix;

import ObnoLin.ProxyCore;

public class Proxy implements Cloneable {

	/* Private Member Variables */

	private ProxyCore delegate = null;

	/* Constructors */

	public Proxy() {
		super();
		
		this.delegate = new ProxyCore();
		
	}

	Proxy(ProxyCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	ProxyCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new Proxy((ProxyCore) delegate.clone());
	}

}
