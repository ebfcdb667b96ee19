/*
 * Shows a list of NativeJsonElement objects as JSONElement wrappers, with wrap and unwrap
 * converting in each direction for the inherited WrapperList. Insertions through addAll store
 * clones of the given elements. clone produces a new list that holds a clone of each native
 * element and keeps the same read-only flag.
 */
package teltetix;

import ObnoLin.NativeJsonElement;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class JSONElementList extends WrapperList<JSONElement, NativeJsonElement> implements Cloneable {

    JSONElementList(List<NativeJsonElement> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected JSONElement wrap(NativeJsonElement item) {
        return new JSONElement(item);
    }

    @Override
    protected NativeJsonElement unwrap(JSONElement item) {
        return item.getNativeJsonElement();
    }

    @Override
    public boolean addAll(Collection<? extends JSONElement> c) {
        // Delegating with size() as the index turns this form into an append at the end of the
        // list.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends JSONElement> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends JSONElement> iter = c.iterator();

        // Only whether the collection has a first element decides the return value; an empty
        // collection returns false and the loop never runs.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            JSONElement item = iter.next();
            try {
                JSONElement copy = (JSONElement) item.clone();
                add(index++, copy);
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the item itself is added without a copy
                add(index++, item);
            }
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
            // Going through unwrap reaches the native element directly, so the copy holds cloned
            // natives rather than wrappers.
            list.add(unwrap(get(i)).clone());
        }

        return new JSONElementList(list, readOnly);
    }
}
