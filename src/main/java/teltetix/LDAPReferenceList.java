/*
 * Exposes a list of NativeLdapReference objects as LDAPReference wrappers, converting through wrap
 * and unwrap for the inherited WrapperList. Bulk insertion goes through the indexed addAll. clone
 * gives a new list built from the clone of each native reference and keeps the same read-only
 * flag.
 */
package teltetix;

import ObnoLin.NativeLdapReference;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LDAPReferenceList extends WrapperList<LDAPReference, NativeLdapReference> implements Cloneable {

    LDAPReferenceList(List<NativeLdapReference> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected LDAPReference wrap(NativeLdapReference item) {
        return new LDAPReference(item);
    }

    @Override
    protected NativeLdapReference unwrap(LDAPReference item) {
        return item.getNativeLdapReference();
    }

    @Override
    public boolean addAll(Collection<? extends LDAPReference> c) {
        // The one-argument form delegates with size() as the index, which turns it into an append.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends LDAPReference> c) {
        // Rejecting the call here, before iteration, leaves a read-only list untouched.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends LDAPReference> iter = c.iterator();

        // Only the presence of a first element sets the result, so an empty collection returns
        // false.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            LDAPReference item = iter.next();
            try {
                // Stores a clone, not the caller's reference.
                item = (LDAPReference) item.clone();
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the item itself is added without a copy
            }
            // index++ keeps input order: starting at 2, three items land at 2, 3 and 4.
            add(index++, item);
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
            list.add(unwrap(get(i)).clone());
        }

        return new LDAPReferenceList(list, readOnly);
    }
}
