/*
 * Shows a list of LDAPReferenceImpl items as LDAPReference wrappers; wrap and unwrap convert each
 * way, and the remaining list behaviour comes from WrappedList.
 */
package elvovo;

import core.LDAPReferenceImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of LDAP references. */

public final class LDAPReferenceList extends WrappedList<LDAPReference, LDAPReferenceImpl> implements Cloneable {
  LDAPReferenceList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected LDAPReference wrap(LDAPReferenceImpl item) {
    return new LDAPReference(item);
  }

  @Override
  protected LDAPReferenceImpl unwrap(LDAPReference item) {
    return item.getReference();
  }

  @Override
  public boolean addAll(Collection<? extends LDAPReference> items) {
    // Appending is done by inserting at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends LDAPReference> items) {
    // A read-only list rejects any insertion before the source is read.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends LDAPReference> iter = items.iterator();
    // Taken before the loop, so the method returns true only when the source had items.
    boolean result = iter.hasNext();
    LDAPReference item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Inserts a clone so that the list owns its copy; a CloneNotSupportedException falls back
        // to the original object.
        LDAPReference copy = (LDAPReference) item.clone();
        // Post-increment keeps source order, e.g. two items added at index 0 land at 0 and 1.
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
    // Builds the copy from clones of the stored implementations, with the same read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new LDAPReferenceList(l, readOnly);
  }

}
