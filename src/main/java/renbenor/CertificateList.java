/*
 * Shows a list of core CertificateImpl objects as Certificate wrappers, where wrap and unwrap
 * convert in each direction. Insertion through addAll stores clones of the given certificates at
 * consecutive positions. Clone builds a new list from cloned implementations with the same
 * read-only setting.
 */
package renbenor;

import core.CertificateImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of Certificate
 */
public final class CertificateList extends WrapperList<Certificate, CertificateImpl>
    implements Cloneable {

    CertificateList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected Certificate wrap(CertificateImpl delegate) {
        return new Certificate(delegate);
    }

    @Override
    protected CertificateImpl unwrap(Certificate element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends Certificate> collection) {
        // Appends by inserting at the current size(), so this form shares the read-only check and
        // the cloning of the indexed form.
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Certificate> collection) {
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends Certificate> it = collection.iterator();
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            Certificate element = it.next();
            try {
                // Inserts a clone, not the caller's object; if cloning throws, the original is
                // inserted at the same position instead.
                add(position, (Certificate) element.clone());
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position, element);
            }
            // Moves the insertion point past the element just added, so [a, b] at index 0 ends up
            // as a, b rather than b, a.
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
            // The implementation is cloned directly, and a CloneNotSupportedException here is not
            // caught, so it ends the whole copy.
            v.add(unwrap(this.get(i)).clone());
        }
        return new CertificateList(v, readOnly);
    }
}
