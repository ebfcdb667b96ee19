package ObnoLin;

import java.util.List;

/**
 * Presents a backing list of engine records as public items: reads wrap each record, writes
 * unwrap the item and go through to the backing list. A read-only list refuses writes.
 * Subclasses give the conversion either as wrap/unwrap or as fromNative/toNative.
 * The same list as {@link RalvoTix.WrapperList}.
 */
public abstract class WrapperList<W, I> extends RalvoTix.WrapperList<W, I> {

    protected WrapperList(List<I> list, boolean readOnly) {
        super(list, readOnly);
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
}
