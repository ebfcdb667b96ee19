/*
 * Shows a list of MessageInfoImpl items as MessageInfo wrappers, with wrap and unwrap converting
 * each way; the remaining list behaviour comes from WrappedList.
 */
package elvovo;

import core.MessageInfoImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of message info. */

public final class MessageInfoList extends WrappedList<MessageInfo, MessageInfoImpl> implements Cloneable {
  MessageInfoList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected MessageInfo wrap(MessageInfoImpl item) {
    return new MessageInfo(item);
  }

  @Override
  protected MessageInfoImpl unwrap(MessageInfo item) {
    return item.getInfo();
  }

  @Override
  public boolean addAll(Collection<? extends MessageInfo> items) {
    // Appends by inserting the items at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends MessageInfo> items) {
    // A read-only list refuses insertion before reading the source.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends MessageInfo> iter = items.iterator();
    // The result is true when the source had any item and false when it was empty.
    boolean result = iter.hasNext();
    MessageInfo item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Adds a clone so the list holds its own copy; a refused clone falls back to the original
        // object.
        MessageInfo copy = (MessageInfo) item.clone();
        // Post-increment keeps source order, e.g. items a and b added at 0 land at 0 and 1.
        add(index++, copy);
      } catch (CloneNotSupportedException e) {
        add(index++, item);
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
    // Builds the copy from clones of each stored implementation and keeps the read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new MessageInfoList(l, readOnly);
  }

}
