/*
 * Shows a list of MessagePartImpl items as MessagePart wrappers, converting with wrap and unwrap;
 * other list operations come from WrappedList.
 */
package elvovo;

import core.MessagePartImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of message parts. */

public final class MessagePartList extends WrappedList<MessagePart, MessagePartImpl> implements Cloneable {
  MessagePartList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected MessagePart wrap(MessagePartImpl item) {
    return new MessagePart(item);
  }

  @Override
  protected MessagePartImpl unwrap(MessagePart item) {
    return item.getPart();
  }

  @Override
  public boolean addAll(Collection<? extends MessagePart> items) {
    // Appending is done by inserting at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends MessagePart> items) {
    // Insertion is rejected on a read-only list.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends MessagePart> iter = items.iterator();
    // Read before the loop, so the method returns true only when the source holds items.
    boolean result = iter.hasNext();
    MessagePart item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Each inserted item is a clone owned by the list; a CloneNotSupportedException inserts
        // the original instead.
        MessagePart copy = (MessagePart) item.clone();
        // Advancing index keeps source order: addAll(1, [a, b]) places copies at 1 and 2.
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
    // Copies the list by cloning every underlying implementation and keeping the read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new MessagePartList(l, readOnly);
  }

}
