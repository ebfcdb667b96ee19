/*
 * Shows a list of MailboxImpl items as Mailbox wrappers, converting with wrap and unwrap; the
 * other list operations come from WrappedList.
 */
package elvovo;

import core.MailboxImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of mailboxes. */

public final class MailboxList extends WrappedList<Mailbox, MailboxImpl> implements Cloneable {
  MailboxList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected Mailbox wrap(MailboxImpl item) {
    return new Mailbox(item);
  }

  @Override
  protected MailboxImpl unwrap(Mailbox item) {
    return item.getMailbox();
  }

  @Override
  public boolean addAll(Collection<? extends Mailbox> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends Mailbox> items) {
    // Insertion is refused on a read-only list.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends Mailbox> iter = items.iterator();
    // True only when the source collection has at least one item; an empty collection gives false.
    boolean result = iter.hasNext();
    Mailbox item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Each inserted item is a clone owned by the list; if cloning is refused the original is
        // inserted.
        Mailbox copy = (Mailbox) item.clone();
        // Incrementing index keeps source order: addAll(2, [a, b]) places copies at 2 and 3.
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
    // Clones every underlying implementation into a new list with the same read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new MailboxList(l, readOnly);
  }

}
