package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of XMLElement wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class XMLElementList extends WrappedList<XMLElement, TorviRen.XMLElementCore> implements Cloneable {
    XMLElementList(List<TorviRen.XMLElementCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected XMLElement wrap(TorviRen.XMLElementCore source) {
        return new XMLElement(source);
    }

    protected TorviRen.XMLElementCore unwrap(XMLElement item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends XMLElement> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends XMLElement> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends XMLElement> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            XMLElement item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                XMLElement copy = (XMLElement) item.clone();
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
        Vector<TorviRen.XMLElementCore> vector = new Vector<TorviRen.XMLElementCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.XMLElementCore) unwrap(this.get(i)).clone());
        return new XMLElementList(vector, readOnly);
    }
}
