package ObnoLin;

/**
 * A cookie the server set (the record behind teltetix.HTTPCookie); sent back on later requests
 * to its domain and path.
 */
public class NativeCookie extends ListEntry {

    String name = "";
    String value = "";
    String expires = "";
    String domain = "";
    String path = "/";
    boolean secure;

    public NativeCookie() {
    }
}
