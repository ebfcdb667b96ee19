package telrifen;

import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of XMLAttribute wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class XMLAttributeList extends WrappedList<XMLAttribute, TorviRen.XMLAttributeCore> implements Cloneable {
    XMLAttributeList(List<TorviRen.XMLAttributeCore> list, boolean readOnly) {
        super(list, readOnly);
    }

    protected XMLAttribute wrap(TorviRen.XMLAttributeCore source) {
        return new XMLAttribute(source);
    }

    protected TorviRen.XMLAttributeCore unwrap(XMLAttribute item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends XMLAttribute> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends XMLAttribute> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends XMLAttribute> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            XMLAttribute item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                XMLAttribute copy = (XMLAttribute) item.clone();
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
        Vector<TorviRen.XMLAttributeCore> vector = new Vector<TorviRen.XMLAttributeCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.XMLAttributeCore) unwrap(this.get(i)).clone());
        return new XMLAttributeList(vector, readOnly);
    }
}
