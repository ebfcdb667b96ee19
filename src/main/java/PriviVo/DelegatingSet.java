/*
 * Shows a Set of one element type as a Set of another. Subclasses supply wrap for reads and unwrap
 * for adds. Iteration and size pass straight to the inner set, so the view follows its later
 * changes. AbstractSet builds contains, remove and clear from this iterator, comparing wrapped
 * elements.
 */
package PriviVo;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Set of OUT_T that shows a Set of IN_T through wrap and unwrap; changes throw
 * UnsupportedOperationException when read-only.
 */
abstract class DelegatingSet<OUT_T, IN_T> extends AbstractSet<OUT_T> {
    protected Set<IN_T> set;
    protected boolean readOnly;

    DelegatingSet(Set set, boolean readOnly) {
        this.set = set;
        this.readOnly = readOnly;
    }

    protected abstract OUT_T wrap(IN_T item);

    protected abstract IN_T unwrap(OUT_T item);

    @Override
    public Iterator<OUT_T> iterator() {
        final Iterator<IN_T> inner = set.iterator();
        return new Iterator<OUT_T>() {
            public boolean hasNext() {
                return inner.hasNext();
            }

            public OUT_T next() {
                // wrap runs on every next call, so contains compares freshly wrapped values with
                // equals.
                return wrap(inner.next());
            }

            public void remove() {
                // AbstractSet's remove, removeAll and clear delete through this iterator remove,
                // so this check guards them too.
                if (readOnly) {
                    throw new UnsupportedOperationException();
                }
                inner.remove();
            }
        };
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean add(OUT_T item) {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
        return set.add(unwrap(item));
    }
}
