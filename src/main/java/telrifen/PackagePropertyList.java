package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of PackageProperty wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class PackagePropertyList extends WrappedList<PackageProperty, TorviRen.PackagePropertyCore> implements Cloneable {
    PackagePropertyList(List<TorviRen.PackagePropertyCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected PackageProperty wrap(TorviRen.PackagePropertyCore source) {
        return new PackageProperty(source);
    }

    protected TorviRen.PackagePropertyCore unwrap(PackageProperty item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends PackageProperty> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends PackageProperty> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends PackageProperty> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            PackageProperty item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                PackageProperty copy = (PackageProperty) item.clone();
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
        Vector<TorviRen.PackagePropertyCore> vector = new Vector<TorviRen.PackagePropertyCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.PackagePropertyCore) unwrap(this.get(i)).clone());
        return new PackagePropertyList(vector, readOnly);
    }
}
