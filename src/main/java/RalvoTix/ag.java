package RalvoTix;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A public map over a core map: values are wrapped by b(I) when read and unwrapped by a(W) when
 * stored, so changes write through. When a is set the map is read-only.
 */
public abstract class ag<W, I> extends AbstractMap<Object, W> {
  protected Map<Object, I> map;
  protected boolean a;

  protected ag(Map map, boolean readOnly) {
    this.map = map;
    this.a = readOnly;
  }

  protected abstract W b(I item);

  protected abstract I a(W item);

  @Override
  public W get(Object key) {
    I v = map.get(key);
    return v == null ? null : b(v);
  }

  @Override
  public W put(Object key, W value) {
    if (a) {
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
    }
    I old = map.put(key, a(value));
    return old == null ? null : b(old);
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
            return new AbstractMap.SimpleImmutableEntry<Object, W>(e.getKey(), b(e.getValue()));
          }

          public void remove() {
            if (a) {
              throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
            }
            it.remove();
          }
        };
      }
    };
  }
}
