/*
 * Adapts a list of NativeLdapAttribute objects into LDAPAttribute wrappers. wrap creates a
 * wrapper, and unwrap reads its native attribute through getNativeLdapAttribute. The addAll
 * methods copy each incoming attribute with clone before inserting it. clone returns a new list of
 * cloned native attributes that takes over this list's read-only flag.
 */
package teltetix;

import ObnoLin.NativeLdapAttribute;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LDAPAttributeList extends WrapperList<LDAPAttribute, NativeLdapAttribute> implements Cloneable {

    LDAPAttributeList(List<NativeLdapAttribute> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected LDAPAttribute wrap(NativeLdapAttribute item) {
        return new LDAPAttribute(item);
    }

    @Override
    protected NativeLdapAttribute unwrap(LDAPAttribute item) {
        return item.getNativeLdapAttribute();
    }

    @Override
    public boolean addAll(Collection<? extends LDAPAttribute> c) {
        // Passing size() as the index appends, so a list of two receives new attributes at 2, 3
        // and onward.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends LDAPAttribute> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends LDAPAttribute> iter = c.iterator();

        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            LDAPAttribute item = iter.next();
            try {
                LDAPAttribute copy = (LDAPAttribute) item.clone();
                add(index++, copy);
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the item itself is added without a copy
                add(index++, item);
            }
        }

        return anyItemAdded;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector list = new Vector();
        for (int i = 0; i < size(); i++) {
            // Because unwrap runs first, each native attribute is cloned directly; a clone failure
            // propagates out of this method and no list is returned.
            list.add(unwrap(get(i)).clone());
        }

        return new LDAPAttributeList(list, readOnly);
    }
}
