package ObnoLin;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Presents a backing map of engine records as public items, like WrapperList does for lists.
 */
public abstract class WrapperMap<W, I> extends AbstractMap<Object, W> {

    protected Map<Object, I> map;
    protected boolean readOnly;

    protected WrapperMap(Map<Object, I> map, boolean readOnly) {
        this.map = map;
        this.readOnly = readOnly;
    }

    protected abstract W wrap(I item);

    protected abstract I unwrap(W item);

    @Override
    public W get(Object key) {
        I item = map.get(key);
        return item == null ? null : wrap(item);
    }

    @Override
    public W put(Object key, W value) {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        I old = map.put(key, unwrap(value));
        return old == null ? null : wrap(old);
    }

    @Override
    public Set<Object> keySet() {
        return map.keySet();
    }

    @Override
    public Set<Map.Entry<Object, W>> entrySet() {
        return new AbstractSet<Map.Entry<Object, W>>() {
            public int size() {
                return map.size();
            }

            public Iterator<Map.Entry<Object, W>> iterator() {
                final Iterator<Map.Entry<Object, I>> it = map.entrySet().iterator();
                return new Iterator<Map.Entry<Object, W>>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Map.Entry<Object, W> next() {
                        Map.Entry<Object, I> e = it.next();
                        return new AbstractMap.SimpleImmutableEntry<Object, W>(e.getKey(), wrap(e.getValue()));
                    }

                    public void remove() {
                        if (readOnly)
                            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
                        it.remove();
                    }
                };
            }
        };
    }
}
