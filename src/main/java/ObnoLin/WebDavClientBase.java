/*
 * Runs WebDAV operations as HTTP/1.1 exchanges over one socket kept in this object's fields. Each
 * public operation builds its request and calls request, which loops through exchange (open or
 * reuse the connection, sendRequest, readResponse) and retries for Digest, NTLM or Negotiate
 * challenges and accepted redirects before the final status check. readStatusAndHeaders fills
 * statusLine, parsedHeaders, transferredHeaders and the cookie list, and readResponse leaves the
 * body in transferredData, which readMultistatus parses for PROPFIND into the shared properties
 * list. Listener failures come back through reportError into pendingError, which checkPending
 * turns into an exception after events so the running operation stops.
 */
package ObnoLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import RalvoTix.HttpBase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A WebDAV client over HTTP/1.1 on a plain socket (an SSL socket from the JDK for https URLs):
 * PROPFIND (findProperties, findPropertyNames), GET (getResource), PUT (putResource), MKCOL
 * (makeDirectory), DELETE (deleteResource) and MOVE (moveResource).
 *
 * Each request carries the OtherHeaders, the stored cookies, Basic credentials (AuthScheme 0) or
 * Digest credentials after the server's challenge (AuthScheme 1), NTLM (4, on one kept connection)
 * or Negotiate (5) answers after theirs (RalvoTix.HttpBase.SchemeAuth). Redirects are followed per FollowRedirects (0 never, 1 always, 2 same scheme
 * only), each after the Redirect event. Depth: 0 none sent, 1 "0", 2 "1", 3 "infinity".
 * A final status of 300 or above throws a NativeIpException whose code is the status.
 *
 * Every PROPFIND response entry refills the Properties list with that resource's properties
 * (names without the DAV: namespace), then raises DirList (findProperties only) and
 * ResourceProperties; after the call the list holds the last resource's properties.
 *
 * Events go to the sink through the overridable fire methods: Connected/ConnectionStatus when a
 * connection opens, Disconnected when it closes (after every request unless KeepAlive is set),
 * Status, Header and SetCookie for each response, Start/End/Transfer around bodies (direction 0
 * for the request body, 1 for the response body).
 */
public class WebDavClientBase {

    /**
     * Codes of the NativeIpExceptions this class raises itself; HTTP failures use the response
     * status as the code instead, so a 404 reply gives code 404.
     */
    static final int ERR_NO_URL = 301;
    static final int ERR_BAD_URL = 302;
    static final int ERR_IO = 303;
    static final int ERR_LOCAL_FILE = 304;
    static final int ERR_BAD_RESPONSE = 305;
    static final int ERR_REDIRECT = 306;
    static final int ERR_BAD_VALUE = 103;

    /**
     * Accepted redirects one operation may follow; the eleventh throws ERR_REDIRECT.
     */
    private static final int MAX_REDIRECTS = 10;
    /**
     * Size of the buffer each body copy goes through, so one Transfer event covers at most 32768
     * bytes.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    /** Set by the facade while it applies its defaults. */
    public boolean initializing;

    /**
     * May be null: every fire method checks it first, and DirList and ResourceProperties reach it
     * only when it is a WebDavEventSink.
     */
    protected final CalDavEventSink sink;
    protected final Object owner;

    private boolean looperAvailable;
    private int authScheme;
    /**
     * Holds the NTLM or Negotiate handshake state of the current operation; request resets it at
     * the start and after each accepted redirect so a new target starts a fresh handshake.
     */
    private final HttpBase.SchemeAuth schemes = new HttpBase.SchemeAuth();
    private String user = "";
    private String password = "";
    private int followRedirects;
    private int depth;
    private String localFile = "";
    private String otherHeaders = "";
    /**
     * Seconds, used both as the connect timeout and as the socket read timeout; multiplied by 1000
     * where applied.
     */
    private int timeout = 60;
    /**
     * Used only for GET: it adds a Range header, and a 206 reply then resumes LocalFile at this
     * offset.
     */
    private long startByte;
    private String contentType = "";
    private String url = "";
    private boolean davMode = true;
    private String userAgent = "WebDAV client";
    /**
     * With keepAlive off the client asks the server to close and drops the socket after each
     * response (unless NTLM is chosen); keepRequest decides whether requestBody keeps a copy of an
     * XML body.
     */
    private boolean keepAlive;
    private boolean keepRequest;

    /**
     * Vectors, so single calls on these lists are synchronized; the getters hand out these same
     * list objects, not copies.
     */
    protected final List<DAVPropertyImpl> properties = new Vector<DAVPropertyImpl>();
    protected final List<NativeCookie> cookies = new Vector<NativeCookie>();
    protected final List<NameValuePair> parsedHeaders = new Vector<NameValuePair>();

    /** The header block of the last request sent. */
    protected String requestHeaders = "";
    /** The body of the last request sent (when TransferredRequest is on). */
    protected TextBuilder requestBody = new TextBuilder();
    /** A request this one runs on behalf of; none does in this engine, so it stays null. */
    protected Object parentRequest;
    /** Namespaces declared in the request bodies (prefix and URI), DAV: as "D" by default. */
    protected Vector namespaces = new Vector();
    /** Progress of the running upload [0] and download [1]. */
    protected TransferState[] transferStates = { new TransferState(), new TransferState() };

    /**
     * Results of the last response: the raw status line, the header lines joined with CRLF, and
     * the body bytes when they were not written to a file.
     */
    private String statusLine = "";
    private String transferredHeaders = "";
    private byte[] transferredData = new byte[0];

    /**
     * The open connection; in and out are its buffered input and raw output, and all three are
     * null while closed.
     */
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private String connectionKey;
    /**
     * Host of the last connection, used as the default cookie domain and in the Disconnected
     * status text; it is kept after the socket closes.
     */
    private String connectedHost = "";

    /**
     * volatile so a value stored by reportError is seen by the loops that poll it; it is cleared
     * when checkPending throws it and at the start of each request.
     */
    private volatile NativeIpException pendingError;

    /** Bytes expected and the percentage reached for one transfer direction. */
    protected static final class TransferState {
        /**
         * -1 while the length is unknown, e.g. for a chunked response.
         */
        long expected = -1L;

        /**
         * Percent of expected, rounded down and capped at 100: expected 200 and bytes 50 give 25;
         * an expected of 0 or -1 gives 0.
         */
        public int getPercentDone(long bytes) {
            if (expected <= 0)
                return 0;
            return (int) Math.min(100L, bytes * 100L / expected);
        }
    }

    /**
     * The DAV: namespace is declared from the start, so the first PROPFIND body already binds
     * prefix D.
     */
    public WebDavClientBase(CalDavEventSink sink, Object owner) {
        this.sink = sink;
        this.owner = owner;
        ensureNamespaces();
    }

    // ---- event hooks ----

    public void fireConnected(int statusCode, String description) {
        if (sink != null) sink.fireConnected(statusCode, description);
    }

    public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String host) {
        if (sink != null) sink.fireConnectionStatus(connectionEvent, statusCode, description);
    }

    public void fireDisconnected(int statusCode, String description) {
        if (sink != null) sink.fireDisconnected(statusCode, description);
    }

    public void fireEndTransfer(int direction) {
        if (sink != null) sink.fireEndTransfer(direction);
    }

    public void fireError(int errorCode, String description) {
        if (sink != null) sink.fireError(errorCode, description);
    }

    public void fireHeader(String field, String value) {
        if (sink != null) sink.fireHeader(field, value);
    }

    /**
     * accept is a one-element array the handler may change; request reads accept[0] after the call
     * to decide whether the redirect is followed.
     */
    public void fireRedirect(String location, boolean[] accept) {
        if (sink != null) sink.fireRedirect(location, accept);
    }

    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        if (sink != null) sink.fireSetCookie(name, value, expires, domain, path, secure);
    }

    public void fireStartTransfer(int direction) {
        if (sink != null) sink.fireStartTransfer(direction);
    }

    public void fireStatus(String httpVersion, int statusCode, String description) {
        if (sink != null) sink.fireStatus(httpVersion, statusCode, description);
    }

    /**
     * The sink gets the percentage from transferStates; CalDavClient forwards this itself and
     * then calls here with no sink.
     */
    public void fireTransfer(int direction, long bytesTransferred, byte[] text) {
        if (sink != null)
            sink.fireTransfer(direction, bytesTransferred, transferStates[direction].getPercentDone(bytesTransferred), text);
    }

    /**
     * Raised only from findProperties; a sink that is not a WebDavEventSink never receives it.
     */
    public void fireDirList(String resourceURI, String displayName, String contentLanguage, String contentLength,
            String contentType, String lastModified) {
        if (sink instanceof WebDavEventSink)
            ((WebDavEventSink) sink).fireDirList(resourceURI, displayName, contentLanguage, contentLength, contentType, lastModified);
    }

    public void fireResourceProperties(String resourceURI, String resourceProperties) {
        if (sink instanceof WebDavEventSink)
            ((WebDavEventSink) sink).fireResourceProperties(resourceURI, resourceProperties);
    }

    /**
     * A listener threw while handling an event: the running operation ends with this error.
     */
    public void reportError(NativeIpException ex) {
        // Only stores the error; the operation notices it at its next checkPending or after the
        // next block of an upload or download.
        pendingError = ex;
    }

    /**
     * Clears the error before throwing it, so it ends one operation only.
     */
    private void checkPending() {
        NativeIpException ex = pendingError;
        if (ex != null) {
            pendingError = null;
            throw ex;
        }
    }

    // ---- properties ----

    public void setLooperAvailable(boolean available) {
        this.looperAvailable = available;
    }

    public int getAuthScheme() {
        return authScheme;
    }

    /** 0 Basic, 1 Digest, 4 NTLM, 5 Negotiate. */
    public void setAuthScheme(int scheme) {
        if (scheme < 0 || scheme > 6)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid AuthScheme: " + scheme);
        this.authScheme = scheme;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public int getFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(int mode) {
        if (mode < 0 || mode > 2)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid FollowRedirects: " + mode);
        this.followRedirects = mode;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        if (depth < 0 || depth > 3)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid Depth: " + depth);
        this.depth = depth;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile == null ? "" : localFile;
    }

    public String getOtherHeaders() {
        return otherHeaders;
    }

    public void setOtherHeaders(String headers) {
        this.otherHeaders = headers == null ? "" : headers;
    }

    /** Seconds; 0 waits without limit. */
    public void setTimeout(int timeout) {
        // Checked before storing, so a negative value leaves the old timeout. On an open socket
        // the read timeout changes at once; the connect timeout applies at the next open.
        if (timeout < 0)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid Timeout: " + timeout);
        this.timeout = timeout;
        if (socket != null) {
            try {
                socket.setSoTimeout(timeout * 1000);
            } catch (IOException e) {
                // Applied at the next connection.
            }
        }
    }

    public int getTimeout() {
        return timeout;
    }

    /** The offset a download starts from (a Range request), 0 for the whole resource. */
    public void setStartByte(long startByte) {
        // Only a negative offset is refused; 0 turns the Range header off.
        if (startByte < 0)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid StartByte: " + startByte);
        this.startByte = startByte;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType == null ? "" : contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public void setDavMode(boolean davMode) {
        this.davMode = davMode;
    }

    public List<DAVPropertyImpl> getProperties() {
        return properties;
    }

    public List<NativeCookie> getCookies() {
        return cookies;
    }

    public List<NameValuePair> getParsedHeaders() {
        return parsedHeaders;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public String getTransferredHeaders() {
        return transferredHeaders;
    }

    /**
     * Decoded as UTF-8 whatever charset the response declared; after a download into LocalFile it
     * is empty.
     */
    public String getTransferredData() {
        return new String(transferredData, StandardCharsets.UTF_8);
    }

    /**
     * True only while a socket exists, is connected and not closed locally; a server that closed
     * its end is noticed only by the next exchange.
     */
    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * false closes the connection; true opens one to the host of Url.
     */
    public void setConnected(boolean connected) {
        // Closing works with no URL set; opening while connected does nothing even when Url now
        // names another host.
        if (!connected) {
            closeConnection();
            return;
        }
        if (isConnected())
            return;
        if (url.length() == 0)
            throw new NativeIpException(ERR_NO_URL, "No URL to connect to.");
        try {
            // Connects to the scheme, host and port of Url only; no request is sent.
            open(parseUri(url));
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    /**
     * Settings by name: "Name=value" sets, "Name" reads.
     */
    public String config(String configuration) {
        return handleConfig(new ConfigEntry(configuration));
    }

    /**
     * Keys: UserAgent, KeepAlive, TransferredRequest (on: keep the request body for reading),
     * SentHeaders (the header block of the last request), TransferredHeaders, TransferredData,
     * TransferredRequest read back (the last request), StatusLine, AuthScheme.
     */
    protected String handleConfig(ConfigEntry config) {
        // Each matched key either returns its value on a read or stores the given value and falls
        // through to return the empty string. SentHeaders, TransferredHeaders, TransferredData and
        // StatusLine return their value even when a value is given.
        if (config.isNamed("UserAgent")) {
            if (config.isGet()) return userAgent;
            userAgent = config.getValue();
        } else if (config.isNamed("KeepAlive")) {
            if (config.isGet()) return String.valueOf(keepAlive);
            keepAlive = config.getBooleanValue();
        } else if (config.isNamed("TransferredRequest")) {
            // Reads back the header block and, when it was kept, the XML body of the last request
            // sent.
            if (config.isGet()) return requestHeaders + requestBody.getText();
            keepRequest = config.getBooleanValue();
        } else if (config.isNamed("SentHeaders")) {
            return requestHeaders;
        } else if (config.isNamed("TransferredHeaders")) {
            return transferredHeaders;
        } else if (config.isNamed("TransferredData")) {
            return getTransferredData();
        } else if (config.isNamed("StatusLine")) {
            return statusLine;
        } else if (config.isNamed("AuthScheme")) {
            if (config.isGet()) return String.valueOf(authScheme);
            // Goes through setAuthScheme, so an out-of-range number throws ERR_BAD_VALUE.
            setAuthScheme(config.getIntValue());
        } else {
            // Unknown names throw ERR_BAD_VALUE with the name as given, for reads and writes
            // alike.
            throw new NativeIpException(ERR_BAD_VALUE, "Unsupported configuration setting: " + config.getName());
        }
        return "";
    }

    // ---- namespaces ----

    public void addNamespace(String prefix, String uri) {
        // A prefix already declared gets its URI replaced in place, keeping its position in the
        // xmlns list; a new prefix is appended.
        for (int i = 0; i < namespaces.size(); i++) {
            NamespaceEntry e = (NamespaceEntry) namespaces.get(i);
            if (e.getPrefix().equals(prefix)) {
                namespaces.set(i, new NamespaceEntry(uri, prefix));
                return;
            }
        }
        namespaces.add(new NamespaceEntry(uri, prefix));
    }

    /** The prefix (with its colon) the DAV: elements are written with. */
    protected String getDavPrefix() {
        // The first DAV: entry with a non-empty prefix wins, e.g. prefix D gives D:; with none it
        // falls back to D:.
        for (int i = 0; i < namespaces.size(); i++) {
            NamespaceEntry e = (NamespaceEntry) namespaces.get(i);
            if (e.getUri().equals("DAV:") && e.getPrefix().length() > 0)
                return e.getPrefix() + ":";
        }
        return "D:";
    }

    /** Makes sure DAV: is declared. */
    protected void ensureNamespaces() {
        // Adds DAV: as prefix D only when no entry has the DAV: URI, whatever prefix that entry
        // uses.
        for (int i = 0; i < namespaces.size(); i++) {
            if ("DAV:".equals(((NamespaceEntry) namespaces.get(i)).getUri()))
                return;
        }
        namespaces.add(new NamespaceEntry("DAV:", "D"));
    }

    // ---- operations ----

    /**
     * Back to the defaults: properties, cookies, headers and results cleared, connection closed.
     */
    public void reset() {
        // Closes first, so Disconnected fires before the settings change. UserAgent and DavMode
        // keep their values.
        closeConnection();
        authScheme = HttpBase.AUTH_BASIC;
        user = "";
        password = "";
        followRedirects = HttpBase.REDIRECT_NEVER;
        depth = 0;
        localFile = "";
        otherHeaders = "";
        timeout = 60;
        startByte = 0L;
        contentType = "";
        url = "";
        keepAlive = false;
        keepRequest = false;
        properties.clear();
        cookies.clear();
        parsedHeaders.clear();
        statusLine = "";
        transferredHeaders = "";
        transferredData = new byte[0];
        requestHeaders = "";
        requestBody.clear();
        // A new Vector drops every namespace added through addNamespace; ensureNamespaces then
        // puts back only DAV: as D.
        namespaces = new Vector();
        ensureNamespaces();
        pendingError = null;
    }

    public void dispose() {
        closeConnection();
    }

    /**
     * PROPFIND for the properties named in Properties ("allprop" or an empty list asks for all).
     */
    public void findProperties(String resourceUri) {
        // The request body is built from the Properties list, and readMultistatus then overwrites
        // that same list with the results.
        StringBuilder body = new StringBuilder();
        String d = startPropfindBody(body);
        // An empty list or any entry named allprop in any case asks for all properties, and the
        // other names are then not sent.
        boolean all = properties.isEmpty();
        for (DAVPropertyImpl p : properties) {
            if (p.getName().equalsIgnoreCase("allprop")) all = true;
        }
        if (all) {
            body.append('<').append(d).append("allprop/>");
        } else {
            body.append('<').append(d).append("prop>");
            for (DAVPropertyImpl p : properties) {
                String name = p.getName();
                // Names with a colon are written as given, so their prefix must be declared
                // through addNamespace; others get the DAV: prefix, so getetag becomes
                // <D:getetag/>.
                body.append('<').append(name.indexOf(':') >= 0 ? name : d + name).append("/>");
            }
            body.append("</").append(d).append("prop>");
        }
        body.append("</").append(d).append("propfind>");
        // The Depth setting decides the Depth header; a status of 300 or more throws inside
        // request before any parsing.
        Response r = request("PROPFIND", resourceUri, body.toString().getBytes(StandardCharsets.UTF_8), null, null);
        readMultistatus(r, false);
    }

    /**
     * PROPFIND propname: each resource's property names (values empty).
     */
    public void findPropertyNames(String resourceUri) {
        // Leaves Properties holding names with empty values and raises only ResourceProperties,
        // whose text is the names separated by spaces.
        StringBuilder body = new StringBuilder();
        String d = startPropfindBody(body);
        body.append('<').append(d).append("propname/></").append(d).append("propfind>");
        Response r = request("PROPFIND", resourceUri, body.toString().getBytes(StandardCharsets.UTF_8), null, null);
        readMultistatus(r, true);
    }

    /**
     * Writes the XML declaration and the opening propfind element with one xmlns attribute per
     * namespace entry (an empty prefix gives a plain xmlns), and returns the DAV: prefix for the
     * caller's elements.
     */
    private String startPropfindBody(StringBuilder body) {
        ensureNamespaces();
        String d = getDavPrefix();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        body.append('<').append(d).append("propfind");
        for (int i = 0; i < namespaces.size(); i++) {
            NamespaceEntry e = (NamespaceEntry) namespaces.get(i);
            // Only the URI is escaped; the prefix is written as stored.
            body.append(" xmlns").append(e.getPrefix().length() > 0 ? ":" + e.getPrefix() : "")
                    .append("=\"").append(xmlEscape(e.getUri())).append('"');
        }
        body.append('>');
        return d;
    }

    /**
     * GET into LocalFile (from StartByte on when it is set); with no LocalFile the body is kept
     * for getTransferredData.
     */
    public void getResource(String resourceUri) {
        // An empty LocalFile means no file, so the body stays in memory.
        File file = localFile.length() > 0 ? new File(localFile) : null;
        request("GET", resourceUri, null, null, file);
    }

    /**
     * PUT of LocalFile.
     */
    public void putResource(String resourceUri) {
        File file = new File(localFile);
        // Checked before any connection is made, so a missing or non-regular file throws
        // ERR_LOCAL_FILE with no network traffic.
        if (localFile.length() == 0 || !file.isFile())
            throw new NativeIpException(ERR_LOCAL_FILE, "Cannot open local file: " + localFile);
        request("PUT", resourceUri, null, file, null);
    }

    public void makeDirectory(String resourceUri) {
        request("MKCOL", resourceUri, null, null, null);
    }

    public void deleteResource(String resourceUri) {
        request("DELETE", resourceUri, null, null, null);
    }

    public void moveResource(String fromUri, String toUri) {
        String destination = toUri;
        try {
            // parseUri throws NativeIpException, a RuntimeException, for a relative or malformed
            // fromUri; toUri then goes into the Destination header unchanged.
            destination = parseUri(fromUri).resolve(toUri).toString();
        } catch (RuntimeException e) {
            // Sent as given.
        }
        List<String> extra = new ArrayList<String>();
        extra.add("Destination: " + destination);
        request("MOVE", fromUri, null, null, null, extra);
    }

    // ---- PROPFIND results ----

    private void readMultistatus(Response r, boolean namesOnly) {
        // Only a 207 Multi-Status is parsed; any other 2xx leaves Properties as it was and raises
        // no events.
        if (r.status != 207)
            return;
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            // Every external entity or DTD resolves to empty input, so the parser reads nothing
            // beyond the response bytes.
            b.setEntityResolver(new org.xml.sax.EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
                    return new org.xml.sax.InputSource(new java.io.StringReader(""));
                }
            });
            doc = b.parse(new ByteArrayInputStream(transferredData));
        } catch (Exception e) {
            throw new NativeIpException(e, ERR_BAD_RESPONSE, "Invalid multistatus response: " + NativeIpException.messageOf(e));
        }
        // Matches response elements by namespace and local name, so any prefix the server chose
        // works, and nested ones are found as well.
        NodeList responses = doc.getElementsByTagNameNS("DAV:", "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element resp = (Element) responses.item(i);
            Element hrefEl = firstChild(resp, "href");
            String href = hrefEl == null ? "" : hrefEl.getTextContent().trim();
            // Cleared for each response element, so each event sees only its own resource and
            // after the loop the list holds the last one.
            properties.clear();
            StringBuilder text = new StringBuilder();
            for (Node ps = resp.getFirstChild(); ps != null; ps = ps.getNextSibling()) {
                if (!isDav(ps, "propstat")) continue;
                Element statusEl = firstChild((Element) ps, "status");
                // Skips propstat blocks whose status lacks " 200", such as HTTP/1.1 404 Not Found
                // for missing properties; a propstat without a status element is kept.
                if (statusEl != null && statusEl.getTextContent().indexOf(" 200") < 0) continue;
                Element prop = firstChild((Element) ps, "prop");
                if (prop == null) continue;
                for (Node p = prop.getFirstChild(); p != null; p = p.getNextSibling()) {
                    if (p.getNodeType() != Node.ELEMENT_NODE) continue;
                    // DAV: properties keep only the local name, e.g. displayname; others keep the
                    // qualified name from the response, prefix included, e.g. C:calendar-data.
                    String name = "DAV:".equals(p.getNamespaceURI()) ? p.getLocalName() : p.getNodeName();
                    String value = namesOnly ? "" : valueOf(p);
                    properties.add(new DAVPropertyImpl(name, value));
                    // The names-only text is space-separated; with values each property becomes
                    // one name: value line ending in CRLF.
                    if (namesOnly)
                        text.append(text.length() > 0 ? " " : "").append(name);
                    else
                        text.append(name).append(": ").append(value).append("\r\n");
                }
            }
            // propertyValue looks up the names just collected, so a property absent from the
            // response gives an empty string.
            if (!namesOnly) {
                fireDirList(href, propertyValue("displayname"), propertyValue("getcontentlanguage"),
                        propertyValue("getcontentlength"), propertyValue("getcontenttype"), propertyValue("getlastmodified"));
                checkPending();
            }
            fireResourceProperties(href, text.toString());
            // Checked after each event, so an error reported by a listener stops the loop before
            // the next resource.
            checkPending();
        }
    }

    /**
     * Exact, case-sensitive match on the stored name; the first match wins.
     */
    private String propertyValue(String name) {
        for (DAVPropertyImpl p : properties) {
            if (p.getName().equals(name)) return p.getValue();
        }
        return "";
    }

    private static boolean isDav(Node n, String local) {
        return n.getNodeType() == Node.ELEMENT_NODE && "DAV:".equals(n.getNamespaceURI()) && local.equals(n.getLocalName());
    }

    /**
     * Searches direct children only, so a DAV: element nested deeper is not found.
     */
    private static Element firstChild(Element parent, String local) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isDav(n, local)) return (Element) n;
        }
        return null;
    }

    /** Text of a property; markup (e.g. resourcetype's collection) for a property with elements. */
    private static String valueOf(Node p) {
        // Text-only properties give their trimmed text; any with child elements are rewritten as
        // markup, e.g. a resourcetype holding collection gives <D:collection/> with the server's
        // prefix.
        boolean hasElements = false;
        for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) hasElements = true;
        }
        if (!hasElements)
            return p.getTextContent().trim();
        StringBuilder sb = new StringBuilder();
        for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling())
            writeMarkup(c, sb);
        return sb.toString();
    }

    /**
     * Keeps element names and text only; attributes, comments and namespace declarations are
     * dropped, and an element without children becomes a self-closing tag.
     */
    private static void writeMarkup(Node n, StringBuilder sb) {
        if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
            sb.append(xmlEscape(n.getNodeValue().trim()));
        } else if (n.getNodeType() == Node.ELEMENT_NODE) {
            if (n.getFirstChild() == null) {
                sb.append('<').append(n.getNodeName()).append("/>");
            } else {
                sb.append('<').append(n.getNodeName()).append('>');
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                    writeMarkup(c, sb);
                sb.append("</").append(n.getNodeName()).append('>');
            }
        }
    }

    /**
     * The ampersand is replaced first so the entities added afterwards are not escaped again;
     * single quotes are left as they are.
     */
    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP ----

    private static final class Response {
        /**
         * What request needs from one response: status, reason and version from the status line,
         * the Location and chosen WWW-Authenticate values, and whether the connection must close
         * afterwards.
         */
        int status;
        String reason = "";
        String version = "";
        String location;
        String wwwAuthenticate;
        boolean close;
    }

    /**
     * The form without extra header lines; only MOVE passes extras.
     */
    private Response request(String method, String target, byte[] body, File bodyFile, File download) {
        return request(method, target, body, bodyFile, download, null);
    }

    /**
     * Runs one operation: the request, then any Digest, NTLM or Negotiate retry and redirects,
     * then the final status check.
     */
    private Response request(String method, String target, byte[] body, File bodyFile, File download, List<String> extra) {
        // A null or empty target falls back to Url; with both empty the call fails before
        // connecting.
        if (target == null || target.length() == 0)
            target = url;
        if (target == null || target.length() == 0)
            throw new NativeIpException(ERR_NO_URL, "No URL given.");
        // Drops an error left over from an earlier operation so it cannot end this one.
        pendingError = null;
        URI uri = parseUri(target);
        // Taken from the first URL and not changed by redirects, so Basic credentials go out only
        // while the request stays on that host.
        authHost = uri.getHost();
        String authorization = null;
        boolean authTried = false;
        int redirects = 0;
        schemes.reset();
        try {
            while (true) {
                Response r = exchange(method, uri, body, bodyFile, download, extra, authorization);
                checkPending();
                // Digest is answered once: a second 401 after the Digest retry falls through and
                // throws 401. The challenge must start with Digest in any case.
                if (r.status == 401 && authScheme == HttpBase.AUTH_DIGEST && !authTried && user.length() > 0
                        && r.wwwAuthenticate != null && r.wwwAuthenticate.regionMatches(true, 0, "Digest", 0, 6)) {
                    authorization = digestAuthorization(r.wwwAuthenticate, method, uri);
                    authTried = true;
                    continue;
                }
                // NTLM takes two legs (its engine ends a failed handshake), Negotiate one
                if (r.status == 401 && (authScheme == HttpBase.AUTH_NTLM || !authTried) && user.length() > 0
                        && r.wwwAuthenticate != null && HttpBase.SchemeAuth.matches(authScheme, r.wwwAuthenticate)
                        && (authorization = schemes.answer(authScheme, r.wwwAuthenticate, user, password, uri.getHost())) != null) {
                    // For NTLM authTried does not stop further legs, so the loop keeps answering
                    // while schemes.answer returns a header; for Negotiate the first answer sets
                    // authTried and a second 401 is final.
                    authTried = true;
                    continue;
                }
                // A 3xx carrying Location is considered unless FollowRedirects is never; 304 is a
                // cache reply and never followed.
                if (r.status >= 300 && r.status < 400 && r.status != 304 && r.location != null
                        && followRedirects != HttpBase.REDIRECT_NEVER) {
                    URI next = uri.resolve(r.location.trim());
                    // The default verdict: always mode accepts every target, same-scheme mode only
                    // one with the request's scheme, so https to http is refused. The Redirect
                    // handler may change it either way.
                    boolean[] accept = { followRedirects == HttpBase.REDIRECT_ALWAYS
                            || next.getScheme().equalsIgnoreCase(uri.getScheme()) };
                    fireRedirect(next.toString(), accept);
                    checkPending();
                    if (accept[0]) {
                        // Counted only for accepted redirects, so the eleventh one throws
                        // ERR_REDIRECT.
                        if (++redirects > MAX_REDIRECTS)
                            throw new NativeIpException(ERR_REDIRECT, "Too many redirects.");
                        // Even an accepted redirect must lead to http or https; any other scheme
                        // throws ERR_REDIRECT.
                        if (!next.getScheme().equalsIgnoreCase("http") && !next.getScheme().equalsIgnoreCase("https"))
                            throw new NativeIpException(ERR_REDIRECT, "Invalid redirect location: " + r.location);
                        // A 303 turns any other method into a bodiless GET; 301, 302, 307 and 308
                        // keep the method and body.
                        if (r.status == 303 && !method.equals("GET")) {
                            method = "GET";
                            body = null;
                            bodyFile = null;
                        }
                        uri = next;
                        // Credentials for the old target are dropped, so the new target gets a
                        // fresh Digest or handshake attempt.
                        authorization = null;
                        authTried = false;
                        schemes.reset();
                        continue;
                    }
                }
                // Any unanswered 401, refused redirect or other status of 300 or more becomes an
                // exception coded with the status, e.g. code 404 with message 404 Not Found.
                if (r.status >= 300)
                    throw new NativeIpException(r.status, r.status + " " + r.reason);
                return r;
            }
        } catch (IOException e) {
            // When a listener's error caused the IOException, that error is rethrown instead of a
            // connection error. Only IOExceptions reach this handler; NativeIpExceptions raised in
            // the loop skip it and the Error event.
            NativeIpException ex = pendingError != null ? pendingError : ioFailure(e);
            pendingError = null;
            closeConnection();
            fireError(ex.getCode(), ex.getMessage());
            throw ex;
        }
    }

    /**
     * One request and its response, on a kept connection when there is one (a kept connection
     * the server had closed is replaced once).
     */
    private Response exchange(String method, URI uri, byte[] body, File bodyFile, File download, List<String> extra,
            String authorization) throws IOException {
        // open reports whether an existing socket was reused; only then can a failure count as a
        // stale connection. Otherwise a StaleConnection is rethrown as an EOFException with a
        // plain message.
        boolean reused = open(uri);
        // Reset for each attempt so a failure before the status line can be told from one after
        // it.
        gotStatus = false;
        try {
            sendRequest(method, uri, body, bodyFile, extra, authorization);
            return readResponse(method, download);
        } catch (IOException e) {
            // a kept connection the server has closed fails on the write or gives no response
            if (!reused || gotStatus || pendingError != null)
                throw e instanceof StaleConnection ? new EOFException("The server closed the connection.") : e;
            // One retry on a fresh socket, reached only when a reused connection failed before any
            // status line and no listener error is pending; the whole request, file body included,
            // is sent again.
            closeConnection();
            open(uri);
            sendRequest(method, uri, body, bodyFile, extra, authorization);
            return readResponse(method, download);
        }
    }

    /** Set once the status line of the response to the current request has arrived. */
    private boolean gotStatus;

    /** The host of the request's URL: Basic credentials go only there. */
    private String authHost = "";

    /** Nothing came back on a kept connection. */
    private static final class StaleConnection extends IOException {
        /**
         * Thrown by readLine when the connection ends before the first byte of a status line.
         */
        StaleConnection() {
            super("stale connection");
        }
    }

    /**
     * Requires an absolute URL with scheme and host; a relative path such as /dir throws
     * ERR_BAD_URL.
     */
    private static URI parseUri(String s) {
        try {
            URI uri = new URI(s);
            if (uri.getScheme() == null || uri.getHost() == null)
                throw new NativeIpException(ERR_BAD_URL, "Invalid URL: " + s);
            return uri;
        } catch (URISyntaxException e) {
            throw new NativeIpException(e, ERR_BAD_URL, "Invalid URL: " + s);
        }
    }

    /**
     * An explicit port wins; otherwise 443 for https and 80 for every other scheme.
     */
    private static int portOf(URI uri) {
        if (uri.getPort() > 0) return uri.getPort();
        return uri.getScheme().equalsIgnoreCase("https") ? 443 : 80;
    }

    /** Opens a connection to the URI's host unless one is open; true when one was reused. */
    private boolean open(URI uri) throws IOException {
        String key = uri.getScheme().toLowerCase(Locale.US) + "://" + uri.getHost() + ":" + portOf(uri);
        if (isConnected() && key.equals(connectionKey))
            return true;
        closeConnection();
        // The JDK's default SSL socket factory for https, a plain socket for any other scheme.
        Socket s = uri.getScheme().equalsIgnoreCase("https") ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        try {
            // A timeout of 0 makes both the connect and the reads wait without limit.
            s.connect(new InetSocketAddress(uri.getHost(), portOf(uri)), timeout * 1000);
            s.setSoTimeout(timeout * 1000);
            if (s instanceof javax.net.ssl.SSLSocket) {
                javax.net.ssl.SSLParameters params = ((javax.net.ssl.SSLSocket) s).getSSLParameters();
                // HTTPS endpoint identification makes the handshake check the certificate against
                // the host name; the handshake runs here so its failures surface while connecting.
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ((javax.net.ssl.SSLSocket) s).setSSLParameters(params);
                ((javax.net.ssl.SSLSocket) s).startHandshake();
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // Nothing left to do.
            }
            throw e;
        }
        // Fields are set only after a successful connect and handshake, so a failure leaves the
        // client disconnected.
        socket = s;
        in = new java.io.BufferedInputStream(s.getInputStream());
        out = s.getOutputStream();
        connectionKey = key;
        connectedHost = uri.getHost();
        // Connected events fire only for a new socket, not when one is reused.
        fireConnected(0, "OK");
        fireConnectionStatus("Connected", 0, "Connected to " + uri.getHost() + ":" + portOf(uri), uri.getHost());
        return false;
    }

    /**
     * Does nothing and fires no event when no socket is open.
     */
    private void closeConnection() {
        Socket s = socket;
        if (s == null)
            return;
        // Fields are cleared before close and before the events, so isConnected is already false
        // when the handlers run.
        socket = null;
        in = null;
        out = null;
        connectionKey = null;
        try {
            s.close();
        } catch (IOException e) {
            // Nothing left to do.
        }
        fireConnectionStatus("Disconnected", 0, "Disconnected from " + connectedHost, connectedHost);
        fireDisconnected(0, "OK");
    }

    private void sendRequest(String method, URI uri, byte[] body, File bodyFile, List<String> extra, String authorization)
            throws IOException {
        // The request target is the raw path plus raw query, percent-encoding kept; an empty path
        // becomes /.
        String path = uri.getRawPath();
        if (path == null || path.length() == 0) path = "/";
        if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
        StringBuilder h = new StringBuilder();
        h.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
        h.append("Host: ").append(uri.getHost());
        // The port goes into Host only when the URL spelled it out.
        if (uri.getPort() > 0) h.append(':').append(uri.getPort());
        h.append("\r\n");
        if (userAgent.length() > 0) h.append("User-Agent: ").append(userAgent).append("\r\n");
        // Depth is sent only on PROPFIND, DELETE and MOVE, and not at all for setting 0; setting 2
        // sends Depth: 1.
        if (method.equals("PROPFIND") || method.equals("DELETE") || method.equals("MOVE")) {
            String dh = depth == 1 ? "0" : depth == 2 ? "1" : depth == 3 ? "infinity" : null;
            if (dh != null) h.append("Depth: ").append(dh).append("\r\n");
        }
        // An open-ended range from StartByte, e.g. bytes=1000-; only GET gets it.
        if (method.equals("GET") && startByte > 0)
            h.append("Range: bytes=").append(startByte).append("-\r\n");
        // A challenge answer (Digest, NTLM or Negotiate) takes precedence; otherwise Basic is sent
        // up front when that scheme and a user are set, but only to the host of the first URL.
        if (authorization != null) {
            h.append("Authorization: ").append(authorization).append("\r\n");
        } else if (authScheme == HttpBase.AUTH_BASIC && user.length() > 0 && authHost.equalsIgnoreCase(uri.getHost())) {
            // The credentials are user:password in UTF-8, Base64-encoded.
            String cred = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            h.append("Authorization: Basic ").append(cred).append("\r\n");
        }
        // Stored cookies matching host, path and scheme are joined with semicolons into one Cookie
        // header.
        String cookieHeader = cookieHeaderFor(uri);
        if (cookieHeader.length() > 0) h.append("Cookie: ").append(cookieHeader).append("\r\n");
        if (extra != null) {
            for (String line : extra) h.append(line).append("\r\n");
        }
        String other = otherHeaders.trim();
        // Bare LF line ends in OtherHeaders become CRLF while CRLF stays CRLF, so A: 1 LF B: 2
        // becomes two CRLF-ended lines.
        if (other.length() > 0) h.append(other.replace("\r\n", "\n").replace("\n", "\r\n")).append("\r\n");
        // Content-Length comes from the byte array or from the file size at this moment.
        long length = body != null ? body.length : bodyFile != null ? bodyFile.length() : 0L;
        if (body != null || bodyFile != null) {
            String ct = contentType.length() > 0 ? contentType
                    : body != null ? "text/xml; charset=\"utf-8\"" : "application/octet-stream";
            // An explicit ContentType wins; otherwise XML bodies are sent as text/xml in utf-8 and
            // file bodies as application/octet-stream.
            h.append("Content-Type: ").append(ct).append("\r\n");
            h.append("Content-Length: ").append(length).append("\r\n");
        } else if (method.equals("PUT") || method.equals("MKCOL") || method.equals("MOVE") || method.equals("DELETE")) {
            // Bodiless PUT, MKCOL, MOVE and DELETE still declare length 0 so the server does not
            // wait for a body.
            h.append("Content-Length: 0\r\n");
        }
        // Asks for close unless the connection is kept (KeepAlive or NTLM) or OtherHeaders already
        // carries a Connection header.
        if (!keepConnection() && other.toLowerCase(Locale.US).indexOf("connection:") < 0) h.append("Connection: close\r\n");
        h.append("\r\n");
        // Stored before writing, so SentHeaders shows this request even when the write fails.
        requestHeaders = h.toString();
        requestBody.clear();
        // Only byte-array bodies are kept; a PUT file body is never copied into requestBody.
        if (keepRequest && body != null)
            requestBody.append(new String(body, StandardCharsets.UTF_8));

        // Header bytes are ISO-8859-1, so characters outside that set are written as question
        // marks.
        out.write(requestHeaders.getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        } else if (bodyFile != null) {
            InputStream src;
            try {
                src = new FileInputStream(bodyFile);
            } catch (IOException e) {
                throw new NativeIpException(e, ERR_LOCAL_FILE, "Cannot read local file " + bodyFile + ": " + e.getMessage());
            }
            try {
                // Upload progress is measured against the file length taken above.
                transferStates[0].expected = length;
                fireStartTransfer(0);
                checkPending();
                byte[] buf = new byte[BUFFER_SIZE];
                long done = 0;
                int n;
                while ((n = src.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    fireTransfer(0, done, java.util.Arrays.copyOf(buf, n));
                    // A listener error during the upload aborts the copy as an IOException;
                    // request then rethrows the stored error itself.
                    if (pendingError != null)
                        throw new IOException(pendingError.getMessage());
                }
                fireEndTransfer(0);
            } finally {
                src.close();
            }
        }
        out.flush();
    }

    private Response readResponse(String method, File download) throws IOException {
        Response r;
        // Interim 1xx responses are skipped.
        do {
            // Interim replies such as 100 Continue are read and discarded, each still firing
            // Status and Header events and replacing parsedHeaders.
            r = readStatusAndHeaders();
        } while (r.status >= 100 && r.status < 200);
        // HEAD, 204 and 304 carry no body, whatever Content-Length says.
        boolean noBody = method.equals("HEAD") || r.status == 204 || r.status == 304;
        // Only a 2xx body goes to LocalFile; an error body stays in memory so TransferredData
        // shows it.
        boolean toFile = download != null && r.status >= 200 && r.status < 300;
        OutputStream dst = null;
        ByteArrayOutputStream mem = new ByteArrayOutputStream();
        try {
            if (toFile) {
                // Resume only when a Range was asked for and the server answered 206; a 200
                // rewrites the file from the start.
                boolean resume = startByte > 0 && r.status == 206;
                try {
                    if (resume) {
                        RandomAccessFile raf = new RandomAccessFile(download, "rw");
                        try {
                            // Cuts the file to StartByte before appending, so with StartByte 1000
                            // an earlier longer file loses what follows byte 1000 and the range
                            // continues from there.
                            raf.setLength(startByte);
                        } finally {
                            raf.close();
                        }
                    }
                    // Append mode for a resume; otherwise the file is truncated.
                    dst = new FileOutputStream(download, resume);
                } catch (IOException e) {
                    throw new NativeIpException(e, ERR_LOCAL_FILE, "Cannot write local file " + download + ": " + e.getMessage());
                }
            }
            // Header lookups use parsedHeaders, which now holds this response's headers.
            if (!noBody)
                readBody(r, dst != null ? dst : mem, headerValue("Content-Length"), headerValue("Transfer-Encoding"));
        } finally {
            // The file is closed even when the copy fails.
            if (dst != null) dst.close();
        }
        // After a download into a file this is an empty array.
        transferredData = mem.toByteArray();
        // r.close covers Connection: close, HTTP/1.0 without keep-alive, and bodies that run to
        // the end of the connection.
        if (r.close || !keepConnection())
            closeConnection();
        return r;
    }

    /** NTLM authenticates the connection: it stays open whatever KeepAlive says. */
    private boolean keepConnection() {
        return keepAlive || authScheme == HttpBase.AUTH_NTLM;
    }

    private Response readStatusAndHeaders() throws IOException {
        // true makes an immediate end of stream a StaleConnection, which exchange may retry.
        String line = readLine(true);
        Response r = new Response();
        statusLine = line;
        // Set before the line is checked, so even a malformed status line is not retried.
        gotStatus = true;
        // Split into at most three parts so the reason keeps its spaces: HTTP/1.1 207 Multi-Status
        // gives version 1.1, status 207, reason Multi-Status.
        String[] parts = line.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
            throw new NativeIpException(ERR_BAD_RESPONSE, "Invalid response status line: " + line);
        r.version = parts[0].substring(5);
        try {
            r.status = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new NativeIpException(ERR_BAD_RESPONSE, "Invalid response status line: " + line);
        }
        r.reason = parts.length > 2 ? parts[2] : "";
        // HTTP/1.0 closes unless a Connection: keep-alive header follows; other versions stay open
        // unless Connection: close arrives.
        r.close = r.version.equals("1.0");
        fireStatus(r.version, r.status, r.reason);
        // Cleared for each response, so after interim replies only the final headers remain.
        parsedHeaders.clear();
        StringBuilder raw = new StringBuilder();
        while ((line = readLine(false)).length() > 0) {
            raw.append(line).append("\r\n");
            int colon = line.indexOf(':');
            // A line without a name before its colon stays in the raw text but is neither parsed
            // nor fired; continuation lines are not joined to the previous header.
            if (colon <= 0) continue;
            String field = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            parsedHeaders.add(new NameValuePair(field, value));
            fireHeader(field, value);
            if (field.equalsIgnoreCase("Location")) {
                r.location = value;
            } else if (field.equalsIgnoreCase("WWW-Authenticate")) {
                // With several challenges the first is kept until a Digest one or one for the
                // chosen scheme arrives; a later match replaces an earlier one.
                if (r.wwwAuthenticate == null || value.regionMatches(true, 0, "Digest", 0, 6)
                        || HttpBase.SchemeAuth.matches(authScheme, value))
                    r.wwwAuthenticate = value;
            } else if (field.equalsIgnoreCase("Connection")) {
                if (value.equalsIgnoreCase("close")) r.close = true;
                else if (value.equalsIgnoreCase("keep-alive")) r.close = false;
            } else if (field.equalsIgnoreCase("Set-Cookie")) {
                storeCookie(value);
            }
        }
        // The raw block holds neither the status line nor the blank line that ends the headers.
        transferredHeaders = raw.toString();
        return r;
    }

    /**
     * Case-insensitive lookup where the first match wins; null when absent.
     */
    private String headerValue(String field) {
        for (NameValuePair h : parsedHeaders) {
            if (h.getName().equalsIgnoreCase(field)) return h.getValue();
        }
        return null;
    }

    private void readBody(Response r, OutputStream dst, String contentLength, String transferEncoding) throws IOException {
        long expected = -1L;
        if (contentLength != null) {
            try {
                expected = Long.parseLong(contentLength.trim());
            } catch (NumberFormatException e) {
                expected = -1L;
            }
        }
        // chunked anywhere in Transfer-Encoding, in any case, overrides Content-Length.
        boolean chunked = transferEncoding != null && transferEncoding.toLowerCase(Locale.US).indexOf("chunked") >= 0;
        // Content-Length 0 returns before any Start or End transfer event.
        if (!chunked && expected == 0)
            return;
        // An unparseable Content-Length counts as unknown, like a missing one.
        transferStates[1].expected = chunked ? -1L : expected;
        fireStartTransfer(1);
        checkPending();
        long done = 0;
        byte[] buf = new byte[BUFFER_SIZE];
        if (chunked) {
            while (true) {
                String sizeLine = readLine(false);
                int semi = sizeLine.indexOf(';');
                long size;
                try {
                    // The size is hex before any extension: 1a;name=x gives 26 bytes.
                    size = Long.parseLong((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                } catch (NumberFormatException e) {
                    throw new NativeIpException(ERR_BAD_RESPONSE, "Invalid chunk size: " + sizeLine);
                }
                // A zero-size chunk ends the body; trailer lines up to the blank line are read and
                // dropped.
                if (size == 0) {
                    while (readLine(false).length() > 0) {
                        // Trailer lines are dropped.
                    }
                    break;
                }
                done = copyBody(dst, buf, size, done);
                // Consumes the line end after each chunk's data.
                readLine(false);
            }
        } else if (expected > 0) {
            // Exactly Content-Length bytes; an early end of stream throws EOFException.
            done = copyBody(dst, buf, expected, done);
        } else {
            // No length: the body runs to the end of the connection.
            r.close = true;
            // Long.MAX_VALUE tells copyBody to read until end of stream without failing.
            done = copyBody(dst, buf, Long.MAX_VALUE, done);
        }
        fireEndTransfer(1);
    }

    private long copyBody(OutputStream dst, byte[] buf, long count, long done) throws IOException {
        // Reads at most one buffer at a time and never past count, so bytes beyond this body stay
        // unread on the connection.
        while (count > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, count));
            if (n < 0) {
                // Only the read-to-end mode accepts end of stream; an outstanding known count
                // means the body was cut short.
                if (count == Long.MAX_VALUE) break;
                throw new EOFException("The server closed the connection in the middle of the response.");
            }
            dst.write(buf, 0, n);
            // The sentinel count is never decremented, so that mode ends only at end of stream.
            if (count != Long.MAX_VALUE) count -= n;
            done += n;
            // Each Transfer event gets a copy of exactly the bytes just read, along with the
            // running total.
            fireTransfer(1, done, java.util.Arrays.copyOf(buf, n));
            if (pendingError != null)
                throw new IOException(pendingError.getMessage());
        }
        return done;
    }

    /** A CRLF (or LF) line; on the status line, nothing at all means a stale kept connection. */
    private String readLine(boolean first) throws IOException {
        // Reads byte by byte from the buffered stream so nothing past the line is consumed.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            line.write(c);
        }
        // End of stream with nothing read gives a StaleConnection for a status line and an
        // EOFException otherwise; a partial last line is returned as read.
        if (c == -1 && line.size() == 0) {
            if (first) throw new StaleConnection();
            throw new EOFException("The server closed the connection.");
        }
        String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        // Bytes map one to one onto chars through ISO-8859-1; a trailing CR is dropped so both
        // CRLF and bare LF endings work.
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---- cookies ----

    private void storeCookie(String header) {
        // The first semicolon-separated part is name=value; a header without = or with an empty
        // name is ignored.
        String[] parts = header.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) return;
        NativeCookie c = new NativeCookie();
        c.name = parts[0].substring(0, eq).trim();
        c.value = parts[0].substring(eq + 1).trim();
        // Defaults are the connected host and path /, replaced by Domain and Path attributes; a
        // Domain of .b.c is stored as b.c.
        c.domain = connectedHost;
        c.path = "/";
        // Attribute names match in any case; Secure needs no value, and attributes such as
        // HttpOnly or Max-Age are skipped.
        for (int i = 1; i < parts.length; i++) {
            String a = parts[i].trim();
            int e = a.indexOf('=');
            String an = (e < 0 ? a : a.substring(0, e)).trim();
            String av = e < 0 ? "" : a.substring(e + 1).trim();
            if (an.equalsIgnoreCase("expires")) c.expires = av;
            else if (an.equalsIgnoreCase("domain") && av.length() > 0) c.domain = av.startsWith(".") ? av.substring(1) : av;
            else if (an.equalsIgnoreCase("path") && av.length() > 0) c.path = av;
            else if (an.equalsIgnoreCase("secure")) c.secure = true;
        }
        // A cookie with the same name, domain (in any case) and path replaces the stored one, and
        // the new one goes to the end of the list.
        for (int i = 0; i < cookies.size(); i++) {
            NativeCookie old = cookies.get(i);
            if (old.name.equals(c.name) && old.domain.equalsIgnoreCase(c.domain) && old.path.equals(c.path)) {
                cookies.remove(i);
                break;
            }
        }
        cookies.add(c);
        fireSetCookie(c.name, c.value, c.expires, c.domain, c.path, c.secure);
    }

    /**
     * Host matching is by suffix after a dot: a cookie for b.c goes to b.c and a.b.c but not to
     * xb.c; an empty domain matches every host.
     */
    private String cookieHeaderFor(URI uri) {
        StringBuilder sb = new StringBuilder();
        String host = uri.getHost().toLowerCase(Locale.US);
        String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
        boolean https = uri.getScheme().equalsIgnoreCase("https");
        for (NativeCookie c : cookies) {
            if (c.name == null || c.name.length() == 0) continue;
            String d = c.domain == null ? "" : c.domain.toLowerCase(Locale.US);
            if (d.length() > 0 && !host.equals(d) && !host.endsWith("." + d)) continue;
            // The path test is a plain prefix check on the raw path, so /dir also matches /dirx.
            if (c.path != null && !path.startsWith(c.path)) continue;
            // Secure cookies go only over https.
            if (c.secure && !https) continue;
            if (sb.length() > 0) sb.append("; ");
            sb.append(c.name).append('=').append(c.value);
        }
        return sb.toString();
    }

    // ---- Digest ----

    private String digestAuthorization(String challenge, String method, URI uri) {
        // Each parameter is looked up by name; an absent realm or nonce is sent as empty, while
        // absent algorithm and opaque are left out of the header.
        String realm = param(challenge, "realm");
        String nonce = param(challenge, "nonce");
        String opaque = param(challenge, "opaque");
        String qop = param(challenge, "qop");
        String algorithm = param(challenge, "algorithm");
        // The uri value repeats the request target: raw path, / when empty, plus the raw query.
        String digestUri = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) digestUri += "?" + uri.getRawQuery();
        // SHA-256 and SHA-256-sess use SHA-256; anything else, including no algorithm, uses MD5.
        String alg = algorithm != null && algorithm.toUpperCase(Locale.US).startsWith("SHA-256") ? "SHA-256" : "MD5";
        byte[] cn = new byte[8];
        // A fresh 16-hex-digit client nonce for each answer.
        new SecureRandom().nextBytes(cn);
        String cnonce = hex(cn);
        // Always 00000001; each operation answers a Digest challenge at most once.
        String nc = "00000001";
        // HA1 hashes user:realm:password; for an algorithm ending in -sess it is hashed again with
        // the nonce and client nonce.
        String ha1 = hash(alg, user + ":" + realm + ":" + password);
        if (algorithm != null && algorithm.toLowerCase(Locale.US).endsWith("-sess"))
            ha1 = hash(alg, ha1 + ":" + nonce + ":" + cnonce);
        // HA2 covers only method and uri, matching the plain auth quality of protection.
        String ha2 = hash(alg, method + ":" + digestUri);
        // qop is read as a comma list without spaces: auth-int, auth becomes ,auth-int,auth, which
        // contains ,auth,; auth-int alone does not, so the response without qop is used.
        boolean useQop = qop != null && ("," + qop.replace(" ", "") + ",").indexOf(",auth,") >= 0;
        // With qop the response hashes HA1:nonce:nc:cnonce:auth:HA2, otherwise HA1:nonce:HA2.
        String response = useQop ? hash(alg, ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
                : hash(alg, ha1 + ":" + nonce + ":" + ha2);
        StringBuilder sb = new StringBuilder("Digest ");
        sb.append("username=\"").append(user).append("\", realm=\"").append(realm == null ? "" : realm)
                .append("\", nonce=\"").append(nonce == null ? "" : nonce).append("\", uri=\"").append(digestUri)
                .append("\", response=\"").append(response).append('"');
        // The algorithm token is echoed as the server spelled it, without quotes.
        if (algorithm != null) sb.append(", algorithm=").append(algorithm);
        if (opaque != null) sb.append(", opaque=\"").append(opaque).append('"');
        if (useQop) sb.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        return sb.toString();
    }

    private static String param(String challenge, String name) {
        String lower = challenge.toLowerCase(Locale.US);
        int i = 0;
        // The name is searched case-insensitively, but values are cut from the original challenge,
        // so their case is kept.
        while ((i = lower.indexOf(name + "=", i)) >= 0) {
            // The character before a match must not be a letter or digit, so a lookup of nonce
            // skips cnonce=.
            if (i == 0 || !Character.isLetterOrDigit(lower.charAt(i - 1))) {
                int start = i + name.length() + 1;
                // A quoted value runs to the next quote, or to the end if none; an unquoted one
                // runs to the next comma and is trimmed.
                if (start < challenge.length() && challenge.charAt(start) == '"') {
                    int end = challenge.indexOf('"', start + 1);
                    return end < 0 ? challenge.substring(start + 1) : challenge.substring(start + 1, end);
                }
                int end = challenge.indexOf(',', start);
                return (end < 0 ? challenge.substring(start) : challenge.substring(start, end)).trim();
            }
            i++;
        }
        return null;
    }

    /**
     * A digest algorithm the JDK lacks becomes ERR_BAD_VALUE.
     */
    private static String hash(String alg, String s) {
        try {
            return hex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new NativeIpException(e, ERR_BAD_VALUE, "Digest algorithm not available: " + alg);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte, e.g. 0x0f gives 0f.
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- errors ----

    private NativeIpException ioFailure(IOException e) {
        // Closing first means a failed operation leaves the client disconnected, with Disconnected
        // fired before the caller sees the error when a socket was open.
        closeConnection();
        return new NativeIpException(e, ERR_IO, "Connection error: " + NativeIpException.messageOf(e));
    }
}
