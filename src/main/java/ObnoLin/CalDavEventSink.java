/*
 * Callbacks through which the WebDAV and CalDAV engines pass connection state, HTTP status lines
 * and headers, cookies, redirects, transfer progress and errors on to a facade, which implements
 * each method.
 */
package ObnoLin;

/**
 * The events of the WebDAV engine family (WebDavClientBase, CalDavClient) that a component
 * facade receives.
 */
public interface CalDavEventSink {

    void fireConnected(int statusCode, String description);

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireDisconnected(int statusCode, String description);

    void fireEndTransfer(int direction);

    void fireError(int errorCode, String description);

    void fireHeader(String field, String value);

    /**
     * accept is an array, so the receiver can set its element and the caller can read the answer
     * back after the call returns.
     */
    void fireRedirect(String location, boolean[] accept);

    void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void fireStartTransfer(int direction);

    void fireStatus(String httpVersion, int statusCode, String description);

    void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
