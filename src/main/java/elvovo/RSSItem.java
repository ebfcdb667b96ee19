/*
 * Holds an RSSItemImpl delegate: the public constructor makes a new one, the package constructor
 * adopts one given, and clone wraps a cloned delegate.
 */
package elvovo;

import RalvoTix.RSSItemImpl;

public class RSSItem implements Cloneable {

  private RSSItemImpl delegate = null;

  public RSSItem() {
    super();
    this.delegate = new RSSItemImpl();
  }

  RSSItem(RSSItemImpl delegate) {
    this.delegate = delegate;
  }

  RSSItemImpl getDelegate() {
    return this.delegate;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new RSSItem((RSSItemImpl) this.delegate.clone());
  }

}
