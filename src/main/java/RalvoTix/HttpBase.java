/*
 * request() drives each operation by looping over exchange(), one call per hop or authentication
 * retry; after each response it reads the fields that readResponse filled (status, Location, the
 * Digest and NTLM/Negotiate challenges) and decides whether to retry with credentials, follow a
 * redirect or stop. exchange() builds the request text and reuses the open socket only when
 * keep-alive applies and host, port and TLS flag all match; otherwise it connects, through
 * startTls for https. It then writes the request and parses the reply from one buffered stream,
 * which the LimitedInput and ChunkedInput body readers also draw on. The socket, its streams and
 * endpoint fields form the one shared connection, which closeConnection drops; cookies persist
 * across requests, while the per-response fields are cleared on every hop.
 */
package RalvoTix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.message.BasicHeader;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The HTTP/1.1 client the HTTP components share, over plain and TLS sockets: any method (custom
 * verbs too), request headers and OtherHeaders, a body from PostData or AttachedFile, the response
 * to LocalFile or memory, parsed headers, status line, cookies, redirects per FollowRedirects,
 * Basic, Digest, NTLM and Negotiate authentication (SchemeAuth) and the timeout. Events go to the
 * on* hooks, which hand them on to the sink the subclass sets (its component's callbacks).
 */
public class HttpBase {
  /** Request methods for performRequest and execute. */
  static final int METHOD_CUSTOM = 0;
  static final int METHOD_GET = 1;
  static final int METHOD_POST = 2;
  static final int METHOD_PUT = 3;
  static final int METHOD_DELETE = 4;
  static final int METHOD_HEAD = 5;

  /** AuthScheme values. */
  public static final int AUTH_BASIC = 0;
  public static final int AUTH_DIGEST = 1;
  public static final int AUTH_PROPRIETARY = 2;
  public static final int AUTH_NONE = 3;
  public static final int AUTH_NTLM = 4;
  public static final int AUTH_NEGOTIATE = 5;

  /** FollowRedirects values. */
  public static final int REDIRECT_NEVER = 0;
  public static final int REDIRECT_ALWAYS = 1;
  public static final int REDIRECT_SAME_SCHEME = 2;

  /** True while the component applies its defaults. */
  public boolean initializing = false;

  protected Object eventObj;
  protected Object controlObj;
  /** The component's callbacks the on* hooks hand on to, as the subclass sets them; null for none. */
  protected HttpEvents sink = null;
  /** The thread that runs the current operation. */
  protected Thread ownerThread = null;
  protected final Object eventLock = new Object();
  /** Timeout properties count in seconds. */
  protected int timeoutUnitMillis = 1000;
  /** The empty body a request without post data sends. */
  protected byte[] defaultPostData = new byte[0];

  private boolean hasLooper = false;

  String accept = "";
  boolean allowCompression = false;
  String authorization = "";
  /**
   * Starts at AUTH_BASIC, so once User is set a Basic header goes out on the very first request,
   * without waiting for a challenge (see authorizationFor).
   */
  int authScheme = AUTH_BASIC;
  int followRedirects = REDIRECT_NEVER;
  String localFile = "";
  String password = "";
  String referer = "";
  /**
   * Counted in units of timeoutUnitMillis; 0 reaches the socket as 0 ms, which java.net treats as
   * no timeout for both connect and reads.
   */
  int timeout = 60;
  /**
   * 0 means no limit; otherwise it caps how many body bytes readBody keeps in transferredData, not
   * how many it reads, unless mode is 1 or the body goes to LocalFile.
   */
  long transferredDataLimit = 0;
  String url = "";
  String user = "";
  String contentType = "";
  String httpMethod = "";
  String otherHeaders = "";
  String attachedFile = "";
  /**
   * Null until set, and null means no in-memory body.
   */
  byte[] postData = null;
  int mode = 0;
  /**
   * Set true after every response that is read whole, including error statuses.
   */
  boolean connected = false;

  String userAgent = "HttpClient/1.1";
  boolean keepAlive = false;
  /**
   * Turned on through the TransferredRequest config setting; while true, writeRequest copies the
   * request head, and any in-memory body, into transferredRequest.
   */
  boolean keepRequest = false;
  /**
   * Bit mask read by protocolsFor; 0 keeps the socket's default protocols.
   */
  int enabledProtocols = 0;
  /**
   * Hops allowed per request; the count is compared after it is increased, so the default 20 lets
   * 20 redirects through and throws on the 21st.
   */
  int maxRedirects = 20;

  String statusLine = "";
  int statusCode = 0;
  /**
   * Vector lists, synchronized per call; parsedHeaders is cleared on each hop, while cookies
   * accumulate across requests on this object.
   */
  final List<HeaderCore> parsedHeaders = new Vector<HeaderCore>();
  final List<HTTPCookieCore> cookies = new Vector<HTTPCookieCore>();
  /**
   * Only the final hop's body remains here, because request() clears it before every exchange.
   */
  byte[] transferredData = new byte[0];
  String transferredRequest = "";
  String transferredHeaders = "";
  /**
   * sentHeaders always holds the last request head, whereas transferredRequest is updated only
   * while keepRequest is on.
   */
  String sentHeaders = "";
  /**
   * Parameters of the first Digest WWW-Authenticate header in a 401, taken as the text after the
   * word Digest; cleared per request and when a redirect changes server.
   */
  private String digestChallenge = null;
  /**
   * Digest nonce count; it is never reset, so it keeps rising across requests of this object, and
   * the first answer sends 00000001.
   */
  private int digestCount = 0;
  /** True while a redirect has left the host of the request's URL. */
  private boolean authAway = false;
  /** The NTLM or Negotiate challenge of the last 401, the answer the next request sends. */
  private String schemeChallenge = null;
  /**
   * Authorization value prepared by SchemeAuth.answer for the retry; authorizationFor hands it out
   * once and then clears it.
   */
  private String schemeAuth = null;
  private final SchemeAuth schemes = new SchemeAuth();
  /**
   * First listener failure of the running operation; request() clears it at its start and throws
   * it after the loop.
   */
  private String lastError = null;

  /**
   * The single open connection and its endpoint; exchange reuses it only when host, port and TLS
   * flag all match this record.
   */
  private Socket socket = null;
  private String connHost = null;
  private int connPort = -1;
  private boolean connSecure = false;
  private InputStream in = null;
  private OutputStream out = null;

  public HttpBase(Object eventObj, Object controlObj) {
    this.eventObj = eventObj;
    this.controlObj = controlObj;
  }

  // ----- looper, errors, dispose -----

  public boolean isLooperAware() {
    return true;
  }

  public void setHasLooper(boolean hasLooper) {
    this.hasLooper = hasLooper;
  }

  /** A listener failure handed back by the component: kept and reported when the operation ends. */
  public void reportError(StatusException e) {
    // Only the first failure is kept and a null is ignored; because request() clears lastError at
    // its start, a failure reported between operations is dropped.
    if (e != null && lastError == null)
      lastError = e.getMessage();
  }

  public void dispose() {
    // Closes the socket only; properties, cookies and results stay.
    closeConnection();
  }

  /** Gives other threads a turn while an operation waits. */
  public void doEvents() {
    Thread.yield();
  }

  // ----- properties -----

  public void setAccept(String accept) {
    // Setters store null as an empty string, so the request code can test length() without null
    // checks.
    this.accept = nullToEmpty(accept);
  }

  public void setAllowCompression(boolean allowCompression) {
    this.allowCompression = allowCompression;
  }

  public String getAuthorization() {
    return authorization;
  }

  public void setAuthorization(String authorization) {
    this.authorization = nullToEmpty(authorization);
  }

  public void setAuthScheme(int authScheme) {
    // Accepts 0 through 6; any other value throws code 242 and leaves the old scheme in place.
    if (authScheme < 0 || authScheme > 6)
      throw new StatusException(242, "Invalid value for AuthScheme.");
    this.authScheme = authScheme;
  }

  public void setFollowRedirects(int followRedirects) {
    if (followRedirects < 0 || followRedirects > 2)
      throw new StatusException(242, "Invalid value for FollowRedirects.");
    this.followRedirects = followRedirects;
  }

  public String getLocalFile() {
    return localFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = nullToEmpty(localFile);
  }

  public void setPassword(String password) {
    this.password = nullToEmpty(password);
  }

  public void setReferer(String referer) {
    this.referer = nullToEmpty(referer);
  }

  public void setTimeout(int timeout) {
    if (timeout < 0)
      throw new StatusException(242, "Invalid value for Timeout.");
    this.timeout = timeout;
  }

  public void setTransferredDataLimit(long limit) {
    if (limit < 0)
      throw new StatusException(242, "Invalid value for TransferredDataLimit.");
    this.transferredDataLimit = limit;
  }

  public void setURL(String url) {
    this.url = nullToEmpty(url);
  }

  /**
   * Same field as setURL.
   */
  public void setUrl(String url) {
    this.url = nullToEmpty(url);
  }

  public void setUser(String user) {
    this.user = nullToEmpty(user);
  }

  public void setAttachedFile(String attachedFile) {
    this.attachedFile = nullToEmpty(attachedFile);
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = nullToEmpty(contentType);
  }

  public String getHTTPMethod() {
    return httpMethod;
  }

  public void setHTTPMethod(String httpMethod) {
    this.httpMethod = nullToEmpty(httpMethod);
  }

  public String getOtherHeaders() {
    return otherHeaders;
  }

  public void setOtherHeaders(String otherHeaders) {
    this.otherHeaders = nullToEmpty(otherHeaders);
  }

  public void setPostData(byte[] postData) {
    // The array is kept by reference, so changes the caller makes to it before the request are
    // what gets sent.
    this.postData = postData;
  }

  /** 1 keeps every response body whole in memory, whatever TransferredDataLimit says. */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /** True once a request got its response, until setConnected(false). */
  public boolean isConnected() {
    return connected;
  }

  /** Setting false closes the connection kept open by KeepAlive. */
  public void setConnected(boolean connected) {
    // Closing first makes the next request open a fresh socket; passing true opens nothing and
    // only sets the flag.
    if (!connected)
      closeConnection();
    this.connected = connected;
  }

  /**
   * Returns the live list that every response refills, not a snapshot.
   */
  public List getParsedHeaders() {
    return parsedHeaders;
  }

  public List getCookies() {
    return cookies;
  }

  public String getStatusLine() {
    return statusLine;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public byte[] getTransferredData() {
    return transferredData;
  }

  /**
   * Same array as getTransferredData.
   */
  public byte[] getResponseBody() {
    return transferredData;
  }

  // ----- configuration -----

  public String config(String setting) {
    return config(new ConfigArg(setting));
  }

  protected String config(ConfigArg arg) throws StatusException {
    // Each setting either answers a get with its value as text or applies a set and returns empty;
    // TransferredData, TransferredHeaders, SentHeaders and StatusCode return their value whether
    // or not arg is a get.
    if (arg.is("KeepAlive")) {
      if (arg.isGet())
        return "" + keepAlive;
      keepAlive = arg.getBoolean();
    } else if (arg.is("UserAgent")) {
      if (arg.isGet())
        return userAgent;
      userAgent = arg.getString();
    } else if (arg.is("TransferredRequest")) {
      if (arg.isGet())
        return transferredRequest;
      // A set does not change the stored text; it switches recording on or off for later requests,
      // while a get returns the last recorded text.
      keepRequest = arg.getBoolean();
    } else if (arg.is("TransferredData")) {
      // ISO-8859-1 maps each byte to one char, so every body byte value survives in the text.
      return new String(transferredData, StandardCharsets.ISO_8859_1);
    } else if (arg.is("TransferredHeaders")) {
      return transferredHeaders;
    } else if (arg.is("SentHeaders")) {
      return sentHeaders;
    } else if (arg.is("SSLEnabledProtocols")) {
      if (arg.isGet())
        return "" + enabledProtocols;
      enabledProtocols = arg.getInt();
    } else if (arg.is("SSLPreferEnabledCipherSuites")) {
      // the platform's suites are always used, in its order
    } else if (arg.is("MaxRedirectAttempts")) {
      if (arg.isGet())
        return "" + maxRedirects;
      maxRedirects = arg.getInt();
    } else if (arg.is("StatusCode")) {
      return "" + statusCode;
    } else {
      // Any other name, whether get or set, throws code 800.
      throw new StatusException(800, "Unknown configuration setting: " + arg.getName());
    }
    return "";
  }

  /**
   * Any parse failure, a null argument included, yields 0; for example, " 404 " gives 404 and
   * "abc" gives 0.
   */
  protected static int toInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  // ----- operations -----

  public void get(String url) {
    // These helpers store url first, so the URL property keeps the last target.
    this.url = nullToEmpty(url);
    execute(METHOD_GET);
  }

  public void post(String url) {
    this.url = nullToEmpty(url);
    execute(METHOD_POST);
  }

  public void put(String url) {
    this.url = nullToEmpty(url);
    execute(METHOD_PUT);
  }

  public void delete(String url) {
    this.url = nullToEmpty(url);
    execute(METHOD_DELETE);
  }

  public void performRequest(int method) {
    execute(method);
  }

  /** Runs one request with the method given (METHOD_CUSTOM takes HTTPMethod). */
  void execute(int method) throws StatusException {
    String verb;
    // Any code outside 1 to 5 is handled like METHOD_CUSTOM, which falls back to GET when
    // HTTPMethod is empty.
    switch (method) {
    case METHOD_GET:
      verb = "GET";
      break;
    case METHOD_POST:
      verb = "POST";
      break;
    case METHOD_PUT:
      verb = "PUT";
      break;
    case METHOD_DELETE:
      verb = "DELETE";
      break;
    case METHOD_HEAD:
      verb = "HEAD";
      break;
    default:
      verb = httpMethod.length() > 0 ? httpMethod : "GET";
    }
    // A non-empty HTTPMethod overrides the verb for every method code; for example, post() with
    // HTTPMethod PATCH sends PATCH with PostData as its body.
    if (method != METHOD_CUSTOM && httpMethod.length() > 0)
      verb = httpMethod;
    byte[] body = null;
    // Only verbs other than GET, HEAD and DELETE carry PostData; when it is null for them,
    // exchange may take the body from AttachedFile.
    if (!verb.equals("GET") && !verb.equals("HEAD") && !verb.equals("DELETE")) {
      body = postData;
    }
    // execute passes no extra headers and uses ContentType as the body type; other callers of
    // request may pass their own.
    request(verb, url, body, null, contentType);
  }

  /** Clears the results and the request settings of the last operation. */
  protected void resetRequest() {
    // Cookies, the connection, credentials and the other session properties stay untouched.
    postData = null;
    attachedFile = "";
    httpMethod = "";
    contentType = "";
    otherHeaders = "";
    localFile = "";
    statusLine = "";
    statusCode = 0;
    parsedHeaders.clear();
    transferredData = new byte[0];
  }

  /**
   * Sends one request and reads its response, following redirects as FollowRedirects says and
   * answering a Digest challenge. A status of 300 or more, once redirects are done, throws a
   * StatusException with the status line; the body is still kept.
   */
  protected void request(String verb, String target, byte[] body, String extraHeaders, String bodyType) throws StatusException {
    // Records the calling thread, and clears any failure reported before this call so it is not
    // thrown by this request.
    ownerThread = Thread.currentThread();
    lastError = null;
    if (target == null || target.length() == 0)
      throw new StatusException(101, "No URL specified.");
    // An empty, relative or non-HTTP URL fails here with code 101, before any connection is made.
    URI uri = parseUri(target);
    // Authentication state starts fresh for each request: no Digest parameters, a new NTLM
    // handshake and no off-origin flag.
    digestChallenge = null;
    schemes.reset();
    authAway = false;
    URI origin = uri;
    // Counts the redirects followed so far.
    int redirects = 0;
    // Limits Digest and Negotiate to one authenticated retry per hop.
    boolean authRetried = false;
    while (true) {
      // Response fields are cleared on every hop, so after the loop they describe the final
      // response only.
      statusLine = "";
      statusCode = 0;
      parsedHeaders.clear();
      transferredData = new byte[0];
      transferredHeaders = "";
      // Cleared so that only a challenge from this hop's 401 can trigger a NTLM or Negotiate
      // answer.
      schemeChallenge = null;
      String location = exchange(verb, uri, body, extraHeaders, bodyType);
      // A first 401 carrying a Digest challenge is retried once; because digestChallenge is now
      // set, authorizationFor answers with Digest even when AuthScheme is Basic.
      if (statusCode == 401 && !authRetried && digestChallenge != null && user.length() > 0
          && (authScheme == AUTH_DIGEST || authScheme == AUTH_BASIC)) {
        authRetried = true;
        continue;
      }
      // NTLM takes two legs (its engine ends a failed handshake), Negotiate one
      if (statusCode == 401 && schemeChallenge != null && user.length() > 0 && (authScheme == AUTH_NTLM || !authRetried)
          && (schemeAuth = schemes.answer(authScheme, schemeChallenge, user, password, uri.getHost())) != null) {
        // Reached only after answer returned a value, now held in schemeAuth for the next pass;
        // for NTLM this repeats as long as the engine keeps answering, while for Negotiate
        // authRetried blocks a second round.
        authRetried = true;
        continue;
      }
      // Only a 3xx other than 304 with a Location header is a redirect; a 3xx without Location
      // falls through and is thrown as an error below.
      if (location != null && statusCode >= 300 && statusCode < 400 && statusCode != 304) {
        URI next;
        try {
          next = uri.resolve(location.trim());
        } catch (IllegalArgumentException e) {
          throw new StatusException(e, 151, "Invalid redirect location: " + location);
        }
        // The default decision comes from FollowRedirects; it travels as a one-element array, so
        // the redirect hook can overturn it either way.
        boolean[] accept = new boolean[] { followRedirects == REDIRECT_ALWAYS
            || (followRedirects == REDIRECT_SAME_SCHEME && eq(next.getScheme(), uri.getScheme())) };
        onRedirect(next.toString(), accept);
        if (accept[0]) {
          if (++redirects > maxRedirects)
            throw new StatusException(151, "Too many redirects.");
          // Checked after the hook, so a redirect to a scheme other than http or https fails even
          // when the hook accepted it.
          if (next.getScheme() == null || !(next.getScheme().equalsIgnoreCase("http") || next.getScheme().equalsIgnoreCase("https")))
            throw new StatusException(151, "Invalid redirect location: " + location);
          // A 303, and a 301 or 302 after POST, turn into a GET without a body; other codes such
          // as 307 keep the verb and the body.
          if (statusCode == 303 || ((statusCode == 301 || statusCode == 302) && verb.equals("POST"))) {
            verb = "GET";
            body = null;
          }
          // Digest parameters belong to one scheme, host and port; moving to another server drops
          // them, so that server has to challenge again.
          if (!sameServer(uri, next))
            digestChallenge = null;
          // Compared with the original host, not the previous one, so coming back to the origin
          // host enables the Authorization property and Basic credentials again.
          authAway = !eq(origin.getHost(), next.getHost());
          uri = next;
          // Each new hop may authenticate once more, starting a fresh NTLM handshake.
          authRetried = false;
          schemes.reset();
          continue;
        }
      }
      break;
    }
    // A listener failure takes precedence over the HTTP status and is thrown with code -1.
    if (lastError != null) {
      String m = lastError;
      lastError = null;
      throw new StatusException(-1, m);
    }
    if (statusCode >= 300) {
      // Keeps the text after the first space; for example, "HTTP/1.1 404 Not Found" gives "404 Not
      // Found", and without a status line the code alone, "404", is used.
      String desc = statusLine.length() > 0 ? statusLine : "" + statusCode;
      throw new StatusException(statusCode, "HTTP protocol error. " + desc.substring(desc.indexOf(' ') + 1));
    }
  }

  private static boolean sameServer(URI a, URI b) {
    return eq(a.getScheme(), b.getScheme()) && eq(a.getHost(), b.getHost()) && a.getPort() == b.getPort();
  }

  private static boolean eq(String a, String b) {
    // Case-insensitive, and two nulls count as equal.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  static URI parseUri(String target) throws StatusException {
    try {
      // Spaces are encoded first, so a URL typed with spaces still parses; other illegal
      // characters still fail with code 101.
      URI uri = new URI(target.replace(" ", "%20"));
      // Both scheme and host are required, so a relative URL or a form such as http:foo is
      // refused.
      if (uri.getScheme() == null || uri.getHost() == null)
        throw new StatusException(101, "Invalid URL: " + target);
      String s = uri.getScheme().toLowerCase(Locale.US);
      if (!s.equals("http") && !s.equals("https"))
        throw new StatusException(101, "Unsupported URL scheme: " + target);
      return uri;
    } catch (URISyntaxException e) {
      throw new StatusException(e, 101, "Invalid URL: " + target);
    }
  }

  /** One request/response on the connection; returns the Location header, if any. */
  private String exchange(String verb, URI uri, byte[] body, String extraHeaders, String bodyType) throws StatusException {
    boolean secure = uri.getScheme().equalsIgnoreCase("https");
    String host = uri.getHost();
    int port = uri.getPort() > 0 ? uri.getPort() : (secure ? 443 : 80);
    String path = uri.getRawPath();
    if (path == null || path.length() == 0)
      path = "/";
    if (uri.getRawQuery() != null)
      path += "?" + uri.getRawQuery();

    long bodyLength = 0;
    File bodyFile = null;
    // AttachedFile is used only when no in-memory body was passed and the verb is not GET or HEAD;
    // its length is read here for Content-Length, and writeRequest streams the file later.
    if (attachedFile.length() > 0 && body == null && !verb.equals("GET") && !verb.equals("HEAD")) {
      bodyFile = new File(attachedFile);
      if (!bodyFile.isFile())
        throw new StatusException(102, "Cannot open AttachedFile: " + attachedFile);
      bodyLength = bodyFile.length();
    } else if (body != null) {
      bodyLength = body.length;
    }

    StringBuilder req = new StringBuilder();
    req.append(verb).append(' ').append(path).append(" HTTP/1.1\r\n");
    req.append("Host: ").append(host);
    // The port appears in Host only when the URL named it explicitly.
    if (uri.getPort() > 0)
      req.append(':').append(port);
    req.append("\r\n");
    if (userAgent.length() > 0)
      req.append("User-Agent: ").append(userAgent).append("\r\n");
    req.append("Accept: ").append(accept.length() > 0 ? accept : "*/*").append("\r\n");
    if (referer.length() > 0)
      req.append("Referer: ").append(referer).append("\r\n");
    if (allowCompression)
      req.append("Accept-Encoding: gzip, deflate\r\n");
    // Computed on every hop, so a Digest answer hashes this hop's path and authAway is honoured.
    String auth = authorizationFor(verb, path);
    if (auth != null)
      req.append("Authorization: ").append(auth).append("\r\n");
    // Cookies are matched against the path without its query.
    String cookieHeader = cookieHeaderFor(host, uri.getRawPath() == null ? "/" : uri.getRawPath(), secure);
    if (cookieHeader != null)
      req.append("Cookie: ").append(cookieHeader).append("\r\n");
    // Content-Length is sent whenever there is a body, and for POST and PUT even without one, in
    // which case it is 0.
    if (bodyFile != null || body != null || verb.equals("POST") || verb.equals("PUT")) {
      String type = bodyType != null && bodyType.length() > 0 ? bodyType
          : (verb.equals("POST") ? "application/x-www-form-urlencoded" : null);
      // A Content-Type in OtherHeaders or in the extra headers replaces the generated one.
      if (type != null && !hasHeader(otherHeaders, "Content-Type") && !hasHeader(extraHeaders, "Content-Type"))
        req.append("Content-Type: ").append(type).append("\r\n");
      req.append("Content-Length: ").append(bodyLength).append("\r\n");
    }
    // Connection may also come from OtherHeaders; otherwise it follows keepConnection.
    if (!hasHeader(otherHeaders, "Connection"))
      req.append("Connection: ").append(keepConnection() ? "keep-alive" : "close").append("\r\n");
    // Extra headers and then OtherHeaders are appended after the generated ones; apart from
    // Content-Type and Connection, a repeated name such as Accept is sent twice rather than
    // replaced.
    appendHeaders(req, extraHeaders);
    appendHeaders(req, otherHeaders);
    req.append("\r\n");

    // A reused connection that fails before any status line arrives is retried once on a new
    // socket, because the server may have closed an idle keep-alive connection; a fresh
    // connection's failure is thrown at once.
    int attempts = 0;
    while (true) {
      // Reuse needs an open socket, keep-alive (or NTLM), and the same host, port and TLS flag.
      boolean reused = socket != null && keepConnection() && eq(host, connHost) && port == connPort && secure == connSecure;
      if (!reused) {
        closeConnection();
        connect(host, port, secure);
      }
      try {
        writeRequest(req.toString(), body, bodyFile, bodyLength);
        String location = readResponse(verb, secure);
        // Reached only after the whole response was read.
        connected = true;
        return location;
      } catch (IOException e) {
        closeConnection();
        if (reused && attempts++ == 0 && statusLine.length() == 0)
          continue;
        // A read or write timeout becomes code 301; any other I/O failure becomes 303.
        if (e instanceof java.net.SocketTimeoutException)
          throw new StatusException(e, 301, "Timeout.");
        throw new StatusException(e, 303, "Connection error: " + e.getMessage());
      }
    }
  }

  /** NTLM authenticates the connection: it stays open whatever KeepAlive says. */
  private boolean keepConnection() {
    return keepAlive || authScheme == AUTH_NTLM;
  }

  /**
   * Lines split on CRLF or LF and names compare case-insensitively; null headers give false.
   */
  private static boolean hasHeader(String headers, String name) {
    if (headers == null)
      return false;
    for (String line : headers.split("\r?\n")) {
      int c = line.indexOf(':');
      if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name))
        return true;
    }
    return false;
  }

  private static void appendHeaders(StringBuilder req, String headers) {
    if (headers == null)
      return;
    // Each line is trimmed and blank lines are skipped, so a stray empty line cannot end the
    // header block early.
    for (String line : headers.split("\r?\n")) {
      if (line.trim().length() > 0)
        req.append(line.trim()).append("\r\n");
    }
  }

  private void writeRequest(String head, byte[] body, File bodyFile, long bodyLength) throws IOException {
    // ISO-8859-1 encodes one byte per char; characters above 255 become '?'.
    byte[] headBytes = head.getBytes(StandardCharsets.ISO_8859_1);
    // Recorded before writing, so it holds the head even when the write fails.
    sentHeaders = head;
    if (keepRequest)
      transferredRequest = head;
    out.write(headBytes);
    // Transfer events fire only for a non-empty body; direction 0 marks the request body, and 1 in
    // readBody the response body.
    if (bodyLength > 0) {
      onStartTransfer(0);
      long sent = 0;
      if (bodyFile != null) {
        InputStream fin = new FileInputStream(bodyFile);
        try {
          byte[] buf = new byte[16384];
          int n;
          // The file is streamed in 16 KB pieces with a progress event after each, and no data
          // bytes are passed to the hook.
          while ((n = fin.read(buf)) > 0) {
            out.write(buf, 0, n);
            sent += n;
            onTransfer(0, sent, percent(sent, bodyLength), null);
          }
        } finally {
          fin.close();
        }
      } else {
        // An in-memory body is written in one call and reported as a single transfer at 100% that
        // carries the whole body.
        out.write(body);
        sent = body.length;
        onTransfer(0, sent, 100, body);
        if (keepRequest)
          transferredRequest += new String(body, StandardCharsets.ISO_8859_1);
      }
      onEndTransfer(0);
    }
    out.flush();
  }

  /**
   * Unknown or zero totals give 0, and 8192 of 16384 gives 50; a chunked body keeps contentLength
   * at -1, so its progress stays 0.
   */
  private static int percent(long done, long total) {
    return total <= 0 ? 0 : (int) (done * 100 / total);
  }

  private String readResponse(String verb, boolean secure) throws IOException, StatusException {
    // Blank lines before the status line are skipped; end of stream here raises an IOException,
    // which lets exchange retry a stale reused connection.
    String line = readLine();
    while (line != null && line.length() == 0)
      line = readLine();
    if (line == null)
      throw new IOException("Connection closed by the server before a response.");
    statusLine = line;
    // Split into at most three parts so the reason phrase keeps its spaces; statusCode is 0 when
    // the code is not a number.
    String[] parts = line.split(" ", 3);
    if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
      throw new StatusException(151, "HTTP protocol error. Bad status line: " + line);
    statusCode = toInt(parts[1]);
    String reason = parts.length > 2 ? parts[2] : "";
    // The hook gets the version without its HTTP/ prefix, for example 1.1.
    onStatus(parts[0].substring(5), statusCode, reason);

    String location = null;
    long contentLength = -1;
    boolean chunked = false;
    // The connection closes after the response unless it is kept alive, and always for an HTTP/1.0
    // reply or a Connection: close header.
    boolean close = !keepConnection() || parts[0].equals("HTTP/1.0");
    String encoding = null;
    StringBuilder raw = new StringBuilder();
    String header;
    // Headers end at the first empty line or at end of stream; a line without a colon stays in the
    // raw text but is not parsed.
    while ((header = readLine()) != null && header.length() > 0) {
      raw.append(header).append("\r\n");
      int c = header.indexOf(':');
      if (c <= 0)
        continue;
      String field = header.substring(0, c).trim();
      String value = header.substring(c + 1).trim();
      parsedHeaders.add(new HeaderCore(field, value));
      onHeader(field, value);
      String lf = field.toLowerCase(Locale.US);
      // Repeated Location or Content-Length headers keep the last value, and Set-Cookie is stored
      // as soon as it is read, even on error and redirect responses. Only the first Digest
      // challenge is kept, since digestChallenge must still be null; a NTLM or Negotiate challenge
      // is taken only when it matches AuthScheme, and a later one replaces the earlier.
      if (lf.equals("location"))
        location = value;
      else if (lf.equals("content-length"))
        contentLength = Long.parseLong(value.trim());
      else if (lf.equals("transfer-encoding") && value.toLowerCase(Locale.US).contains("chunked"))
        chunked = true;
      else if (lf.equals("connection") && value.equalsIgnoreCase("close"))
        close = true;
      else if (lf.equals("content-encoding"))
        encoding = value.toLowerCase(Locale.US);
      else if (lf.equals("set-cookie"))
        storeCookie(value, secure);
      else if (lf.equals("www-authenticate") && value.regionMatches(true, 0, "Digest", 0, 6)
          && statusCode == 401 && digestChallenge == null)
        digestChallenge = value.substring(6).trim();
      else if (lf.equals("www-authenticate") && statusCode == 401 && SchemeAuth.matches(authScheme, value))
        schemeChallenge = value;
    }
    // The raw header block, without the status line.
    transferredHeaders = raw.toString();

    // HEAD, 204, 304 and 1xx responses carry no body; a 1xx such as 100 Continue is followed by
    // the real response, which the recursive call reads with the same settings.
    boolean noBody = verb.equals("HEAD") || statusCode == 204 || statusCode == 304 || (statusCode >= 100 && statusCode < 200);
    if (noBody) {
      if (statusCode >= 100 && statusCode < 200)
        return readResponse(verb, secure);
      if (close)
        closeConnection();
      return location;
    }
    // Chunked takes precedence over Content-Length; with neither, the body runs until the server
    // closes, so the connection cannot be reused.
    InputStream bodyIn = chunked ? new ChunkedInput() : new LimitedInput(contentLength);
    if (!chunked && contentLength < 0)
      close = true;
    // gzip is chosen when both names appear; decoding wraps the framing stream, so Content-Length
    // counts encoded bytes while transferredData receives decoded ones.
    if (encoding != null && (encoding.contains("gzip") || encoding.contains("deflate"))) {
      bodyIn = encoding.contains("gzip") ? new GZIPInputStream(bodyIn) : new InflaterInputStream(bodyIn);
    }
    // Only 2xx bodies go to LocalFile; error and redirect bodies stay in memory, so an error
    // response does not overwrite the file.
    boolean toFile = localFile.length() > 0 && statusCode >= 200 && statusCode < 300;
    readBody(bodyIn, contentLength, toFile);
    if (close)
      closeConnection();
    return location;
  }

  private void readBody(InputStream bodyIn, long contentLength, boolean toFile) throws IOException {
    // Bytes go either to the file or to memory, never both, so after a file download
    // transferredData is empty.
    OutputStream fileOut = null;
    ByteArrayOutputStream mem = new ByteArrayOutputStream();
    long total = 0;
    onStartTransfer(1);
    try {
      if (toFile) {
        File f = new File(localFile);
        // Missing parent directories are created first.
        if (f.getParentFile() != null)
          f.getParentFile().mkdirs();
        fileOut = new FileOutputStream(f);
      }
      byte[] buf = new byte[16384];
      int n;
      while ((n = bodyIn.read(buf)) > 0) {
        total += n;
        // Each hook call gets its own array rather than the reused buffer.
        byte[] chunk = new byte[n];
        System.arraycopy(buf, 0, chunk, 0, n);
        if (fileOut != null) {
          fileOut.write(buf, 0, n);
        } else if (mode == 1 || transferredDataLimit == 0 || mem.size() < transferredDataLimit) {
          // Keeps only what fits under the limit; for example, limit 10000 with 8000 kept and
          // 16384 read keeps 2000, and later reads keep nothing but are still read and reported.
          int keep = n;
          if (mode != 1 && transferredDataLimit > 0)
            keep = (int) Math.min(n, transferredDataLimit - mem.size());
          mem.write(buf, 0, keep);
        }
        onTransfer(1, total, percent(total, contentLength), chunk);
      }
    } finally {
      // The file is closed even when reading fails, leaving whatever was written.
      if (fileOut != null)
        fileOut.close();
    }
    transferredData = mem.toByteArray();
    onEndTransfer(1);
  }

  // ----- authentication -----

  private String authorizationFor(String verb, String path) {
    // An explicit Authorization property takes precedence over every scheme, but is withheld while
    // a redirect has left the original host.
    if (authorization.length() > 0)
      return authAway ? null : authorization;
    if (user.length() == 0 || authScheme == AUTH_NONE)
      return null;
    // A prepared NTLM or Negotiate answer is sent exactly once.
    if (schemeAuth != null) {
      String a = schemeAuth;
      schemeAuth = null;
      return a;
    }
    // Once a Digest challenge is known, Digest is answered under AuthScheme Basic as well.
    if (digestChallenge != null && (authScheme == AUTH_DIGEST || authScheme == AUTH_BASIC))
      return digestResponse(verb, path);
    // Basic is sent without a challenge, encoding user:password as UTF-8 but never to a host
    // reached by redirect; for example, user a and password b give Basic YTpi.
    if (authScheme == AUTH_BASIC && !authAway)
      return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    return null;
  }

  /**
   * Finds name=value at the start or after a comma, ignoring case, and strips the quotes from
   * quoted values; for example, realm="x y", nonce=abc gives x y for realm and abc for nonce, and
   * null when the name is absent.
   */
  private static String param(String challenge, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern
        .compile("(?i)(?:^|,)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^,\\s]*)").matcher(challenge);
    if (!m.find())
      return null;
    return m.group(2) != null ? m.group(2) : m.group(1);
  }

  private String digestResponse(String verb, String path) {
    // Missing realm or nonce become empty strings, while missing opaque, qop and algorithm stay
    // null and leave their fields out of the answer.
    String realm = nullToEmpty(param(digestChallenge, "realm"));
    String nonce = nullToEmpty(param(digestChallenge, "nonce"));
    String opaque = param(digestChallenge, "opaque");
    String qop = param(digestChallenge, "qop");
    String algorithm = param(digestChallenge, "algorithm");
    boolean sess = algorithm != null && algorithm.equalsIgnoreCase("MD5-sess");
    // 8 random bytes give a 16-character hex client nonce, new for every answer.
    String cnonce = hex(random(8));
    // Incremented before use and formatted as 8 hex digits; the first answer sends 00000001.
    String nc = String.format("%08x", ++digestCount);
    // HA1 hashes user:realm:password and, for MD5-sess, is hashed again with nonce and cnonce; HA2
    // hashes verb:path.
    String ha1 = md5(user + ":" + realm + ":" + password);
    if (sess)
      ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
    String ha2 = md5(verb + ":" + path);
    // Any qop value containing auth selects the form MD5(HA1:nonce:nc:cnonce:auth:HA2); otherwise
    // the response is MD5(HA1:nonce:HA2).
    boolean useQop = qop != null && qop.toLowerCase(Locale.US).contains("auth");
    String response = useQop ? md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
        : md5(ha1 + ":" + nonce + ":" + ha2);
    StringBuilder sb = new StringBuilder("Digest ");
    // uri carries the same path, with its query, that HA2 hashed.
    sb.append("username=\"").append(user).append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
        .append("\", uri=\"").append(path).append("\", response=\"").append(response).append('"');
    if (algorithm != null)
      sb.append(", algorithm=").append(algorithm);
    if (opaque != null)
      sb.append(", opaque=\"").append(opaque).append('"');
    if (useQop)
      sb.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
    return sb.toString();
  }

  private static byte[] random(int n) {
    byte[] b = new byte[n];
    // A new SecureRandom on every call.
    new SecureRandom().nextBytes(b);
    return b;
  }

  private static String md5(String s) {
    try {
      // Hashes the ISO-8859-1 bytes and returns 32 lowercase hex characters.
      return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1)));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new StatusException(e, -1, e.getMessage());
    }
  }

  private static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    // Masking with 0xff keeps negative bytes at two digits; for example, -1 gives ff rather than
    // ffffffff.
    for (byte x : b)
      sb.append(String.format("%02x", x & 0xff));
    return sb.toString();
  }

  /**
   * NTLM and Negotiate for the HTTP engines (this one and ObnoLin.WebDavClientBase): the answer to
   * each challenge of one request's handshake. NTLM's Type 1 and Type 3 messages come from
   * httpclient's NTLM engine (the handshake needs one connection); Negotiate's token is SPNEGO for
   * HTTP@host with a Kerberos ticket got through JAAS for the user and password.
   */
  public static final class SchemeAuth {
    /**
     * The NTLM engine of the handshake in progress, holding state from Type 1 to Type 3; request()
     * resets it at the start and on every redirect hop.
     */
    private NTLMScheme ntlm = null;
    /** The Kerberos login of kerberosUser (user:password), kept while its tickets serve. */
    private Subject kerberos = null;
    /**
     * The user:password pair the cached Subject was logged in with.
     */
    private String kerberosUser = null;

    /** Whether a WWW-Authenticate value is a challenge of the AuthScheme (4 NTLM, 5 Negotiate). */
    public static boolean matches(int scheme, String value) {
      // Prefix match ignoring case, so "NTLM" alone and "NTLM <token>" both count.
      return (scheme == AUTH_NTLM && value.regionMatches(true, 0, "NTLM", 0, 4))
          || (scheme == AUTH_NEGOTIATE && value.regionMatches(true, 0, "Negotiate", 0, 9));
    }

    /** A new request: a new NTLM handshake. */
    public void reset() {
      ntlm = null;
    }

    /**
     * The Authorization value for a challenge: NTLM's Type 1, then Type 3 for the server's Type 2;
     * Negotiate's token. Null when there is none to give (a failed handshake, a refused login).
     */
    public String answer(int scheme, String challenge, final String user, final String password, final String host) {
      try {
        if (scheme == AUTH_NTLM) {
          // The engine parses each challenge: a bare NTLM header starts the handshake and a Type 2
          // token continues it.
          if (ntlm == null)
            ntlm = new NTLMScheme();
          ntlm.processChallenge(new BasicHeader("WWW-Authenticate", challenge));
          // Complete once Type 3 has been produced or the engine failed, so a further challenge
          // gets null and request() stops retrying.
          if (ntlm.isComplete())
            return null;
          return ntlm.authenticate(new NTCredentials(user, password, null, null), null).getValue();
        }
        // A new JAAS login runs only when nothing is cached or the user or password differs from
        // the cached pair.
        if (kerberos == null || !(user + ":" + password).equals(kerberosUser)) {
          // An in-code Configuration gives every login name the Kerberos login module as REQUIRED
          // with no options, so no JAAS file is read.
          Configuration krb5 = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
              return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                  AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>()) };
            }
          };
          // The callback handler answers the module's prompts with the given user and password.
          LoginContext login = new LoginContext("", null, callbacks -> {
            for (Callback c : callbacks)
              if (c instanceof NameCallback)
                ((NameCallback) c).setName(user);
              else if (c instanceof PasswordCallback)
                ((PasswordCallback) c).setPassword(password.toCharArray());
          }, krb5);
          login.login();
          kerberos = login.getSubject();
          kerberosUser = user + ":" + password;
        }
        // Runs as the logged-in Subject; initSecContext on empty input yields only the first
        // token, and no server reply is fed back.
        byte[] token = Subject.doAs(kerberos, (PrivilegedExceptionAction<byte[]>) () -> {
          GSSManager gss = GSSManager.getInstance();
          GSSContext ctx = gss.createContext(gss.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE),
              new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
          return ctx.initSecContext(new byte[0], 0, 0);
        });
        return "Negotiate " + Base64.getEncoder().encodeToString(token);
      } catch (Exception e) {
        // Any failure drops the cached login, so the next attempt logs in again, and null ends the
        // retries.
        kerberos = null;
        return null;
      }
    }
  }

  // ----- cookies -----

  private void storeCookie(String header, boolean secureConn) {
    // The first ;-part must be name=value with a non-empty name, or the header is dropped;
    // attributes other than Expires, Domain, Path and Secure are ignored. For example, "a=1;
    // Path=/; Secure" gives name a, value 1, path / and secure true.
    String[] parts = header.split(";");
    int eqi = parts[0].indexOf('=');
    if (eqi <= 0)
      return;
    String name = parts[0].substring(0, eqi).trim();
    String value = parts[0].substring(eqi + 1).trim();
    String expires = "", domain = "", path = "";
    boolean secure = false;
    for (int i = 1; i < parts.length; i++) {
      String p = parts[i].trim();
      int e = p.indexOf('=');
      String k = (e < 0 ? p : p.substring(0, e)).trim().toLowerCase(Locale.US);
      String v = e < 0 ? "" : p.substring(e + 1).trim();
      if (k.equals("expires"))
        expires = v;
      else if (k.equals("domain"))
        domain = v;
      else if (k.equals("path"))
        path = v;
      else if (k.equals("secure"))
        secure = true;
    }
    // Without a Domain attribute the cookie is bound to the host connected at the time.
    if (domain.length() == 0)
      domain = nullToEmpty(connHost);
    // A stored cookie with the same name, domain and path is replaced; walking backward keeps the
    // indexes valid while removing.
    for (int i = cookies.size() - 1; i >= 0; i--) {
      HTTPCookieCore c = cookies.get(i);
      if (c.name.equals(name) && c.domain.equals(domain) && c.path.equals(path))
        cookies.remove(i);
    }
    cookies.add(new HTTPCookieCore(name, value, expires, domain, path, secure));
    onSetCookie(name, value, expires, domain, path, secure);
  }

  private String cookieHeaderFor(String host, String path, boolean secure) {
    StringBuilder sb = new StringBuilder();
    for (HTTPCookieCore c : cookies) {
      if (c.secure && !secure)
        continue;
      if (c.domain.length() > 0) {
        String d = c.domain.startsWith(".") ? c.domain.substring(1) : c.domain;
        if (!host.equalsIgnoreCase(d) && !host.toLowerCase(Locale.US).endsWith("." + d.toLowerCase(Locale.US)))
          continue;
      }
      if (c.path.length() > 0 && !path.startsWith(c.path))
        continue;
      if (sb.length() > 0)
        sb.append("; ");
      sb.append(c.name).append('=').append(c.value);
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  // ----- connection -----

  private void connect(String host, int port, boolean secure) throws StatusException {
    // Fired before every new socket, including the retry after a stale reused connection.
    onConnectionStatus("ConnectionStatus", 0, "Connecting to " + host + ":" + port, "");
    Socket s = null;
    try {
      s = new Socket();
      // The same limit covers connect and each later read; for example, 60 with the default unit
      // gives 60000 ms.
      s.connect(new InetSocketAddress(host, port), timeout * timeoutUnitMillis);
      s.setSoTimeout(timeout * timeoutUnitMillis);
      if (secure)
        s = startTls(s, host, port);
    } catch (StatusException e) {
      closeQuietly(s);
      // StatusExceptions from startTls reach the error hook before they are rethrown.
      onError(e.getCode(), e.getMessage());
      throw e;
    } catch (java.net.SocketTimeoutException e) {
      closeQuietly(s);
      throw new StatusException(e, 301, "Timeout.");
    } catch (IOException e) {
      closeQuietly(s);
      String msg = "Cannot connect to " + host + ":" + port + ": " + e.getMessage();
      // A plain connect failure is reported through the connected hook with code 303.
      onConnected(303, msg);
      throw new StatusException(e, 303, msg);
    }
    try {
      socket = s;
      in = new BufferedInputStream(s.getInputStream());
      out = s.getOutputStream();
    } catch (IOException e) {
      closeQuietly(s);
      throw new StatusException(e, 303, e.getMessage());
    }
    // Recorded for the reuse check in exchange.
    connHost = host;
    connPort = port;
    connSecure = secure;
    onConnected(0, "OK");
  }

  private static void closeQuietly(Socket s) {
    try {
      if (s != null)
        s.close();
    } catch (IOException e) {
      // already closed
    }
  }

  /**
   * Wraps the socket in TLS. The server's chain is checked against the platform's trust store;
   * the SSLServerAuthentication hook sees the outcome and may accept a certificate that failed.
   */
  private Socket startTls(Socket plain, final String host, int port) throws IOException, StatusException {
    // One-element arrays let the anonymous trust manager hand its verdict to the catch blocks
    // below.
    final String[] status = new String[] { "OK" };
    final boolean[] accepted = new boolean[] { false };
    X509TrustManager tm = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not checked here.");
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The platform check runs first, and the host name is checked only when it passes, so a
        // chain failure's message is the one reported; the hook may then flip accept either way.
        String st = "OK";
        try {
          defaultTrustManager().checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
          st = e.getMessage() == null ? "Certificate not trusted." : e.getMessage();
        }
        X509Certificate leaf = chain[0];
        if (st.equals("OK") && !hostMatches(leaf, host))
          st = "Certificate name does not match the host name " + host + ".";
        boolean[] accept = new boolean[] { st.equals("OK") };
        byte[] encoded;
        try {
          encoded = leaf.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
          // An encoding failure passes an empty array to the hook rather than aborting.
          encoded = new byte[0];
        }
        onSSLServerAuthentication(encoded, leaf.getSubjectX500Principal().getName(),
            leaf.getIssuerX500Principal().getName(), st, accept);
        status[0] = st;
        accepted[0] = accept[0];
        // A refusal makes the handshake throw an SSLException, which the catch below turns into
        // code 271.
        if (!accept[0])
          throw new CertificateException(st);
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    try {
      SSLContext ctx = SSLContext.getInstance("TLS");
      // No key managers, so no client certificate is offered; a null random source selects the
      // default.
      ctx.init(null, new TrustManager[] { tm }, null);
      // Layered over the already connected socket; autoClose true makes closing the TLS socket
      // close the plain one too.
      SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(plain, host, port, true);
      // A null result leaves the socket's default protocol list unchanged.
      String[] protocols = protocolsFor(enabledProtocols, ssl.getSupportedProtocols());
      if (protocols != null)
        ssl.setEnabledProtocols(protocols);
      onSSLStatus("Starting TLS handshake with " + host + ".");
      ssl.startHandshake();
      SSLSession session = ssl.getSession();
      onSSLStatus("TLS negotiated: " + session.getProtocol() + ", " + session.getCipherSuite() + ".");
      return ssl;
    } catch (java.security.GeneralSecurityException e) {
      throw new StatusException(e, 270, "TLS setup failed: " + e.getMessage());
    } catch (javax.net.ssl.SSLException e) {
      // Code 271 carries the certificate check's own message when the hook did not accept; other
      // handshake failures give 272.
      if (!accepted[0] && !status[0].equals("OK"))
        throw new StatusException(e, 271, "Server certificate rejected: " + status[0]);
      throw new StatusException(e, 272, "TLS handshake failed: " + e.getMessage());
    }
  }

  private static X509TrustManager defaultTrustManager() throws CertificateException {
    try {
      // Built anew on every check from the default algorithm, and init with null loads the default
      // key store; the first X509 manager found is used.
      TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      f.init((KeyStore) null);
      for (TrustManager t : f.getTrustManagers())
        if (t instanceof X509TrustManager)
          return (X509TrustManager) t;
    } catch (java.security.GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("No trust manager.");
  }

  static boolean hostMatches(X509Certificate cert, String host) {
    try {
      // Names are collected from subject alternative names of the two accepted type tags; only
      // when none exist is the subject's CN used.
      java.util.Collection<List<?>> alts = cert.getSubjectAlternativeNames();
      List<String> names = new ArrayList<String>();
      if (alts != null)
        for (List<?> alt : alts)
          if (alt.size() > 1 && (((Integer) alt.get(0)) == 2 || ((Integer) alt.get(0)) == 7))
            names.add(String.valueOf(alt.get(1)));
      if (names.isEmpty()) {
        String dn = cert.getSubjectX500Principal().getName();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("CN=([^,]+)").matcher(dn);
        if (m.find())
          names.add(m.group(1));
      }
      for (String n : names) {
        if (n.equalsIgnoreCase(host))
          return true;
        if (n.startsWith("*.") && host.indexOf('.') > 0
            && host.substring(host.indexOf('.')).equalsIgnoreCase(n.substring(1)))
          return true;
      }
    } catch (java.security.cert.CertificateParsingException e) {
      return false;
    }
    return false;
  }

  /** Maps the SSLEnabledProtocols bit mask onto the protocol names the socket supports. */
  static String[] protocolsFor(int mask, String[] supported) {
    // Each protocol owns two bits and either bit enables it, so 0x800 or 0xC00 gives TLSv1.2 and
    // 0x3C00 gives TLSv1.2 and TLSv1.3. The result keeps the socket's order, and no match returns
    // null.
    if (mask == 0)
      return null;
    List<String> wanted = new ArrayList<String>();
    if ((mask & 0x30) != 0)
      wanted.add("SSLv3");
    if ((mask & 0xC0) != 0)
      wanted.add("TLSv1");
    if ((mask & 0x300) != 0)
      wanted.add("TLSv1.1");
    if ((mask & 0xC00) != 0)
      wanted.add("TLSv1.2");
    if ((mask & 0x3000) != 0)
      wanted.add("TLSv1.3");
    List<String> result = new ArrayList<String>();
    for (String s : supported)
      if (wanted.contains(s))
        result.add(s);
    return result.isEmpty() ? null : result.toArray(new String[0]);
  }

  private void closeConnection() {
    // Does nothing, and fires no event, when no socket is open; clearing socket and connHost makes
    // the next reuse check fail.
    if (socket != null) {
      closeQuietly(socket);
      socket = null;
      in = null;
      out = null;
      connHost = null;
      onDisconnected(0, "Disconnected.");
    }
  }

  private String readLine() throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    // Reads one byte at a time up to LF, so it never consumes body bytes that follow; every CR is
    // dropped. It returns null only at end of stream with nothing read, so a last line without LF
    // is still returned.
    while ((c = in.read()) >= 0) {
      if (c == '\n')
        break;
      if (c != '\r')
        line.write(c);
    }
    if (c < 0 && line.size() == 0)
      return null;
    return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
  }

  /** The body of a response with Content-Length (or up to the close when there is none). */
  private class LimitedInput extends InputStream {
    /**
     * -1 (no Content-Length) reads until the server closes, 0 ends at once, and a positive count
     * runs down to 0.
     */
    private long left;

    LimitedInput(long length) {
      left = length;
    }

    public int read() throws IOException {
      byte[] b = new byte[1];
      return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (left == 0)
        return -1;
      if (left > 0)
        len = (int) Math.min(len, left);
      int n = in.read(b, off, len);
      // An early close is an error only when the length was known; without a length it is the
      // normal end of the body.
      if (n < 0) {
        if (left > 0)
          throw new IOException("Connection closed before the whole body arrived.");
        left = 0;
        return -1;
      }
      if (left > 0)
        left -= n;
      return n;
    }
  }

  /** The body of a chunked response. */
  private class ChunkedInput extends InputStream {
    /**
     * Bytes still unread in the current chunk; 0 means a size line comes next.
     */
    private long chunkLeft = 0;
    private boolean done = false;

    public int read() throws IOException {
      byte[] b = new byte[1];
      return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (done)
        return -1;
      if (chunkLeft == 0) {
        String size = readLine();
        if (size == null)
          throw new IOException("Connection closed inside a chunked body.");
        int semi = size.indexOf(';');
        // The size line is hex, and extensions after ';' are ignored; for example, 1a;x=y gives
        // 26.
        chunkLeft = Long.parseLong((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
        // Size 0 marks the last chunk: trailer lines are skipped up to the empty line, and the
        // stream reports end from then on.
        if (chunkLeft == 0) {
          String trailer;
          while ((trailer = readLine()) != null && trailer.length() > 0)
            ;
          done = true;
          return -1;
        }
      }
      // Reads at most the rest of the chunk, so the CRLF after it is not taken as data.
      int n = in.read(b, off, (int) Math.min(len, chunkLeft));
      if (n < 0)
        throw new IOException("Connection closed inside a chunked body.");
      chunkLeft -= n;
      // Consumes the CRLF that ends each chunk's data.
      if (chunkLeft == 0)
        readLine();
      return n;
    }
  }

  static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  // ----- event hooks, handed on to the sink -----

  public void onConnected(int statusCode, String description) {
    // Without a sink every hook does nothing; the hooks are public and not final, so a subclass
    // may override any of them.
    if (sink != null)
      sink.fireConnected(statusCode, description);
  }

  public void onConnectionStatus(String connectionEvent, int statusCode, String description, String source) {
    // The source argument is not passed on to the sink.
    if (sink != null)
      sink.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void onDisconnected(int statusCode, String description) {
    if (sink != null)
      sink.fireDisconnected(statusCode, description);
  }

  public void onEndTransfer(int direction) {
    // The transfer hooks, and onStatus, reach only a sink that also implements TransferEvents or
    // StatusEvents.
    if (sink instanceof TransferEvents)
      ((TransferEvents) sink).fireEndTransfer(direction);
  }

  public void onError(int errorCode, String description) {
    if (sink != null)
      sink.fireError(errorCode, description);
  }

  public void onHeader(String field, String value) {
    if (sink != null)
      sink.fireHeader(field, value);
  }

  public void onRedirect(String location, boolean[] accept) {
    // The sink may change accept[0]; request() reads it after this returns.
    if (sink != null)
      sink.fireRedirect(location, accept);
  }

  public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (sink != null)
      sink.fireSetCookie(name, value, expires, domain, path, secure);
  }

  public void onSSLServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
    // The sink may set accept[0] either way; checkServerTrusted throws when it ends false.
    if (sink != null)
      sink.fireSSLServerAuthentication(certEncoded, subject, issuer, status, accept);
  }

  public void onSSLStatus(String message) {
    if (sink != null)
      sink.fireSSLStatus(message);
  }

  public void onStartTransfer(int direction) {
    if (sink instanceof TransferEvents)
      ((TransferEvents) sink).fireStartTransfer(direction);
  }

  public void onStatus(String httpVersion, int statusCode, String description) {
    if (sink instanceof StatusEvents)
      ((StatusEvents) sink).fireStatus(httpVersion, statusCode, description);
  }

  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    // text is the bytes of this read, the whole in-memory request body, or null for a file upload.
    if (sink instanceof TransferEvents)
      ((TransferEvents) sink).fireTransfer(direction, bytesTransferred, percentDone, text);
  }
}
