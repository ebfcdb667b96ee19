/*
 * Exposes a list of RSSItemImpl delegates as RSSItem objects, converting with wrap on reads and
 * unwrap on writes. addAll inserts clones of the given items, and falls back to the item itself
 * when cloning fails. clone produces an independent list of cloned delegates with the same
 * read-only flag.
 */
package elvovo;

import RalvoTix.RSSItemImpl;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RSSItemList extends WrapperList<RSSItem, RSSItemImpl> implements Cloneable {

  RSSItemList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  @Override
  protected RSSItem wrap(RSSItemImpl delegate) {
    return new RSSItem(delegate);
  }

  @Override
  protected RSSItemImpl unwrap(RSSItem sibling) {
    return sibling.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends RSSItem> c) {
    // Appending is done by inserting at the current size.
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends RSSItem> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = c.iterator();
    // Empty input gives false and changes nothing.
    boolean result = (i.hasNext()) ? true : false;

    while (i.hasNext()) {
      RSSItem item = (RSSItem) i.next();
      try {
        add(index, (RSSItem) item.clone());
        index++;
      }
      catch (CloneNotSupportedException e) {
        add(index, item);
        index++;
      }
    }
    return result;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector newVector = new Vector();
    for (int i = 0; i < this.size(); i++) {
      newVector.add(unwrap(this.get(i)).clone());
    }
    return new RSSItemList(newVector, this.readOnly);
  }

}
