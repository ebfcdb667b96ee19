/*
 * Exposes a list of RSSChannelImpl delegates as RSSChannel objects through wrap and unwrap.
 * Inserting through addAll stores clones of the given channels, so later changes to those channels
 * do not reach this list. clone copies each delegate into a new Vector and keeps the read-only
 * flag.
 */
package elvovo;

import RalvoTix.RSSChannelImpl;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RSSChannelList extends WrapperList<RSSChannel, RSSChannelImpl> implements Cloneable {

  RSSChannelList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  @Override
  protected RSSChannel wrap(RSSChannelImpl delegate) {
    return new RSSChannel(delegate);
  }

  @Override
  protected RSSChannelImpl unwrap(RSSChannel sibling) {
    return sibling.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends RSSChannel> c) {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends RSSChannel> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = c.iterator();
    boolean result = (i.hasNext()) ? true : false;

    while (i.hasNext()) {
      RSSChannel channel = (RSSChannel) i.next();
      try {
        add(index, (RSSChannel) channel.clone());
        index++;
      }
      catch (CloneNotSupportedException e) {
        add(index, channel);
        // Advancing index keeps source order: inserting [a, b] at 2 places a at 2 and b at 3.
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
    return new RSSChannelList(newVector, this.readOnly);
  }

}
