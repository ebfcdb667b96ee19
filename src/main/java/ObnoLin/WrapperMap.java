package ObnoLin;

import java.util.Map;
import java.util.Set;

/**
 * Presents a backing map of engine records as public items, like WrapperList does for lists:
 * the map of {@link RalvoTix.WrapperMap}, whose key set is the backing map's own.
 */
public abstract class WrapperMap<W, I> extends RalvoTix.WrapperMap<W, I> {

    protected WrapperMap(Map<Object, I> map, boolean readOnly) {
        super(map, readOnly);
    }

    @Override
    public Set<Object> keySet() {
        return map.keySet();
    }
}
