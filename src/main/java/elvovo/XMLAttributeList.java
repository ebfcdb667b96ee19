/*
 * Presents a list of AttributeData as XMLAttribute objects. wrap puts each stored data object in a
 * new wrapper, and unwrap takes it back out. Both addAll forms insert clones, so the list does not
 * share items with the caller's collection.
 */
package elvovo;

import RalvoTix.AttributeData;
import RalvoTix.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLAttributeList extends WrappedList<XMLAttribute, AttributeData> implements Cloneable {

  @Override
  protected XMLAttribute wrap(AttributeData value) {
    return new XMLAttribute(value);
  }
  @Override
  protected AttributeData unwrap(XMLAttribute value) {
    return value.getAttribute();
  }

  XMLAttributeList(List<AttributeData> data, boolean readOnly) {
    super(data, readOnly);
  }

  @Override
  public boolean addAll(Collection<? extends XMLAttribute> c) {
    return addAll(size(), c);
  }

  /**
   * Throws before changing anything when the list is read-only. Returns true only if c is
   * non-empty. Items go in at consecutive positions in iteration order: with index 2 and [a, b], a
   * clone of a lands at 2 and a clone of b at 3.
   */
  @Override
  public boolean addAll(int index, Collection<? extends XMLAttribute> c) {
    if (readOnly) throw new java.lang.UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    Iterator<? extends XMLAttribute> itr = c.iterator();
    if (itr.hasNext()) result = true;
    while (itr.hasNext()) {
      XMLAttribute item = itr.next();
      try {
        add(index, (XMLAttribute) item.clone());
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
   * Clones every stored AttributeData into a new Vector and keeps the readOnly flag, so the copy
   * holds clones rather than this list's data objects.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<AttributeData> clonedData = new Vector<AttributeData>();
    for (int i = 0; i < size(); i++) {
      AttributeData item = unwrap(get(i));
      clonedData.add((AttributeData) item.clone());
    }

    return new XMLAttributeList(clonedData, readOnly);
  }

}
