package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of JARFile wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class JARFileList extends WrappedList<JARFile, TorviRen.JARFileCore> implements Cloneable {
    JARFileList(List<TorviRen.JARFileCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected JARFile wrap(TorviRen.JARFileCore source) {
        return new JARFile(source);
    }

    protected TorviRen.JARFileCore unwrap(JARFile item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends JARFile> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends JARFile> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends JARFile> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            JARFile item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                JARFile copy = (JARFile) item.clone();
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
        Vector<TorviRen.JARFileCore> vector = new Vector<TorviRen.JARFileCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.JARFileCore) unwrap(this.get(i)).clone());
        return new JARFileList(vector, readOnly);
    }
}
