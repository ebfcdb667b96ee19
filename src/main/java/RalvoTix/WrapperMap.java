/*
 * Presents a core map as a map of public items. Reads go through get or entrySet and wrap each
 * core value on the way out. Writes go through put, which unwraps the value before storing it in
 * the same backing map. The readOnly flag is checked by both put and the entry iterator's remove.
 */
package RalvoTix;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A public map over a core map: values are wrapped by wrap(I) when read and unwrapped by unwrap(W)
 * when stored, so changes write through. When readOnly is set the map is read-only.
 */
public abstract class WrapperMap<W, I> extends AbstractMap<Object, W> {
  protected Map<Object, I> map;
  protected boolean readOnly;

  protected WrapperMap(Map map, boolean readOnly) {
    this.map = map;
    this.readOnly = readOnly;
  }

  protected abstract W wrap(I item);

  protected abstract I unwrap(W item);

  @Override
  public W get(Object key) {
    I v = map.get(key);
    // A missing key or a null core value returns null without calling wrap.
    return v == null ? null : wrap(v);
  }

  @Override
  public W put(Object key, W value) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
    }
    // The replaced core value comes back wrapped, or as null when there was none.
    I old = map.put(key, unwrap(value));
    return old == null ? null : wrap(old);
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
            // Each entry is an immutable snapshot holding a freshly wrapped value, so setValue on
            // an entry throws and edits must use put.
            return new AbstractMap.SimpleImmutableEntry<Object, W>(e.getKey(), wrap(e.getValue()));
          }

          // AbstractMap's remove and clear delete through this iterator, so this check is what
          // makes them fail on a read-only map.
          public void remove() {
            if (readOnly) {
              throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
            }
            it.remove();
          }
        };
      }
    };
  }
}
