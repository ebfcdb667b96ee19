/*
 * Shows a list of LDAPAttributeImpl items as LDAPAttribute wrappers, with wrap and unwrap
 * converting in each direction; other list behaviour comes from WrappedList.
 */
package elvovo;

import core.WrappedList;
import core.LDAPAttributeImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of LDAP attributes. */

public final class LDAPAttributeList extends WrappedList<LDAPAttribute, LDAPAttributeImpl> implements Cloneable {
  LDAPAttributeList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected LDAPAttribute wrap(LDAPAttributeImpl item) {
    return new LDAPAttribute(item);
  }

  @Override
  protected LDAPAttributeImpl unwrap(LDAPAttribute item) {
    return item.getAttribute();
  }

  @Override
  public boolean addAll(Collection<? extends LDAPAttribute> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends LDAPAttribute> items) {
    // Insertion is refused outright on a read-only list.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends LDAPAttribute> iter = items.iterator();
    // The result is true whenever the source has any item, and false for an empty collection.
    boolean result = iter.hasNext();
    LDAPAttribute item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Adds a clone so the list holds its own copy; if cloning is refused, the original object
        // is added instead.
        LDAPAttribute copy = (LDAPAttribute) item.clone();
        // Advancing index keeps source order: addAll(1, [a, b]) puts copies at positions 1 and 2.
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
    // Copies by cloning each underlying implementation and keeps the read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new LDAPAttributeList(l, readOnly);
  }

}
