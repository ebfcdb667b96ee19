package ObnoLin;

import java.util.AbstractList;
import java.util.List;

/**
 * Presents a backing list of engine records as public items: reads wrap each record, writes
 * unwrap the item and go through to the backing list. A read-only list refuses writes.
 * Subclasses give the conversion either as wrap/unwrap or as fromNative/toNative.
 */
public abstract class WrapperList<W, I> extends AbstractList<W> {

    protected List<I> list;
    protected boolean readOnly;

    protected WrapperList(List<I> list, boolean readOnly) {
        this.list = list;
        this.readOnly = readOnly;
    }

    protected W wrap(I item) {
        return fromNative(item);
    }

    protected I unwrap(W item) {
        return toNative(item);
    }

    protected W fromNative(I item) {
        throw new UnsupportedOperationException("No conversion from the engine record.");
    }

    protected I toNative(W item) {
        throw new UnsupportedOperationException("No conversion to the engine record.");
    }

    private void checkWritable() {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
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
    public W set(int index, W item) {
        checkWritable();
        I old = list.set(index, unwrap(item));
        return old == null ? null : wrap(old);
    }

    @Override
    public void add(int index, W item) {
        checkWritable();
        list.add(index, unwrap(item));
    }

    @Override
    public W remove(int index) {
        checkWritable();
        I old = list.remove(index);
        return old == null ? null : wrap(old);
    }
}
