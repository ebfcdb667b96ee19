/*
 * Holds an RSSChannelImpl delegate: the public constructor creates a new one, the package
 * constructor adopts a given one, and clone wraps a clone of the delegate.
 */
package elvovo;

import RalvoTix.RSSChannelImpl;

public class RSSChannel implements Cloneable {

  private RSSChannelImpl delegate = null;

  public RSSChannel() {
    super();
    this.delegate = new RSSChannelImpl();
  }

  RSSChannel(RSSChannelImpl delegate) {
    this.delegate = delegate;
  }

  RSSChannelImpl getDelegate() {
    return this.delegate;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new RSSChannel((RSSChannelImpl) this.delegate.clone());
  }

}
