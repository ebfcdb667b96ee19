/*
 * Presents a list of ProxyImpl delegates as Proxy objects, using wrap when reading and unwrap when
 * storing. Both addAll forms insert clones of the given Proxy objects, not the objects themselves.
 * clone builds a new list over cloned delegates and keeps the same read-only flag.
 */
package elvovo;

import RalvoTix.ProxyImpl;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ProxyList extends WrapperList<Proxy, ProxyImpl> implements Cloneable {

  ProxyList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  @Override
  protected Proxy wrap(ProxyImpl delegate) {
    return new Proxy(delegate);
  }

  @Override
  protected ProxyImpl unwrap(Proxy sibling) {
    return sibling.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends Proxy> c) {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends Proxy> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = c.iterator();
    // True only if the collection had at least one element; this is fixed before anything is
    // inserted.
    boolean result = (i.hasNext()) ? true : false;

    while (i.hasNext()) {
      Proxy p = (Proxy) i.next();
      try {
        add(index, (Proxy) p.clone());
        index++;
      }
      catch (CloneNotSupportedException e) {
        add(index, p);
        index++;
      }
    }
    return result;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector newVector = new Vector();
    for (int i = 0; i < this.size(); i++) {
      newVector.add(unwrap(this.get(i)).clone());
    }
    return new ProxyList(newVector, this.readOnly);
  }

}
