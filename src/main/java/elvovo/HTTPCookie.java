package elvovo;

import RalvoTix.HTTPCookieCore;

// Holds one HTTP cookie.
public class HTTPCookie implements Cloneable {
    /**
     * The package constructor keeps the given core itself rather than a copy, so the wrapper and
     * whoever holds that core see the same data.
     */
    private HTTPCookieCore cookieData = null;

    // This creates new HTTPCookie object containing an empty HTTPCookie core object.
    public HTTPCookie() {
        cookieData = new HTTPCookieCore();
    }

    // This creates new HTTPCookie object containing the given HTTPCookie core object.
    HTTPCookie(HTTPCookieCore cookieCore) {
        cookieData = cookieCore;
    }

    HTTPCookieCore getCookieData() {
        return cookieData;
    }

    // This returns a deep copy of all of the configuration values in this instance.
    public Object clone() throws CloneNotSupportedException {
        return new HTTPCookie((HTTPCookieCore) cookieData.clone());
    }
}
