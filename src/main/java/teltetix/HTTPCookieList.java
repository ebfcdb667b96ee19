/*
 * Presents a list of NativeCookie objects as HTTPCookie objects. wrap builds an HTTPCookie around
 * a native cookie, and unwrap takes the native cookie back with getHandle. Both addAll forms
 * insert clones of the caller's cookies in input order. clone builds a new list from the clones of
 * every native cookie and keeps the read-only flag.
 */
package teltetix;

import ObnoLin.NativeCookie;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HTTPCookieList extends WrapperList<HTTPCookie, NativeCookie> implements Cloneable {

    HTTPCookieList(List<NativeCookie> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected HTTPCookie wrap(NativeCookie item) {
        return new HTTPCookie(item);
    }

    @Override
    protected NativeCookie unwrap(HTTPCookie item) {
        return item.getHandle();
    }

    @Override
    public boolean addAll(Collection<? extends HTTPCookie> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends HTTPCookie> c) {
        // The check runs before the iterator is created, so a read-only list rejects the whole
        // call and nothing is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        boolean anyItemAdded = false;
        Iterator<? extends HTTPCookie> iter = c.iterator();

        // The return value is settled before the loop: true for any non-empty collection, false
        // for an empty one.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            HTTPCookie item = iter.next();
            try {
                HTTPCookie copy = (HTTPCookie) item.clone();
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
		Vector list = new Vector();
		for (int i = 0; i < size(); i++)
			list.add(unwrap(get(i)).clone());

		return new HTTPCookieList(list, readOnly);
	}
}
