package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of ContentType wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class ContentTypeList extends WrappedList<ContentType, TorviRen.ContentTypeCore> implements Cloneable {
    ContentTypeList(List<TorviRen.ContentTypeCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected ContentType wrap(TorviRen.ContentTypeCore source) {
        return new ContentType(source);
    }

    protected TorviRen.ContentTypeCore unwrap(ContentType item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends ContentType> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends ContentType> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends ContentType> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            ContentType item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                add(index, (ContentType) item.clone());
            }
            catch (CloneNotSupportedException e) {
                add(index, item);
            }
            index++;
        }
        return changed;
    }

    public int size() {
        return super.size();
    }

    /**
     * The copy holds clones of each element's delegate and keeps this list's readOnly flag.
     */
    public Object clone() throws CloneNotSupportedException {
        Vector<TorviRen.ContentTypeCore> vector = new Vector<TorviRen.ContentTypeCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.ContentTypeCore) unwrap(this.get(i)).clone());
        return new ContentTypeList(vector, readOnly);
    }
}
