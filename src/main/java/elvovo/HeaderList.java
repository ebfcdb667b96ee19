/*
 * Keeps a list of Header items backed by HeaderCore objects, converting with toItem and toCore;
 * Https returns one as a read-only list of the parsed response headers. addAll inserts clones of
 * the given headers, and clone builds a new list from cloned cores.
 */
package elvovo;

import RalvoTix.ComponentList;
import RalvoTix.HeaderCore;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HeaderList extends ComponentList<Header, HeaderCore> implements Cloneable {
    HeaderList(List<HeaderCore> components, boolean isReadOnly) {
        super(components, isReadOnly);
    }

    protected Header toItem(HeaderCore core) {
        return new Header(core);
    }

    protected HeaderCore toCore(Header hdr) {
        return hdr.getHeaderData();
    }

    /**
     * Appending is an insert at index size().
     */
    public boolean addAll(Collection<? extends Header> values) {
        return this.addAll(this.size(), values);
    }
    public boolean addAll(int index, Collection<? extends Header> values) {
        if(this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            boolean result = false;
            Iterator i = values.iterator();
            // Returns true only when the collection was non-empty; a null collection throws
            // NullPointerException at the iterator call.
            for (result = i.hasNext(); i.hasNext(); result = true) {
                Header hdr = (Header)i.next();
                try {
                    this.add(index, (Header) hdr.clone());
                } catch (CloneNotSupportedException e) {
                    // The copy failed; this element is inserted as is.
                    this.add(index, hdr);
                }
                index++;
            }

            return result;
        }
    }
    public int size() {
        return super.size();
    }
    public Object clone() throws CloneNotSupportedException {
        Vector cores = new Vector();

        for(int i = 0; i < this.size(); ++i) {
            cores.add(this.toCore(this.get(i)).clone());
        }

        // The copy keeps this list's read-only flag.
        return new HeaderList(cores, this.readOnly);
    }
}
