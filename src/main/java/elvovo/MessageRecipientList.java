/*
 * Shows a list of MessageRecipientImpl items as MessageRecipient wrappers, with wrap and unwrap
 * converting each way; the remaining list behaviour comes from WrappedList.
 */
package elvovo;

import core.MessageRecipientImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The recipients of a message. */

public final class MessageRecipientList extends WrappedList<MessageRecipient, MessageRecipientImpl> implements Cloneable {
  MessageRecipientList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected MessageRecipient wrap(MessageRecipientImpl item) {
    return new MessageRecipient(item);
  }

  @Override
  protected MessageRecipientImpl unwrap(MessageRecipient item) {
    return item.getRecipient();
  }

  @Override
  public boolean addAll(Collection<? extends MessageRecipient> items) {
    // Appends by inserting the items at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends MessageRecipient> items) {
    // A read-only list refuses any insertion before the source is read.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends MessageRecipient> iter = items.iterator();
    // The result is true when the source had at least one item, and false for an empty collection.
    boolean result = iter.hasNext();
    MessageRecipient item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Inserts a clone so the list owns its copy; if cloning is refused, the original recipient
        // is inserted instead.
        MessageRecipient copy = (MessageRecipient) item.clone();
        // Post-increment keeps source order, e.g. three items added at index 0 land at 0, 1 and 2.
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
    // Builds the copy from clones of each stored implementation, with the same read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new MessageRecipientList(l, readOnly);
  }

}
