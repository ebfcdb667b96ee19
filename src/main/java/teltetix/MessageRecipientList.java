/*
 * Presents a list of NativeMessageRecipient objects as MessageRecipient wrappers, with wrap and
 * unwrap converting for the inherited WrapperList. Both addAll forms run one indexed loop that
 * inserts clones. clone returns a new list of cloned native recipients with the same read-only
 * flag.
 */
package teltetix;

import ObnoLin.NativeMessageRecipient;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class MessageRecipientList extends WrapperList<MessageRecipient, NativeMessageRecipient> implements Cloneable {

    MessageRecipientList(List<NativeMessageRecipient> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected MessageRecipient wrap(NativeMessageRecipient item) {
        return new MessageRecipient(item);
    }

    @Override
    protected NativeMessageRecipient unwrap(MessageRecipient item) {
        return item.getNativeMessageRecipient();
    }

    @Override
    public boolean addAll(Collection<? extends MessageRecipient> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends MessageRecipient> c) {
        // The read-only check precedes iteration, so a rejected call inserts nothing.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends MessageRecipient> iter = c.iterator();

        // True for any non-empty collection and false for an empty one, decided before the first
        // insert.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            MessageRecipient item = iter.next();
            try {
                add(index, (MessageRecipient) item.clone());
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the item itself is added without a copy
                add(index, item);
            }
            // Advancing the index once per item, after whichever add ran, keeps input order:
            // starting at 1, two recipients land at 1 and 2.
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
            list.add(unwrap(get(i)).clone());
        }

        return new MessageRecipientList(list, readOnly);
    }
}
