package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of TARFile wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class TARFileList extends WrappedList<TARFile, TorviRen.TARFileCore> implements Cloneable {
    TARFileList(List<TorviRen.TARFileCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected TARFile wrap(TorviRen.TARFileCore source) {
        return new TARFile(source);
    }

    protected TorviRen.TARFileCore unwrap(TARFile item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends TARFile> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends TARFile> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends TARFile> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            TARFile item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                TARFile copy = (TARFile) item.clone();
                add(index++, copy);
            }
            catch (CloneNotSupportedException e) {
                add(index++, item);
            }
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
        Vector<TorviRen.TARFileCore> vector = new Vector<TorviRen.TARFileCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.TARFileCore) unwrap(this.get(i)).clone());
        return new TARFileList(vector, readOnly);
    }
}
