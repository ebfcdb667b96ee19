/*
 * Shows a list of ODataSchemaAssociationImpl items as ODataSchemaAssociation wrappers, with wrap
 * and unwrap converting each way; the remaining list behaviour comes from WrappedList.
 */
package elvovo;

import core.ODataSchemaAssociationImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of associations defined in the schema. */

public final class ODataSchemaAssociationList extends WrappedList<ODataSchemaAssociation, ODataSchemaAssociationImpl> implements Cloneable {
  ODataSchemaAssociationList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected ODataSchemaAssociation wrap(ODataSchemaAssociationImpl item) {
    return new ODataSchemaAssociation(item);
  }

  @Override
  protected ODataSchemaAssociationImpl unwrap(ODataSchemaAssociation item) {
    return item.getAssociation();
  }

  @Override
  public boolean addAll(Collection<? extends ODataSchemaAssociation> items) {
    // Appends by inserting the items at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends ODataSchemaAssociation> items) {
    // A read-only list refuses any insertion before the source is read.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends ODataSchemaAssociation> iter = items.iterator();
    // The result is true when the source had at least one item, and false when the collection is
    // empty.
    boolean result = iter.hasNext();
    ODataSchemaAssociation item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Adds a clone so the list holds its own copy; if cloning throws
        // CloneNotSupportedException, the original association is added instead.
        ODataSchemaAssociation copy = (ODataSchemaAssociation) item.clone();
        // Incrementing index keeps source order: addAll(2, [a, b]) places copies at 2 and 3,
        // shifting later elements right.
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
    return new ODataSchemaAssociationList(l, readOnly);
  }

}
