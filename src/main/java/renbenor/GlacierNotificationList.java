/*
 * Exposes a list of core GlacierNotificationImpl objects as GlacierNotification wrappers, where
 * each wrap call builds a new wrapper and unwrap returns the held implementation. Both addAll
 * forms insert clones in the caller's order. Clone copies each implementation into a new list that
 * keeps the read-only flag.
 */
package renbenor;

import core.GlacierNotificationImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of GlacierNotification
 */
public final class GlacierNotificationList extends WrapperList<GlacierNotification, GlacierNotificationImpl>
    implements Cloneable {

    GlacierNotificationList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected GlacierNotification wrap(GlacierNotificationImpl delegate) {
        return new GlacierNotification(delegate);
    }

    @Override
    protected GlacierNotificationImpl unwrap(GlacierNotification element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends GlacierNotification> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends GlacierNotification> collection) {
        // A read-only list refuses the call before any element is looked at.
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends GlacierNotification> it = collection.iterator();
        // The return value is true exactly when the collection has an element.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            GlacierNotification element = it.next();
            try {
                // Replaces element with its clone; if cloning throws, element keeps the caller's
                // object and that is what gets inserted.
                element = (GlacierNotification) element.clone();
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
            }
            // Post-increment keeps order: index 0 with [m, n] places m at 0 and n at 1.
            add(position++, element);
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
        return new GlacierNotificationList(v, readOnly);
    }
}
