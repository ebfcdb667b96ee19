/*
 * Shows a list of core GlacierJobImpl objects as GlacierJob wrappers, where wrap and unwrap
 * convert in each direction. Both addAll forms store a clone of each given job, or the job itself
 * if cloning fails. Clone copies every implementation into a new list with the same read-only
 * setting.
 */
package renbenor;

import core.GlacierJobImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of GlacierJob
 */
public final class GlacierJobList extends WrapperList<GlacierJob, GlacierJobImpl>
    implements Cloneable {

    GlacierJobList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected GlacierJob wrap(GlacierJobImpl delegate) {
        return new GlacierJob(delegate);
    }

    @Override
    protected GlacierJobImpl unwrap(GlacierJob element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends GlacierJob> collection) {
        // Appends through the indexed form at the current size().
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends GlacierJob> collection) {
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends GlacierJob> it = collection.iterator();
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            GlacierJob element = it.next();
            try {
                // On success element now refers to the clone; if clone throws, it still holds the
                // caller's object.
                element = (GlacierJob) element.clone();
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
            }
            // One add covers both outcomes, and the post-increment keeps order: index 0 with [a,
            // b] puts a at 0 and b at 1.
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
            // Exceptions from cloning an implementation are not caught here, unlike in addAll.
            v.add(unwrap(this.get(i)).clone());
        }
        return new GlacierJobList(v, readOnly);
    }
}
