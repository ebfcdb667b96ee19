package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of Relationship wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class RelationshipList extends WrappedList<Relationship, TorviRen.RelationshipCore> implements Cloneable {
    RelationshipList(List<TorviRen.RelationshipCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected Relationship wrap(TorviRen.RelationshipCore source) {
        return new Relationship(source);
    }

    protected TorviRen.RelationshipCore unwrap(Relationship item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends Relationship> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends Relationship> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends Relationship> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            Relationship item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                add(index, (Relationship) item.clone());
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
        Vector<TorviRen.RelationshipCore> vector = new Vector<TorviRen.RelationshipCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.RelationshipCore) unwrap(this.get(i)).clone());
        return new RelationshipList(vector, readOnly);
    }
}
