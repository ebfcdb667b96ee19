package telrifen;

import TorviRen.o;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of XMLAttribute wrappers over a list of delegates: a wraps a delegate and b unwraps one.
 */
public final class XMLAttributeList extends o<XMLAttribute, TorviRen.XMLAttributeCore> implements Cloneable {
    XMLAttributeList(List<TorviRen.XMLAttributeCore> list, boolean flag) {
        super(list, flag);
    }

    protected XMLAttribute a(TorviRen.XMLAttributeCore source) {
        return new XMLAttribute(source);
    }

    protected TorviRen.XMLAttributeCore b(XMLAttribute item) {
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
        // When b is true, the call throws before any element is inserted.
        if (b) {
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
     * The copy holds clones of each element's delegate and keeps this list's b flag.
     */
    public Object clone() throws CloneNotSupportedException {
        Vector<TorviRen.XMLAttributeCore> vector = new Vector<TorviRen.XMLAttributeCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((TorviRen.XMLAttributeCore) b(this.get(i)).clone());
        return new XMLAttributeList(vector, b);
    }
}
