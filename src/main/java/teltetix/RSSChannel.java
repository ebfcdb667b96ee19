/*
 * Holds an RSSChannelCore for public use. RSSChannelList wraps and unwraps cores through the
 * package-private constructor and getDelegate, and clone returns a new RSSChannel around a clone
 * of the core.
 */
package teltetix;

import ObnoLin.RSSChannelCore;

public class RSSChannel implements Cloneable {

	/* Private Member Variables */

	private RSSChannelCore delegate = null;

	/* Constructors */

	public RSSChannel() {
		super();
		
		this.delegate = new RSSChannelCore();
		
	}

	RSSChannel(RSSChannelCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	RSSChannelCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new RSSChannel((RSSChannelCore) delegate.clone());
	}

}
