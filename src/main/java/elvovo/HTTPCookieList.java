/*
 * Keeps a list of HTTPCookie items backed by HTTPCookieCore objects; toItem wraps a core and
 * toCore unwraps a cookie. addAll inserts clones of the given cookies, and clone copies each core
 * into a new list that keeps the read-only flag.
 */
package elvovo;

import RalvoTix.ComponentList;
import RalvoTix.HTTPCookieCore;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HTTPCookieList extends ComponentList<HTTPCookie, HTTPCookieCore> implements Cloneable {
    HTTPCookieList(List<HTTPCookieCore> components, boolean isReadOnly) {
        super(components, isReadOnly);
    }

    protected HTTPCookie toItem(HTTPCookieCore core) {
        return new HTTPCookie(core);
    }

    protected HTTPCookieCore toCore(HTTPCookie cookie) {
        return cookie.getCookieData();
    }

    public boolean addAll(Collection<? extends HTTPCookie> values) {
        return this.addAll(this.size(), values);
    }
    public boolean addAll(int index, Collection<? extends HTTPCookie> values) {
        // A read-only list throws before any element is inserted.
        if(this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            boolean result = false;
            Iterator i = values.iterator();
            for (result = i.hasNext(); i.hasNext(); result = true) {
                HTTPCookie cookie = (HTTPCookie)i.next();
                try {
                    this.add(index, (HTTPCookie) cookie.clone());
                } catch (CloneNotSupportedException e) {
                    // The copy failed; the element itself is inserted as is.
                    this.add(index, cookie);
                }
                // Advancing after each insert keeps the source order, so each element goes just
                // after the one before it.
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

        // Each element's core is cloned and collected in index order.
        for(int i = 0; i < this.size(); ++i) {
            cores.add(this.toCore(this.get(i)).clone());
        }

        return new HTTPCookieList(cores, this.readOnly);
    }
}
