package core;

import java.util.Collection;
import java.util.List;

/**
 * A list of public wrapper objects (W) over a backing list of the engine's data objects (D).
 * Reads wrap the stored data object, writes store the unwrapped data object, so changes go
 * through to the backing list. A read-only list refuses every change.
 * The list of {@link RalvoTix.WrapperList}, except that adding and removing count in modCount,
 * and clear and addAll refuse on a read-only list even when they would change nothing.
 */
public abstract class WrapperList<W, D> extends RalvoTix.WrapperList<W, D> {

    protected WrapperList(List<D> list, boolean readOnly) {
        super(list, readOnly);
    }

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
    }

    @Override
    public void add(int index, W object) {
        super.add(index, object);
        modCount++;
    }

    @Override
    public W remove(int index) {
        W old = super.remove(index);
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        checkWritable();
        list.clear();
        modCount++;
    }

    @Override
    public boolean addAll(int index, Collection<? extends W> collection) {
        checkWritable();
        return super.addAll(index, collection);
    }
}
