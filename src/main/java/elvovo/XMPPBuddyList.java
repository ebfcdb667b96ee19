package elvovo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of XMPPBuddy wrappers over a list of delegates: wrap wraps a delegate and unwrap unwraps one.
 */
public final class XMPPBuddyList extends RalvoTix.WrapperList<XMPPBuddy, RalvoTix.XMPPBuddyCore> implements Cloneable {
    XMPPBuddyList(List<RalvoTix.XMPPBuddyCore> list, boolean flag) {
        super(list, flag);
    }

    protected XMPPBuddy wrap(RalvoTix.XMPPBuddyCore source) {
        return new XMPPBuddy(source);
    }

    protected RalvoTix.XMPPBuddyCore unwrap(XMPPBuddy item) {
        return item.getDelegate();
    }

    /**
     * Appends by inserting at size().
     */
    public boolean addAll(Collection<? extends XMPPBuddy> c) {
        return addAll(size(), c);
    }

    public boolean addAll(int index, Collection<? extends XMPPBuddy> c)
    {
        // When readOnly is true, the call throws before any element is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException
                ("Operation prohibited: list is read-only.");
        }
        Iterator<? extends XMPPBuddy> iter = c.iterator();

        // True for any non-empty c and false for an empty one.
        boolean changed = iter.hasNext();
        while (iter.hasNext()) {
            XMPPBuddy item = iter.next();
            try {
                // Inserts clones in iteration order at index, index+1, and so on.
                add(index, (XMPPBuddy) item.clone());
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
        Vector<RalvoTix.XMPPBuddyCore> vector = new Vector<RalvoTix.XMPPBuddyCore>();
        for ( int i = 0; i < this.size(); i++)
            vector.add((RalvoTix.XMPPBuddyCore) this.unwrap(this.get(i)).clone());
        return new XMPPBuddyList(vector, readOnly);
    }
}
