/*
 * Presents a list of core GlacierMultipartUploadImpl objects as GlacierMultipartUpload wrappers,
 * converting with wrap and unwrap. Both addAll forms insert clones of the given uploads at
 * consecutive positions, falling back to the originals when cloning fails. Clone builds a new list
 * from cloned implementations and keeps the read-only flag.
 */
package renbenor;

import core.GlacierMultipartUploadImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of GlacierMultipartUpload
 */
public final class GlacierMultipartUploadList extends WrapperList<GlacierMultipartUpload, GlacierMultipartUploadImpl>
    implements Cloneable {

    GlacierMultipartUploadList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected GlacierMultipartUpload wrap(GlacierMultipartUploadImpl delegate) {
        return new GlacierMultipartUpload(delegate);
    }

    @Override
    protected GlacierMultipartUploadImpl unwrap(GlacierMultipartUpload element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends GlacierMultipartUpload> collection) {
        // Inserting at size() appends, so this form goes through the same read-only check and
        // cloning.
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends GlacierMultipartUpload> collection) {
        if (readOnly) {
            // Thrown before the iterator is created, so nothing is inserted on a read-only list.
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends GlacierMultipartUpload> it = collection.iterator();
        // For an empty collection this is false and the loop body never runs, so the list is
        // unchanged.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            GlacierMultipartUpload element = it.next();
            try {
                add(position, (GlacierMultipartUpload) element.clone());
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position, element);
            }
            // Moves past the element just inserted: with index 3 and [p, q], p's copy is placed at
            // 3 and q's at 4.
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
            // A CloneNotSupportedException from an implementation propagates and no list is
            // returned.
            v.add(unwrap(this.get(i)).clone());
        }
        return new GlacierMultipartUploadList(v, readOnly);
    }
}
