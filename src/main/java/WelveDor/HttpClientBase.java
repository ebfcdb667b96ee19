/*
 * Turns the settings held in its fields into one HTTP/1.1 exchange per doGet or doPost: request()
 * parses the URL, picks the body and builds the header text, then gets a socket from
 * openConnection, writes with send and reads with readResponse. An open socket is cached under its
 * scheme, host and port and reused by the next request to the same server; a reused one that fails
 * before any response line arrives is replaced once. Event hooks fire during connect, TLS, upload
 * and download, and an S3Exception a handler stores with reportError is thrown by the
 * checkReported call that follows most events, ending the exchange. Response fields are cleared at
 * the start of each request, while the body sources in requestState stay until resetState or a new
 * request mode.
 */
package WelveDor;

import core.HeaderData;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The HTTP engine under the S3 client: a small HTTP/1.1 client over a socket (TLS for https
 * URLs). Each doGet/doPost sends one request to the given URL with the method set by
 * setHttpMethod, the request headers (Host, User-Agent, Range, Content-Length, OtherHeaders,
 * RawHeaders and the subclass's appendExtraHeaders) and, for doPost, the body from the post data,
 * the post file or the upload stream. The response status line and headers are parsed; a
 * successful body goes to the output stream, else to the download file, else to memory
 * (getResponseBytes); an error body always goes to memory and the request throws an S3Exception
 * whose code is the HTTP status. The connection is kept open between requests while KeepAlive
 * is on and the server allows it.
 *
 * <p>Error codes of its own: 151 connection failed, 152 I/O error, 153 timeout, 154
 * interrupted, 155 bad URL or nothing to connect to, 156 local file error, 609 configuration.
 */
public class HttpClientBase {
    /** Transfer direction of data sent to the server. */
    public static final int DIRECTION_UPLOAD = 0;
    /** Transfer direction of data received from the server. */
    public static final int DIRECTION_DOWNLOAD = 1;

    /**
     * Byte count of one transfer direction.
     */
    protected static class Transfer {
        /**
         * Running total for one request, raised as each slice is written or read and reset to 0 by
         * clearResponse; it is the count handed to onTransfer.
         */
        public long byteCount;
    }

    /** True while the facade applies its defaults. */
    public boolean settingDefaults;
    /** Set by the subclass once it is set up. */
    protected boolean configured;
    /** Set by interrupt(); the request under way fails. */
    protected boolean aborted;
    /** The description of the last error. */
    protected String errorText = "";
    /** The stream that receives downloaded data, or null. */
    protected OutputStream outputStream;
    /** Byte counts of the last request, indexed by direction. */
    protected final Transfer[] transfers = {new Transfer(), new Transfer()};

    private final Object listener;
    private final Object tracker;
    private boolean hasLooper;
    private int mode;

    private String accessKey = "";
    private String secretKey = "";
    /**
     * Seconds; openConnection multiplies it by 1000 for both the connect wait and the socket read
     * timeout, so the default 60 becomes 60000 ms.
     */
    private int timeout = 60;
    private String httpMethod = "";
    private String userAgent = "";
    private boolean keepAlive;
    /**
     * When on, request() stores the header text it is about to send in transferredRequest; the
     * body is not recorded.
     */
    private boolean recordRequest;
    private String transferredRequest = "";
    private int sslEnabledProtocols;
    private String otherHeaders = "";
    private String rawHeaders = "";
    private String contentType = "";
    private String objectKey = "";
    private String downloadFile = "";
    /**
     * Marks that the download file was opened for this response, so finishDownload does not
     * truncate a file readResponse already filled.
     */
    private boolean downloadFileWritten;
    private long startByte;
    /**
     * Slice size for uploads, downloads and readAll; setBufferSize maps zero or negative values
     * back to 64000.
     */
    private int bufferSize = 64000;
    private int requestMode;
    /**
     * Body sources for doPost; request() reads them but does not clear them, so the next doPost
     * sends them again until resetState or setRequestMode replaces the object.
     */
    private RequestState requestState = new RequestState();
    /**
     * Held until checkReported throws it or resetEventData drops it.
     */
    private S3Exception reportedError;
    private String warningText = "";

    private String statusLine = "";
    private int statusCode;
    private String responseHeaders = "";
    /**
     * Filled by readResponse from the final response's headers; getParsedHeaders hands out this
     * same list, which clearResponse empties at the next request.
     */
    private final Vector<HeaderData> parsedHeaders = new Vector<HeaderData>();
    private byte[] responseBytes = new byte[0];

    /**
     * Volatile because interrupt() may close it from another thread while a request blocks on it.
     */
    private volatile Socket socket;
    private InputStream socketIn;
    private OutputStream socketOut;
    private String socketKey;
    private boolean connected;
    /**
     * Target of the last connection opened, kept after it closes so setConnected(true) can
     * reconnect to it.
     */
    private String lastScheme;
    private String lastHost;
    private int lastPort;

    public HttpClientBase(Object listener, Object tracker) {
        this.listener = listener;
        this.tracker = tracker;
    }

    // Helpers

    /**
     * The length of the text; null counts as empty.
     */
    protected static int lengthOf(String value) {
        return value == null ? 0 : value.length();
    }

    /**
     * Compares ignoring case; null counts as empty.
     */
    protected int compareNoCase(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    // Settings

    public void setHasLooper(boolean hasLooper) {
        this.hasLooper = hasLooper;
    }

    /**
     * The mode the facade runs the component in; 0 is the default.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Applies further configuration settings, one "Name=Value" per line.
     */
    public void setExtraSetting(String settings) {
        if (settings == null) {
            return;
        }
        // Runs of CR and LF split the text, so blank lines and both line-end styles are skipped;
        // "KeepAlive=True\r\n\r\nUserAgent=x" yields two calls to config.
        for (String line : settings.split("[\r\n]+")) {
            if (line.trim().length() > 0) {
                config(line.trim());
            }
        }
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey == null ? "" : accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey == null ? "" : secretKey;
    }

    /**
     * The connect and read timeout in seconds; 0 waits without limit.
     */
    public void setTimeout(int seconds) {
        if (seconds < 0) {
            throw new S3Exception(609, "The timeout cannot be negative.");
        }
        this.timeout = seconds;
    }

    /**
     * The request method; empty means GET for doGet and POST for doPost.
     */
    public void setHttpMethod(String method) {
        this.httpMethod = method == null ? "" : method;
    }

    /**
     * Header lines sent with every request.
     */
    public void setOtherHeaders(String headers) {
        this.otherHeaders = headers == null ? "" : headers;
    }

    public String getRawHeaders() {
        return rawHeaders;
    }

    /**
     * Header lines sent as given with every request, after OtherHeaders.
     */
    public void setRawHeaders(String headers) {
        this.rawHeaders = headers == null ? "" : headers;
    }

    /**
     * The content type of data sent with a POST request.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType == null ? "" : contentType;
    }

    public String getObjectKey() {
        return objectKey;
    }

    /**
     * The key of the object the request addresses.
     */
    public void setObjectKey(String key) {
        this.objectKey = key == null ? "" : key;
    }

    /**
     * The first byte to download: a Range header is sent when it is above 0.
     */
    public void setStartByte(long startByte) {
        this.startByte = startByte;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize > 0 ? bufferSize : 64000;
    }

    /**
     * Clears the request headers set on the component: content type, object key, other and raw
     * headers.
     */
    public void resetHeaders() {
        contentType = "";
        objectKey = "";
        otherHeaders = "";
        rawHeaders = "";
        setContentType("");
        setRawHeaders("");
    }

    /**
     * Reads ("Name") or writes ("Name=Value") a configuration setting.
     */
    public String config(String setting) {
        // S3ConfigParam parses the text; the overload below decides from it whether this is a read
        // or a write.
        return config(new S3ConfigParam(setting));
    }

    protected String config(S3ConfigParam param) {
        // Names are tried in turn: a match returns at once, a write returns the empty string, and
        // a name none of them matches throws 609.
        if (param.matches("UserAgent")) {
            if (param.isGet()) {
                return userAgent;
            }
            userAgent = param.getString();
            return "";
        }
        if (param.matches("KeepAlive")) {
            if (param.isGet()) {
                return keepAlive ? "True" : "False";
            }
            keepAlive = param.getBoolean();
            return "";
        }
        if (param.matches("TransferredRequest")) {
            if (param.isGet()) {
                return transferredRequest;
            }
            // Writing turns recording on or off and clears the text recorded so far; reading
            // returns the header of the last request sent while recording was on.
            recordRequest = param.getBoolean();
            transferredRequest = "";
            return "";
        }
        if (param.matches("TransferredData")) {
            if (param.isGet()) {
                // Decodes the body kept in memory as UTF-8; a body sent to the output stream or a
                // download file is not kept in responseBytes.
                return new String(responseBytes, StandardCharsets.UTF_8);
            }
            throw new S3Exception(609, "TransferredData is read-only.");
        }
        if (param.matches("SSLEnabledProtocols")) {
            if (param.isGet()) {
                return Integer.toString(sslEnabledProtocols);
            }
            // A bit mask read by enabledProtocols when the next TLS connection is opened; 0 leaves
            // the JVM's defaults.
            sslEnabledProtocols = param.getInt();
            return "";
        }
        if (param.isGet()) {
            throw new S3Exception(609, "Unknown configuration setting: " + param.getName());
        }
        throw new S3Exception(609, "Unknown or read-only configuration setting: " + param.getName());
    }

    // Request state

    /**
     * Sets the request mode; mode 4 is post mode, in which each request starts without the body of
     * the one before. A new mode starts a new request state.
     */
    public void setRequestMode(int mode) {
        this.requestMode = mode;
        this.requestState = new RequestState();
    }

    protected void resetRequestMode() {
        // Mode 0 with a new request state, which also drops the current body sources.
        setRequestMode(0);
    }

    public boolean isPostMode() {
        return requestMode == 4;
    }

    public RequestState getRequestState() {
        return requestState;
    }

    public void setRequestState(RequestState state) {
        this.requestState = state == null ? new RequestState() : state;
    }

    public void setPostData(byte[] data) {
        requestState.postData = data;
    }

    public byte[] getPostData() {
        // With no post data set, an empty array is returned instead of null.
        return requestState.postData == null ? new byte[0] : requestState.postData;
    }

    /**
     * A local file sent as the request body.
     */
    public void setPostFile(String path) {
        requestState.postFile = path == null ? "" : path;
    }

    /**
     * A stream sent as the request body.
     */
    public void setUploadStream(InputStream stream) {
        requestState.uploadStream = stream;
    }

    public void setInputStream(InputStream stream) {
        setUploadStream(stream);
    }

    public void setOutputStream(OutputStream stream) {
        this.outputStream = stream;
    }

    public String getLocalFile() {
        return downloadFile;
    }

    /**
     * The local file a successful response body is written to.
     */
    public void setLocalFile(String path) {
        this.downloadFile = path == null ? "" : path;
    }

    protected void setDownloadFile(LocalFilePath path) {
        this.downloadFile = path.getPath();
    }

    protected void setBytesReceived(long count) {
        transfers[DIRECTION_DOWNLOAD].byteCount = count;
    }

    /**
     * Completes the download file of a successful response: a body of no bytes still leaves an
     * (empty) file.
     */
    protected void finishDownload() {
        // Returns early without a download file, when readResponse already opened it for this
        // response, or when the response was not 2xx.
        if (downloadFile.length() == 0 || downloadFileWritten || statusCode < 200 || statusCode > 299) {
            return;
        }
        try {
            // Opening and closing a FileOutputStream leaves an empty file, truncating one that
            // already exists.
            new FileOutputStream(downloadFile).close();
            downloadFileWritten = true;
        } catch (IOException e) {
            throw new S3Exception(e, 156, "Cannot open file \"" + downloadFile + "\" for writing.");
        }
    }

    /**
     * Clears the state of the last request: body sources, download target, response.
     */
    public void resetState() {
        // Unlike clearResponse, which every request runs, this also drops the body sources,
        // download target, output stream, start byte and method, so the next request starts from
        // the defaults.
        requestState = new RequestState();
        downloadFile = "";
        downloadFileWritten = false;
        outputStream = null;
        startByte = 0;
        httpMethod = "";
        errorText = "";
        aborted = false;
        clearResponse();
    }

    private void clearResponse() {
        // Runs at the start of every request and before a retry, so the response getters show only
        // the last attempt.
        statusLine = "";
        statusCode = 0;
        responseHeaders = "";
        parsedHeaders.clear();
        responseBytes = new byte[0];
        transfers[DIRECTION_UPLOAD].byteCount = 0;
        transfers[DIRECTION_DOWNLOAD].byteCount = 0;
    }

    // Response

    public String getStatusLine() {
        return statusLine;
    }

    /**
     * The response headers, one "Name: value" line each, ended by CRLF.
     */
    public String getResponseHeaders() {
        return responseHeaders;
    }

    public List<HeaderData> getParsedHeaders() {
        return parsedHeaders;
    }

    /**
     * The response body kept in memory (never null).
     */
    public byte[] getResponseBytes() {
        return responseBytes;
    }

    // Errors reported from event handlers

    /**
     * Records an error of an event handler; the request under way fails with it.
     */
    public void reportError(S3Exception error) {
        reportedError = error;
        // The message becomes the error text at once; the exception itself is thrown later by
        // checkReported on the request's path.
        errorText = error.getMessage();
    }

    protected void reportWarning(int code, String message) {
        warningText = code + ": " + message;
    }

    /**
     * Ends the data of the event just fired, with any error its handler reported.
     */
    protected void resetEventData() {
        reportedError = null;
    }

    private void checkReported() {
        // Cleared before throwing, so one reported error ends one request and does not surface
        // again in the next.
        S3Exception e = reportedError;
        if (e != null) {
            reportedError = null;
            throw e;
        }
    }

    // Events (the subclass passes them on)

    public void onConnected(int statusCode, String description) {
    }

    public void onDisconnected(int statusCode, String description) {
    }

    public void onHeader(String field, String value) {
    }

    public void onStartTransfer(int direction) {
    }

    public void onEndTransfer(int direction) {
    }

    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
    }

    public void onStatus(String httpVersion, int statusCode, String description) {
    }

    public void onSSLStatus(String message) {
    }

    /**
     * accept holds one flag preset to whether the trust store check passed; a handler overrules it
     * by changing accept[0], and false makes the handshake fail.
     */
    public void onSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    }

    /**
     * Hook for the subclass to add header lines, each ended by CRLF, before the request is sent.
     */
    protected void appendExtraHeaders(StringBuffer buffer) {
    }

    // Connection

    public boolean isConnected() {
        return connected;
    }

    /**
     * false closes the connection; true opens one to the server of the last request.
     */
    public void setConnected(boolean value) {
        // Closing also marks the component disconnected even when no socket was open.
        if (!value) {
            closeConnection();
            connected = false;
            return;
        }
        if (connected) {
            return;
        }
        // lastHost is set only by a successful openConnection, so it stays null until this object
        // first connects.
        if (lastHost == null) {
            throw new S3Exception(155, "No server to connect to: no request has been made.");
        }
        try {
            // openConnection returns at once when the socket to that server is still open, so no
            // second socket is opened.
            openConnection(lastScheme, lastHost, lastPort);
        } catch (IOException e) {
            throw connectError(e, lastHost, lastPort);
        }
        connected = true;
    }

    /**
     * Stops the request under way; it fails with code 154.
     */
    public void interrupt() {
        // The flag is set before closing so the failure the closed socket causes in the request
        // thread is reported as 154, not as an I/O error or timeout.
        aborted = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public void dispose() {
        closeConnection();
        connected = false;
    }

    private void closeConnection() {
        // The field is copied and cleared first, so a concurrent interrupt() sees either the old
        // socket or null.
        Socket s = socket;
        socket = null;
        socketIn = null;
        socketOut = null;
        socketKey = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
            // Fired only when a socket was actually closed.
            onDisconnected(0, "OK");
        }
    }

    private S3Exception connectError(IOException e, String host, int port) {
        // Tested first because closing the socket from interrupt() also surfaces here as an
        // IOException.
        if (aborted) {
            return new S3Exception(e, 154, "Interrupted.");
        }
        if (e instanceof SocketTimeoutException) {
            return new S3Exception(e, 153, "Timeout while connecting to " + host + ":" + port + ".");
        }
        return new S3Exception(e, 151, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
    }

    /**
     * Opens a connection, unless one to the same server is open; returns whether it was reused.
     */
    private boolean openConnection(String scheme, String host, int port) throws IOException {
        // For an https URL without a port the key ends in ":443", so the same host over http on
        // port 80 gets its own socket.
        String key = scheme + "://" + host + ":" + port;
        // isClosed reflects only local closing, so a connection the peer dropped is still reused
        // and its failure shows up later in send or readResponse.
        if (socket != null && key.equals(socketKey) && !socket.isClosed()) {
            return true;
        }
        closeConnection();
        // 0 seconds gives 0 ms, which Socket treats as no limit for both the connect and the
        // reads.
        int millis = timeout * 1000;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), millis);
            s.setSoTimeout(millis);
            if ("https".equals(scheme)) {
                s = startTls(s, host, port);
            }
        } catch (IOException | RuntimeException e) {
            try {
                s.close();
            } catch (IOException e2) {
                // ignore
            }
            throw e;
        }
        socket = s;
        // Buffered because readLine reads one byte at a time.
        socketIn = new BufferedInputStream(s.getInputStream(), 16384);
        socketOut = s.getOutputStream();
        socketKey = key;
        lastScheme = scheme;
        lastHost = host;
        lastPort = port;
        onConnected(0, "OK");
        return false;
    }

    private SSLSocket startTls(Socket plain, String host, int port) throws IOException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust store.
            tmf.init((KeyStore) null);
            X509ExtendedTrustManager defaults = null;
            // The last X509ExtendedTrustManager found is kept; with none, ServerTrust fails every
            // server check and leaves the decision to the event.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509ExtendedTrustManager) {
                    defaults = (X509ExtendedTrustManager) tm;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {new ServerTrust(defaults)}, null);
            // Layers TLS over the already connected socket; autoClose true means closing the SSL
            // socket also closes the plain one.
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true);
            SSLParameters params = ssl.getSSLParameters();
            // Makes the handshake check that the certificate matches the host name, as HTTPS
            // requires.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            String[] protocols = enabledProtocols(ssl.getSupportedProtocols());
            if (protocols != null) {
                ssl.setEnabledProtocols(protocols);
            }
            // The handshake runs ServerTrust, whose event handler may call reportError;
            // checkReported then throws that error here even though the handshake succeeded.
            ssl.startHandshake();
            checkReported();
            onSSLStatus("The SSL handshake with " + host + " has completed: " + ssl.getSession().getProtocol() + ", " + ssl.getSession().getCipherSuite() + ".");
            checkReported();
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
        }
    }

    /**
     * The protocols of the SSLEnabledProtocols bit mask (0x30 SSL 3, 0xC0 TLS 1.0, 0x300 TLS 1.1,
     * 0xC00 TLS 1.2, 0x3000 TLS 1.3) that the socket supports; null keeps the default.
     */
    private String[] enabledProtocols(String[] supported) {
        if (sslEnabledProtocols == 0) {
            return null;
        }
        List<String> wanted = new ArrayList<String>();
        // Each protocol has two bits and either one selects it; 0x3C00 asks for TLSv1.2 and
        // TLSv1.3.
        if ((sslEnabledProtocols & 0x30) != 0) {
            wanted.add("SSLv3");
        }
        if ((sslEnabledProtocols & 0xC0) != 0) {
            wanted.add("TLSv1");
        }
        if ((sslEnabledProtocols & 0x300) != 0) {
            wanted.add("TLSv1.1");
        }
        if ((sslEnabledProtocols & 0xC00) != 0) {
            wanted.add("TLSv1.2");
        }
        if ((sslEnabledProtocols & 0x3000) != 0) {
            wanted.add("TLSv1.3");
        }
        List<String> result = new ArrayList<String>();
        // The result follows the socket's supported order and drops names it does not support; if
        // nothing is left, null keeps the defaults instead of enabling no protocol.
        for (String p : supported) {
            if (wanted.contains(p)) {
                result.add(p);
            }
        }
        return result.isEmpty() ? null : result.toArray(new String[0]);
    }

    /**
     * Checks the server certificate with the system's trust store and lets the
     * SSLServerAuthentication event accept or refuse it.
     */
    private final class ServerTrust extends X509ExtendedTrustManager {
        private final X509ExtendedTrustManager defaults;

        ServerTrust(X509ExtendedTrustManager defaults) {
            this.defaults = defaults;
        }

        private void decide(X509Certificate[] chain, CertificateException failure) throws CertificateException {
            // String.valueOf turns a null message into the text "null" instead of failing.
            String status = failure == null ? "OK" : String.valueOf(failure.getMessage());
            boolean[] accept = {failure == null};
            // chain[0] is the server's own certificate, the one shown to the event.
            X509Certificate cert = chain[0];
            onSSLServerAuthentication(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), status, accept);
            if (!accept[0]) {
                throw new CertificateException("The server certificate was not accepted: " + status);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
            // The default check's failure is captured instead of thrown, so decide can pass it to
            // the event, which may still accept the certificate.
            CertificateException failure = null;
            try {
                if (defaults == null) {
                    throw new CertificateException("No trust store.");
                }
                defaults.checkServerTrusted(chain, authType, s);
            } catch (CertificateException e) {
                failure = e;
            }
            decide(chain, failure);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            // Same flow as the socket variant, for checks made through an SSLEngine.
            CertificateException failure = null;
            try {
                if (defaults == null) {
                    throw new CertificateException("No trust store.");
                }
                defaults.checkServerTrusted(chain, authType, engine);
            } catch (CertificateException e) {
                failure = e;
            }
            decide(chain, failure);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Same flow, for callers that pass neither a socket nor an engine.
            CertificateException failure = null;
            try {
                if (defaults == null) {
                    throw new CertificateException("No trust store.");
                }
                defaults.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                failure = e;
            }
            decide(chain, failure);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
            // This trust manager is installed only in the context built for the client socket in
            // startTls, so these client checks reject every chain.
            throw new CertificateException("Client certificates are not checked here.");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            throw new CertificateException("Client certificates are not checked here.");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Client certificates are not checked here.");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Without a trust store no issuer is advertised.
            return defaults == null ? new X509Certificate[0] : defaults.getAcceptedIssuers();
        }
    }

    // Requests

    /**
     * Sends a request without body (GET unless another method is set).
     */
    public void doGet(String url) {
        request(url, httpMethod.length() == 0 ? "GET" : httpMethod, false);
    }

    /**
     * Sends a request with the body from the post data, post file or upload stream (POST unless
     * another method is set).
     */
    public void doPost(String url) {
        request(url, httpMethod.length() == 0 ? "POST" : httpMethod, true);
    }

    private void request(String url, String method, boolean withBody) {
        // Per-request state is reset before anything can fail, so the error text and counts of the
        // last request do not leak into this one.
        aborted = false;
        errorText = "";
        downloadFileWritten = false;
        clearResponse();

        // Parse the URL: scheme://authority/path?query
        int sep = url == null ? -1 : url.indexOf("://");
        if (sep <= 0) {
            throw fail(new S3Exception(155, "Invalid URL: " + url));
        }
        String scheme = url.substring(0, sep).toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw fail(new S3Exception(155, "Unsupported URL scheme: " + url));
        }
        String rest = url.substring(sep + 3);
        int end = rest.length();
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        String authority = rest.substring(0, end);
        String path = rest.substring(end);
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        if (path.length() == 0 || path.charAt(0) != '/') {
            path = "/" + path;
        }
        String host = authority;
        int port = scheme.equals("https") ? 443 : 80;
        int colon = authority.lastIndexOf(':');
        // A colon counts as the port separator only after any closing bracket, so "[::1]:8080"
        // yields host "::1" and port 8080 while "[::1]" keeps the default port; "host:" fails
        // parseInt and is refused.
        if (colon >= 0 && colon > authority.lastIndexOf(']')) {
            host = authority.substring(0, colon);
            try {
                port = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw fail(new S3Exception(155, "Invalid port in URL: " + url));
            }
        }
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        // An authority such as ":8080" leaves an empty host and is refused.
        if (host.length() == 0) {
            throw fail(new S3Exception(155, "Invalid URL: " + url));
        }

        // The body
        byte[] body = null;
        File bodyFile = null;
        long bodyLength = 0;
        if (withBody) {
            RequestState state = requestState;
            // Post data wins over the post file, which wins over the upload stream; with none of
            // them set an empty body is sent with Content-Length 0.
            if (state.postData != null) {
                body = state.postData;
            } else if (state.postFile != null && state.postFile.length() > 0) {
                bodyFile = new File(state.postFile);
                if (!bodyFile.isFile()) {
                    throw fail(new S3Exception(156, "Cannot open file \"" + state.postFile + "\" for reading."));
                }
            } else if (state.uploadStream != null) {
                // The stream is read whole into memory so its length is known for Content-Length.
                body = readAll(state.uploadStream);
            } else {
                body = new byte[0];
            }
            // Every branch above sets either body or bodyFile, so bodyFile is non-null whenever
            // body is null.
            bodyLength = body != null ? body.length : bodyFile.length();
        }

        // The request header
        StringBuffer head = new StringBuffer();
        // The path keeps its query string; the Host header repeats the authority as written, port
        // included.
        head.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
        head.append("Host: ").append(authority).append("\r\n");
        if (userAgent.length() > 0) {
            head.append("User-Agent: ").append(userAgent).append("\r\n");
        }
        // An open-ended range: startByte 1000 sends "Range: bytes=1000-".
        if (startByte > 0) {
            head.append("Range: bytes=").append(startByte).append("-\r\n");
        }
        // Content-Type is added only when the method is exactly POST; a body sent with another
        // method goes without it unless the header strings carry one.
        if (withBody && method.equals("POST") && contentType.length() > 0) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (withBody) {
            head.append("Content-Length: ").append(bodyLength).append("\r\n");
        }
        // Without KeepAlive the server is asked to close, unless the caller's own headers already
        // carry a Connection header.
        if (!keepAlive && !hasHeader(otherHeaders, "Connection") && !hasHeader(rawHeaders, "Connection")) {
            head.append("Connection: close\r\n");
        }
        // User header lines follow the built ones, so a name given twice is sent twice rather than
        // replaced.
        appendLines(head, otherHeaders);
        appendLines(head, rawHeaders);
        appendExtraHeaders(head);
        head.append("\r\n");
        // Recorded before sending, so the text is kept even if the exchange then fails.
        if (recordRequest) {
            transferredRequest = head.toString();
        }
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);

        // An array so readResponse can report, even when it throws, whether any response line
        // arrived.
        boolean[] responseStarted = new boolean[1];
        // At most two passes, since the continue below is reached only on attempt 0.
        for (int attempt = 0; ; attempt++) {
            boolean reused;
            try {
                // reused tells the retry rule below whether the socket came from an earlier
                // request.
                reused = openConnection(scheme, host, port);
            } catch (IOException e) {
                connected = false;
                throw fail(connectError(e, host, port));
            }
            responseStarted[0] = false;
            try {
                send(headBytes, body, bodyFile, bodyLength);
                readResponse(method, responseStarted);
                break;
            } catch (IOException e) {
                closeConnection();
                // A request that went out on a fresh socket, or got any line of an answer, is not
                // sent again; e.g. a kept connection the server dropped fails on the first read
                // with no line and is retried once.
                if (!aborted && reused && attempt == 0 && !responseStarted[0]) {
                    // The server closed the kept connection; try once on a new one.
                    clearResponse();
                    continue;
                }
                connected = false;
                // Interrupt beats timeout beats a plain I/O error: a read that times out after
                // interrupt() still reports 154.
                if (aborted) {
                    throw fail(new S3Exception(e, 154, "Interrupted."));
                }
                if (e instanceof SocketTimeoutException) {
                    throw fail(new S3Exception(e, 153, "Timeout: no answer from " + host + ":" + port + " within " + timeout + " seconds."));
                }
                throw fail(new S3Exception(e, 152, "I/O error: " + e.getMessage()));
            } catch (RuntimeException e) {
                // An error reported by an event handler, or a local file error, ends the exchange.
                closeConnection();
                throw fail(e);
            }
        }
        connected = true;

        // Non-2xx answers are read fully before this, so the error body is in getResponseBytes
        // when the exception arrives; for "HTTP/1.1 404 Not Found" the code is 404 and the message
        // ends in "404 Not Found".
        if (statusCode < 200 || statusCode > 299) {
            throw fail(new S3Exception(statusCode, "HTTP protocol error. " + statusLine.substring(Math.min(statusLine.length(), statusLine.indexOf(' ') + 1))));
        }
    }

    private <E extends RuntimeException> E fail(E e) {
        // Stores the message as the error text and returns the exception, so callers can write
        // throw fail(...).
        errorText = String.valueOf(e.getMessage());
        return e;
    }

    private static boolean hasHeader(String lines, String name) {
        // Compares the text before the first colon, trimmed and ignoring case; lines without a
        // colon never match.
        for (String line : lines.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void appendLines(StringBuffer head, String lines) {
        // Each non-blank line is sent with CRLF, so the header strings may use LF or CRLF.
        for (String line : lines.split("\r?\n")) {
            if (line.trim().length() > 0) {
                head.append(line).append("\r\n");
            }
        }
    }

    private byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[bufferSize];
            int n;
            // Reads until read returns 0 or less; -1 marks the end of the stream.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } catch (IOException e) {
            throw fail(new S3Exception(e, 156, "Cannot read the upload stream: " + e.getMessage()));
        }
    }

    private int percent(long done, long total) {
        // Whole percent, rounded down; 0 when the total is not above 0, as for the -1 passed for
        // chunked downloads.
        return total > 0 ? (int) (done * 100 / total) : 0;
    }

    private void send(byte[] head, byte[] body, File bodyFile, long bodyLength) throws IOException {
        OutputStream out = socketOut;
        out.write(head);
        // A doGet has neither body source, so only the header is sent and no upload events fire.
        if (body == null && bodyFile == null) {
            out.flush();
            return;
        }
        Transfer up = transfers[DIRECTION_UPLOAD];
        onStartTransfer(DIRECTION_UPLOAD);
        checkReported();
        if (body != null) {
            int off = 0;
            // The body goes out in bufferSize slices: 150000 bytes with a 64000 buffer are written
            // as 64000, 64000 and 22000, with percents 42, 85 and 100.
            while (off < body.length) {
                int n = Math.min(bufferSize, body.length - off);
                out.write(body, off, n);
                off += n;
                up.byteCount += n;
                onTransfer(DIRECTION_UPLOAD, up.byteCount, percent(up.byteCount, bodyLength), CodecUtil.copyBytes(body, off - n, n));
                // Checking after each slice lets a handler's reported error stop the upload
                // between slices.
                checkReported();
            }
        } else {
            InputStream in = new FileInputStream(bodyFile);
            try {
                byte[] b = new byte[bufferSize];
                int n;
                // File bodies stream from disk in bufferSize reads; the percent uses the file
                // length taken when the header was built.
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                    up.byteCount += n;
                    onTransfer(DIRECTION_UPLOAD, up.byteCount, percent(up.byteCount, bodyLength), CodecUtil.copyBytes(b, 0, n));
                    checkReported();
                }
            } finally {
                in.close();
            }
        }
        out.flush();
        onEndTransfer(DIRECTION_UPLOAD);
        checkReported();
    }

    /**
     * Reads one line ended by LF (the CR before it is dropped); null at the end of the stream.
     */
    private String readLine(InputStream in) throws IOException {
        // ISO-8859-1 maps each byte to one character, so any octet survives in the header text.
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] b = line.toByteArray();
                int len = b.length;
                if (len > 0 && b[len - 1] == '\r') {
                    len--;
                }
                return new String(b, 0, len, StandardCharsets.ISO_8859_1);
            }
            line.write(c);
        }
        // At the end of the stream a partial line is returned as read, without dropping a trailing
        // CR.
        return line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private void readResponse(String method, boolean[] started) throws IOException {
        InputStream in = socketIn;
        String version;
        String reason;
        List<String[]> headers = new ArrayList<String[]>();
        while (true) {
            String line = readLine(in);
            // Ending here means the server sent no line; request() may retry such a failure on a
            // reused connection.
            if (line == null) {
                throw new IOException("The server closed the connection without an answer.");
            }
            // Set before parsing, so even a malformed first line prevents a retry.
            started[0] = true;
            // Blank lines before a status line are skipped.
            if (line.length() == 0) {
                continue;
            }
            // Splitting into at most three parts keeps spaces in the reason phrase: "HTTP/1.1 404
            // Not Found" gives "HTTP/1.1", "404" and "Not Found".
            String[] parts = line.split(" ", 3);
            if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
                throw new IOException("Invalid status line: " + line);
            }
            try {
                statusCode = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                throw new IOException("Invalid status line: " + line);
            }
            version = parts[0];
            reason = parts.length > 2 ? parts[2] : "";
            statusLine = line;
            // Headers of an interim response are dropped before the next response's are read.
            headers.clear();
            String h;
            while ((h = readLine(in)) != null && h.length() > 0) {
                // A line starting with a space or tab continues the previous header; its trimmed
                // text is joined on with one space.
                if ((h.charAt(0) == ' ' || h.charAt(0) == '\t') && !headers.isEmpty()) {
                    String[] last = headers.get(headers.size() - 1);
                    last[1] = last[1] + " " + h.trim();
                    continue;
                }
                int colon = h.indexOf(':');
                // Lines without a name before the colon are dropped.
                if (colon > 0) {
                    headers.add(new String[] {h.substring(0, colon).trim(), h.substring(colon + 1).trim()});
                }
            }
            if (h == null) {
                throw new IOException("The server closed the connection in the response header.");
            }
            if (statusCode >= 100 && statusCode < 200) {
                // An interim answer (100 Continue): the real one follows.
                continue;
            }
            break;
        }

        onStatus(version, statusCode, reason);
        checkReported();
        StringBuilder raw = new StringBuilder();
        long contentLength = -1;
        boolean chunked = false;
        // Starts closing unless KeepAlive is on and the server speaks HTTP/1.1; a Connection
        // header below may change it either way, but keep-alive counts only while KeepAlive is on.
        boolean closeAfter = !keepAlive || version.equals("HTTP/1.0");
        for (String[] h : headers) {
            raw.append(h[0]).append(": ").append(h[1]).append("\r\n");
            parsedHeaders.add(new HeaderData(h[0], h[1]));
            if (h[0].equalsIgnoreCase("Content-Length")) {
                try {
                    // An unparseable length fails the exchange as an I/O error, code 152.
                    contentLength = Long.parseLong(h[1]);
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid Content-Length: " + h[1]);
                }
            } else if (h[0].equalsIgnoreCase("Transfer-Encoding") && h[1].toLowerCase(Locale.ROOT).contains("chunked")) {
                chunked = true;
            } else if (h[0].equalsIgnoreCase("Connection")) {
                if (h[1].equalsIgnoreCase("close")) {
                    closeAfter = true;
                } else if (h[1].equalsIgnoreCase("keep-alive") && keepAlive) {
                    closeAfter = false;
                }
            }
        }
        // Headers are stored before the onHeader events fire, so handlers can already read
        // getResponseHeaders and getParsedHeaders.
        responseHeaders = raw.toString();
        for (String[] h : headers) {
            onHeader(h[0], h[1]);
            checkReported();
        }

        // These answers carry no body even when they send a Content-Length, so none is read.
        boolean noBody = method.equals("HEAD") || statusCode == 204 || statusCode == 304;
        boolean success = statusCode >= 200 && statusCode <= 299;
        ByteArrayOutputStream memory = null;
        OutputStream target;
        FileOutputStream file = null;
        // Only a 2xx body goes to the output stream or file; the output stream wins when both are
        // set.
        if (success && outputStream != null) {
            target = outputStream;
        } else if (success && downloadFile.length() > 0) {
            try {
                file = new FileOutputStream(downloadFile);
            } catch (IOException e) {
                throw new S3Exception(e, 156, "Cannot open file \"" + downloadFile + "\" for writing.");
            }
            // Set as soon as the file is opened, so finishDownload leaves it alone even when the
            // body is empty.
            downloadFileWritten = true;
            target = file;
        } else {
            memory = new ByteArrayOutputStream();
            target = memory;
        }

        try {
            if (!noBody) {
                // With neither chunked coding nor a length, the body ends when the server closes,
                // so the connection cannot be kept.
                boolean toEnd = !chunked && contentLength < 0;
                if (toEnd) {
                    closeAfter = true;
                }
                Transfer down = transfers[DIRECTION_DOWNLOAD];
                onStartTransfer(DIRECTION_DOWNLOAD);
                checkReported();
                byte[] b = new byte[bufferSize];
                if (chunked) {
                    while (true) {
                        String sizeLine = readLine(in);
                        if (sizeLine == null) {
                            throw new IOException("The server closed the connection in a chunked body.");
                        }
                        // Chunk extensions after ';' are ignored: "1a;x=y" gives a 26-byte chunk.
                        int semi = sizeLine.indexOf(';');
                        String hex = (semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim();
                        // Blank lines, such as a stray CRLF, are skipped rather than read as size
                        // 0.
                        if (hex.length() == 0) {
                            continue;
                        }
                        long size;
                        try {
                            size = Long.parseLong(hex, 16);
                        } catch (NumberFormatException e) {
                            throw new IOException("Invalid chunk size: " + sizeLine);
                        }
                        // The zero chunk ends the body; trailer lines up to the blank line are
                        // read and dropped so the stream stands at the next response.
                        if (size == 0) {
                            String trailer;
                            while ((trailer = readLine(in)) != null && trailer.length() > 0) {
                                // trailers are not used
                            }
                            break;
                        }
                        // -1 as total keeps the percent at 0, since a chunked body's size is not
                        // known in advance.
                        copyBody(in, target, b, size, -1, down);
                        // Consumes the CRLF that follows each chunk's data.
                        readLine(in);
                    }
                } else {
                    // Long.MAX_VALUE tells copyBody to stop at the end of the stream instead of
                    // failing there.
                    copyBody(in, target, b, toEnd ? Long.MAX_VALUE : contentLength, contentLength, down);
                }
                onEndTransfer(DIRECTION_DOWNLOAD);
                checkReported();
            }
            target.flush();
        } finally {
            // The file is closed even when reading fails, keeping whatever part was written.
            if (file != null) {
                file.close();
            }
        }
        if (memory != null) {
            // responseBytes is replaced only after the whole body arrived.
            responseBytes = memory.toByteArray();
        }
        if (closeAfter) {
            closeConnection();
        }
    }

    /**
     * Copies count bytes (up to the end of the stream when count is Long.MAX_VALUE) of the body.
     */
    private void copyBody(InputStream in, OutputStream target, byte[] b, long count, long total, Transfer down) throws IOException {
        long left = count;
        while (left > 0) {
            // Never asks for more than is left, so bytes of a following chunk or response stay in
            // the stream.
            int n = in.read(b, 0, (int) Math.min(b.length, left));
            if (n < 0) {
                // The end of the stream is an error only while a known count is still outstanding.
                if (count == Long.MAX_VALUE) {
                    return;
                }
                throw new IOException("The server closed the connection before the end of the body.");
            }
            // Checked after each read so interrupt() stops a download even when the read returned
            // data; the InterruptedIOException reaches request(), which reports 154.
            if (aborted) {
                throw new InterruptedIOException("Interrupted.");
            }
            target.write(b, 0, n);
            left -= n;
            down.byteCount += n;
            onTransfer(DIRECTION_DOWNLOAD, down.byteCount, percent(down.byteCount, total), CodecUtil.copyBytes(b, 0, n));
            // A handler's reported error stops the download between reads.
            checkReported();
        }
    }
}
