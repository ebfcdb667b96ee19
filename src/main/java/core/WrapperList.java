package core;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * A list of public wrapper objects (W) over a backing list of the engine's data objects (D).
 * Reads wrap the stored data object, writes store the unwrapped data object, so changes go
 * through to the backing list. A read-only list refuses every change.
 */
public abstract class WrapperList<W, D> extends AbstractList<W> {
    protected List<D> list;
    protected boolean readOnly;

    protected WrapperList(List<D> list, boolean readOnly) {
        this.list = list;
        this.readOnly = readOnly;
    }

    /**
     * Returns a wrapper around the given data object.
     */
    protected abstract W wrap(D data);

    /**
     * Returns the data object the given wrapper holds.
     */
    protected abstract D unwrap(W object);

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
    }

    @Override
    public W get(int index) {
        return wrap(list.get(index));
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public W set(int index, W object) {
        checkWritable();
        D old = list.set(index, unwrap(object));
        return old == null ? null : wrap(old);
    }

    @Override
    public void add(int index, W object) {
        checkWritable();
        list.add(index, unwrap(object));
        modCount++;
    }

    @Override
    public W remove(int index) {
        checkWritable();
        D old = list.remove(index);
        modCount++;
        return old == null ? null : wrap(old);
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
