package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of SevenZipFile wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class SevenZipFileList extends WrappedList<SevenZipFile, TorviRen.SevenZipFileCore> implements Cloneable {
    SevenZipFileList(List<TorviRen.SevenZipFileCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected SevenZipFile wrap(TorviRen.SevenZipFileCore source) {
        return new SevenZipFile(source);
    }

    protected TorviRen.SevenZipFileCore unwrap(SevenZipFile item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends SevenZipFile> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends SevenZipFile> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends SevenZipFile> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            SevenZipFile item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                SevenZipFile copy = (SevenZipFile) item.clone();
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
        Vector<TorviRen.SevenZipFileCore> vector = new Vector<TorviRen.SevenZipFileCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.SevenZipFileCore) unwrap(this.get(i)).clone());
        return new SevenZipFileList(vector, readOnly);
    }
}
