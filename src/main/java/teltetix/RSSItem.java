/*
 * Holds an RSSItemCore for public use. A package-private constructor and getDelegate give access
 * to the core, and clone wraps a clone of the core in a new RSSItem.
 */
package teltetix;

import ObnoLin.RSSItemCore;

public class RSSItem implements Cloneable {

	/* Private Member Variables */

	private RSSItemCore delegate = null;

	/* Constructors */

	public RSSItem() {
		super();
		
		this.delegate = new RSSItemCore();
		
	}

	RSSItem(RSSItemCore delegate) {
		super();
		
		this.delegate = delegate;
		
	}

	/* Package-Protected Methods */

	RSSItemCore getDelegate() {
		return delegate;
	}

	/* Public Methods */

	public Object clone() throws CloneNotSupportedException {
		return new RSSItem((RSSItemCore) delegate.clone());
	}

}
