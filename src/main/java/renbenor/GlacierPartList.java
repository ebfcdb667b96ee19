/*
 * Shows a list of core GlacierPartImpl objects as GlacierPart wrappers, converting with wrap and
 * unwrap. Insertion through addAll stores clones of the given parts at consecutive positions.
 * Clone builds a new list of cloned implementations with the same read-only setting.
 */
package renbenor;

import core.WrapperList;
import core.GlacierPartImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of GlacierPart
 */
public final class GlacierPartList extends WrapperList<GlacierPart, GlacierPartImpl>
    implements Cloneable {

    GlacierPartList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected GlacierPart wrap(GlacierPartImpl delegate) {
        return new GlacierPart(delegate);
    }

    @Override
    protected GlacierPartImpl unwrap(GlacierPart element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends GlacierPart> collection) {
        // Appends by passing the current size() as the insertion index.
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends GlacierPart> collection) {
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends GlacierPart> it = collection.iterator();
        // Computed before insertion: true for a non-empty collection, false for an empty one,
        // which leaves the list unchanged.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            GlacierPart element = it.next();
            try {
                // Inserts a clone; if cloning throws, the original part goes in at the same
                // position.
                add(position, (GlacierPart) element.clone());
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position, element);
            }
            // With index 2 and [a, b, c], the copies end at 2, 3 and 4 in the same order.
            position++;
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
        return new GlacierPartList(v, readOnly);
    }
}
