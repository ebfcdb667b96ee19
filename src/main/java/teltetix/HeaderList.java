/*
 * Adapts a list of NameValuePair objects so callers see Header objects. wrap builds a Header
 * around a native pair, and unwrap takes the pair back out through getNativeHeader. Both addAll
 * forms insert clones of the given headers in input order. clone copies every native pair into a
 * new list with the same read-only flag.
 */
package teltetix;

import ObnoLin.NameValuePair;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HeaderList extends WrapperList<Header, NameValuePair> implements Cloneable {

    HeaderList(List<NameValuePair> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected Header wrap(NameValuePair item) {
        return new Header(item);
    }

    @Override
    protected NameValuePair unwrap(Header item) {
        return item.getNativeHeader();
    }

    @Override
    public boolean addAll(Collection<? extends Header> c) {
        // Inserting at size() appends, so in a list of 3 the new headers go to positions 3, 4 and
        // onward.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Header> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends Header> iter = c.iterator();

        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            Header item = iter.next();
            try {
                Header copy = (Header) item.clone();
                add(index++, copy);
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the item itself is added without a copy
                add(index++, item);
            }
        }

        return anyItemAdded;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // An empty list yields an empty Vector and so an empty copy.
        Vector list = new Vector();
        for (int i = 0; i < size(); i++) {
            list.add(unwrap(get(i)).clone());
        }

        return new HeaderList(list, readOnly);
    }
}
