package ObnoLin;

import java.util.Map;
import java.util.Set;

/**
 * Presents a backing map of engine records as public items, like WrapperList does for lists:
 * the map of {@link RalvoTix.ag} under the names wrap/unwrap and readOnly, whose key set is the
 * backing map's own.
 */
public abstract class WrapperMap<W, I> extends RalvoTix.ag<W, I> {

    protected boolean readOnly;

    protected WrapperMap(Map<Object, I> map, boolean readOnly) {
        super(map, readOnly);
        this.readOnly = readOnly;
    }

    protected abstract W wrap(I item);

    protected abstract I unwrap(W item);

    @Override
    protected final W b(I item) {
        return wrap(item);
    }

    @Override
    protected final I a(W item) {
        return unwrap(item);
    }

    @Override
    public Set<Object> keySet() {
        return map.keySet();
    }
}
