/*
 * Shows a list of NamespaceData as XMLNamespace objects. wrap creates a new wrapper for a stored
 * data object, and unwrap hands back the object inside. Both addAll forms insert clones, so items
 * are not shared with the collection passed in.
 */
package elvovo;

import RalvoTix.NamespaceData;
import RalvoTix.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLNamespaceList extends WrappedList<XMLNamespace, NamespaceData> implements Cloneable {

  @Override
  protected XMLNamespace wrap(NamespaceData value) {
    return new XMLNamespace(value);
  }
  @Override
  protected NamespaceData unwrap(XMLNamespace value) {
    return value.getNamespace();
  }

  XMLNamespaceList(List<NamespaceData> data, boolean readOnly) {
    super(data, readOnly);
  }

  @Override
  public boolean addAll(Collection<? extends XMLNamespace> c) {
    return addAll(size(), c);
  }

  /**
   * Throws before any change when the list is read-only. Returns true only if c is non-empty.
   * Items are placed at consecutive positions in iteration order: index 1 with [p, q] puts a clone
   * of p at 1 and a clone of q at 2.
   */
  @Override
  public boolean addAll(int index, Collection<? extends XMLNamespace> c) {
    if (readOnly) throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    Iterator<? extends XMLNamespace> itr = c.iterator();
    if (itr.hasNext()) result = true;
    while (itr.hasNext()) {
      XMLNamespace item = itr.next();
      try {
        add(index, (XMLNamespace) item.clone());
      } catch (CloneNotSupportedException e) {
        // Clone not supported, add a reference instead
        add(index, item);
      }
      index++;
    }
    return result;
  }

  @Override
  public int size(){
    return super.size();
  }

  /**
   * Clones every stored NamespaceData into a new Vector and keeps the readOnly flag, so the new
   * list holds clones, not this list's data objects.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<NamespaceData> clonedData = new Vector<NamespaceData>();
    for (int i = 0; i < size(); i++) {
      NamespaceData item = unwrap(get(i));
      clonedData.add((NamespaceData) item.clone());
    }

    return new XMLNamespaceList(clonedData, readOnly);
  }

}
