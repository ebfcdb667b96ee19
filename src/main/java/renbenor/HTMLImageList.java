/*
 * Presents a list of core HTMLImageImpl objects as HTMLImage wrappers, converting with wrap and
 * unwrap. Both addAll forms insert clones of the given images in the caller's order. Clone copies
 * each implementation into a new list that keeps the read-only flag.
 */
package renbenor;

import core.HTMLImageImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of HTMLImage
 */
public final class HTMLImageList extends WrapperList<HTMLImage, HTMLImageImpl>
    implements Cloneable {

    HTMLImageList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected HTMLImage wrap(HTMLImageImpl delegate) {
        return new HTMLImage(delegate);
    }

    @Override
    protected HTMLImageImpl unwrap(HTMLImage element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends HTMLImage> collection) {
        // Appends by inserting at the current size() through the indexed form.
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends HTMLImage> collection) {
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends HTMLImage> it = collection.iterator();
        // Read before the loop, so an empty collection returns false and inserts nothing.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            HTMLImage element = it.next();
            try {
                // On failure element stays the caller's image, so the add below inserts either the
                // clone or the original.
                element = (HTMLImage) element.clone();
            }
            catch (CloneNotSupportedException e) {
                // this element is added without cloning
            }
            // Post-increment places the next image right after this one: index 1 with [a, b] gives
            // a at 1, b at 2.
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
        return new HTMLImageList(v, readOnly);
    }
}
