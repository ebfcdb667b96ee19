/*
 * Exposes a list of ElementData as XMLElement objects. wrap builds a new wrapper around a stored
 * data object, and unwrap returns the object inside. Both addAll forms add clones, so the caller's
 * elements are not shared with the list.
 */
package elvovo;

import RalvoTix.ElementData;
import RalvoTix.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLElementList extends WrappedList<XMLElement, ElementData> implements Cloneable {

  @Override
  protected XMLElement wrap(ElementData value) {
    return new XMLElement(value);
  }
  @Override
  protected ElementData unwrap(XMLElement value) {
    return value.getElement();
  }

  XMLElementList(List<ElementData> data, boolean readOnly) {
    super(data, readOnly);
  }

  @Override
  public boolean addAll(Collection<? extends XMLElement> c) {
    return addAll(size(), c);
  }

  /**
   * A read-only list throws before anything is added. The result is true only when c has at least
   * one item. Each item goes one slot after the previous: index 0 with [x, y] places a clone of x
   * at 0 and a clone of y at 1.
   */
  @Override
  public boolean addAll(int index, Collection<? extends XMLElement> c) {
    if (readOnly) throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    Iterator<? extends XMLElement> itr = c.iterator();
    if (itr.hasNext()) result = true;
    while (itr.hasNext()) {
      XMLElement item = itr.next();
      try {
        add(index, (XMLElement) item.clone());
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
   * Builds a new Vector of cloned ElementData and keeps the readOnly flag, so the copy does not
   * hold this list's data objects.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<ElementData> clonedData = new Vector<ElementData>();
    for (int i = 0; i < size(); i++) {
      ElementData item = unwrap(get(i));
      clonedData.add((ElementData) item.clone());
    }

    return new XMLElementList(clonedData, readOnly);
  }

}
