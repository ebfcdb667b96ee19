/*
 * Exposes a list of NativeMessagePart objects as MessagePart wrappers through wrap and unwrap.
 * addAll stores clones of the given parts at consecutive positions. clone returns a new list
 * holding clones of each native part and keeps the read-only flag.
 */
package teltetix;

import ObnoLin.NativeMessagePart;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class MessagePartList extends WrapperList<MessagePart, NativeMessagePart> implements Cloneable {

    MessagePartList(List<NativeMessagePart> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected MessagePart wrap(NativeMessagePart item) {
        return new MessagePart(item);
    }

    @Override
    protected NativeMessagePart unwrap(MessagePart item) {
        return item.getNativeMessagePart();
    }

    @Override
    public boolean addAll(Collection<? extends MessagePart> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends MessagePart> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends MessagePart> iter = c.iterator();

        // An empty collection returns false and skips the loop; any other returns true.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            MessagePart item = iter.next();
            try {
                // Reassigning item lets the single add below store the clone when cloning
                // succeeds.
                item = (MessagePart) item.clone();
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the item itself is added without a copy
            }
            // Starting at 0, three parts land at 0, 1 and 2 in their input order.
            add(index++, item);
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

        return new MessagePartList(list, readOnly);
    }
}
