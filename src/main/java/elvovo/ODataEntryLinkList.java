/*
 * Shows a list of ODataEntryLinkImpl items as ODataEntryLink wrappers, with wrap and unwrap
 * converting in each direction; the remaining list behaviour comes from WrappedList.
 */
package elvovo;

import core.ODataEntryLinkImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of links of an entry. */

public final class ODataEntryLinkList extends WrappedList<ODataEntryLink, ODataEntryLinkImpl> implements Cloneable {
  ODataEntryLinkList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected ODataEntryLink wrap(ODataEntryLinkImpl item) {
    return new ODataEntryLink(item);
  }

  @Override
  protected ODataEntryLinkImpl unwrap(ODataEntryLink item) {
    return item.getLink();
  }

  @Override
  public boolean addAll(Collection<? extends ODataEntryLink> items) {
    // Appends by inserting the items at the current end.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends ODataEntryLink> items) {
    // A read-only list rejects insertion before the source is read.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends ODataEntryLink> iter = items.iterator();
    // The result is true whenever the source had any item, and false for an empty collection.
    boolean result = iter.hasNext();
    ODataEntryLink item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Adds a clone so the list holds its own copy; a CloneNotSupportedException falls back to
        // adding the original.
        ODataEntryLink copy = (ODataEntryLink) item.clone();
        // Advancing index keeps source order: two links added at 3 land at 3 and 4.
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
    // Builds the copy from clones of every stored implementation and keeps the read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new ODataEntryLinkList(l, readOnly);
  }

}
