/*
 * Exposes a list of core FirewallImpl objects as Firewall wrappers, with wrap and unwrap
 * converting between the two. Both addAll forms insert a clone of each given firewall, or the
 * firewall itself when cloning fails. Clone copies each implementation into a new list that keeps
 * the read-only flag.
 */
package renbenor;

import core.FirewallImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of Firewall
 */
public final class FirewallList extends WrapperList<Firewall, FirewallImpl>
    implements Cloneable {

    FirewallList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected Firewall wrap(FirewallImpl delegate) {
        return new Firewall(delegate);
    }

    @Override
    protected FirewallImpl unwrap(Firewall element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends Firewall> collection) {
        // Passing size() as the index makes this an append at the end.
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Firewall> collection) {
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends Firewall> it = collection.iterator();
        // Read before any insertion, so the method returns true exactly when the collection is
        // non-empty.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            Firewall element = it.next();
            try {
                Firewall copy = (Firewall) element.clone();
                // The post-increment inserts at position and then moves it on, so starting at
                // index 1 the elements [x, y] land at 1 and 2 in order.
                add(position++, copy);
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position++, element);
            }
        }
        return result;
    }

    public int size() {
        return super.size();
    }

    public Object clone() throws CloneNotSupportedException {
        Vector v = new Vector();
        for (int i = 0; i < this.size(); i++) {
            v.add(unwrap(this.get(i)).clone());
        }
        return new FirewallList(v, readOnly);
    }
}
