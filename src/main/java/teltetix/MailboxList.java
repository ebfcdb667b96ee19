/*
 * Backs a list of Mailbox wrappers with NativeMailbox objects, with wrap and unwrap converting
 * between the two for the inherited WrapperList. Both addAll forms lead to one indexed loop over
 * the given collection. clone rebuilds the list from clones of each native mailbox and keeps the
 * read-only flag.
 */
package teltetix;

import ObnoLin.NativeMailbox;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class MailboxList extends WrapperList<Mailbox, NativeMailbox> implements Cloneable {

    MailboxList(List<NativeMailbox> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected Mailbox wrap(NativeMailbox item) {
        return new Mailbox(item);
    }

    @Override
    protected NativeMailbox unwrap(Mailbox item) {
        return item.getNativeMailbox();
    }

    @Override
    public boolean addAll(Collection<? extends Mailbox> c) {
        // With size() as the index, the indexed form appends after the last mailbox.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Mailbox> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends Mailbox> iter = c.iterator();

        // True is returned whenever the collection has at least one element; an empty one yields
        // false and inserts nothing.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            Mailbox item = iter.next();
            try {
                // Stores a clone, not the caller's mailbox. Incrementing index keeps input order:
                // starting at 0, two items land at 0 and 1.
                add(index, (Mailbox) item.clone());
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the same item is added without a copy
                add(index, item);
            }
            index++;
        }

        return anyItemAdded;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector list = new Vector();
        for (int i = 0; i < size(); i++) {
            // The copy is built from native mailboxes rather than Mailbox wrappers and is passed
            // straight to the package constructor.
            list.add(unwrap(get(i)).clone());
        }

        return new MailboxList(list, readOnly);
    }
}
