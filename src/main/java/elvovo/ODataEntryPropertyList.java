/*
 * Shows a list of ODataEntryPropertyImpl items as ODataEntryProperty wrappers, converting with
 * wrap and unwrap; other list operations come from WrappedList.
 */
package elvovo;

import core.ODataEntryPropertyImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of properties of an entry. */

public final class ODataEntryPropertyList extends WrappedList<ODataEntryProperty, ODataEntryPropertyImpl> implements Cloneable {
  ODataEntryPropertyList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected ODataEntryProperty wrap(ODataEntryPropertyImpl item) {
    return new ODataEntryProperty(item);
  }

  @Override
  protected ODataEntryPropertyImpl unwrap(ODataEntryProperty item) {
    return item.getProperty();
  }

  @Override
  public boolean addAll(Collection<? extends ODataEntryProperty> items) {
    // Appending is done by inserting at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends ODataEntryProperty> items) {
    // Insertion is refused on a read-only list, before the source is read.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends ODataEntryProperty> iter = items.iterator();
    // Read before the loop, so the method returns true only when the source collection holds at
    // least one item.
    boolean result = iter.hasNext();
    ODataEntryProperty item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Each inserted item is a clone owned by the list; if cloning is refused, the original
        // property is inserted instead.
        ODataEntryProperty copy = (ODataEntryProperty) item.clone();
        // Post-increment keeps source order, e.g. addAll(1, [a, b, c]) places copies at 1, 2 and
        // 3.
        add(index++, copy);
      } catch (CloneNotSupportedException e) {
        add(index++, item);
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
    // Copies the list by cloning each underlying implementation, with the same read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new ODataEntryPropertyList(l, readOnly);
  }

}
