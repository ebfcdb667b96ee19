/*
 * Wraps a core HTTPCookieImpl; a new HTTPCookie gets its own implementation, and clone wraps a
 * copy of it.
 */
package renbenor;

import core.HTTPCookieImpl;

/**
 *
 * The HTTPCookie class
 */
public class HTTPCookie implements Cloneable {
    private HTTPCookieImpl delegate;

    /** Creates new HTTPCookie */
    public HTTPCookie() {
        this.delegate = null;
        delegate = new HTTPCookieImpl();
    }

    HTTPCookie(HTTPCookieImpl delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the held implementation itself, not a copy.
     */
    HTTPCookieImpl getDelegate() {
        return this.delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new HTTPCookie((HTTPCookieImpl) delegate.clone());
    }
}
