/*
 * Presents a list of core FileAttachmentImpl objects as FileAttachment wrappers. Wrap makes a
 * fresh wrapper around a stored implementation each time it is called, and unwrap returns the one
 * inside a wrapper. Both addAll forms insert clones in the caller's order, and clone makes a new
 * list of cloned implementations with the same read-only flag.
 */
package renbenor;

import core.FileAttachmentImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of FileAttachment
 */
public final class FileAttachmentList extends WrapperList<FileAttachment, FileAttachmentImpl>
    implements Cloneable {

    FileAttachmentList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected FileAttachment wrap(FileAttachmentImpl delegate) {
        return new FileAttachment(delegate);
    }

    @Override
    protected FileAttachmentImpl unwrap(FileAttachment element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends FileAttachment> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends FileAttachment> collection) {
        // The check comes before iteration, so a read-only list is never left partly filled.
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends FileAttachment> it = collection.iterator();
        // True exactly when the collection has at least one element; for an empty collection the
        // method returns false without touching the list.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            FileAttachment element = it.next();
            try {
                add(position, (FileAttachment) element.clone());
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position, element);
            }
            // Consecutive positions keep order: index 1 with [x, y, z] places the copies at 1, 2
            // and 3, and earlier elements from index 1 move after them.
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
            // unwrap(get(i)) yields the stored implementation, and its clone goes into the new
            // backing Vector.
            v.add(unwrap(this.get(i)).clone());
        }
        return new FileAttachmentList(v, readOnly);
    }
}
