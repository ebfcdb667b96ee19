/*
 * Obtains an OAuth bearer authorization value through one of several client flows picked by
 * clientProfile: browser with a local redirect server, server-side code exchange, device code with
 * polling, or implicit. getAuthorization dispatches to an authorize helper, which builds the
 * authorization URL and gets an authorization code, either from handleRedirect on the local server
 * or from the device-code reply, then exchanges it through requestToken. sendRequest posts form
 * data and turns the JSON reply into the shared params list, pulling out the access token, refresh
 * token and token type. config exposes the remaining settings by name, and the on* overrides
 * forward HTTP events to the listener.
 */
package RalvoTix;

import java.io.IOException;
import java.util.Vector;

public class OAuth extends HttpBase {

  // ClientProfile Property Values
  private static final int PROFILE_DEFAULT_BROWSER = 0;
  private static final int PROFILE_SERVER_SIDE = 1;
  private static final int PROFILE_DEVICE = 2;
  private static final int PROFILE_CUSTOM_BROWSER = 3;
  private static final int PROFILE_IMPLICIT = 4;

  // TokenType Property Values
  private static final int TOKEN_BEARER = 0;
  private static final int TOKEN_MAC = 1;

  private String authCode;
  private String serverAuthUrl;
  private String serverTokenUrl;
  private String redirectUri;
  private String accessToken;
  private String refreshToken;
  private String authorizationUrl;
  private String scope;
  private String clientId;
  private String clientSecret;

  // Internal

  private EventDispatcher listener = null;
  /**
   * When true, the URL is rebuilt before use. The browser, server-side and implicit paths set it
   * back to true after each use, and setting a non-empty AuthorizationURL through config clears
   * it.
   */
  private boolean urlStale = true;
  /**
   * Chooses which authorize helper getAuthorization runs; a value matching no profile runs none
   * and ends in error 801 unless a token is already held.
   */
  private int clientProfile = PROFILE_DEFAULT_BROWSER;
  /**
   * Holds entries added by addParam for the authorization URL alongside the top-level fields of
   * the last JSON reply, which sendRequest stores with isQueryParam false; getParam reads only the
   * latter.
   */
  private Vector params = new Vector();
  private RedirectServer webServer = null;
  private RedirectQueue redirectHandler = null;

  /**
   * When false, the local redirect server is stopped after each browser authorization instead of
   * staying up for the next one.
   */
  private boolean reuseWebServer = true;
  private int webServerPort = 0;
  private int tokenType = TOKEN_BEARER;
  /**
   * Seconds between device-token polls; replaced by the device reply's interval field when
   * present.
   */
  private int pollingInterval = 5;
  /**
   * Seconds of device polling left, reduced by pollingInterval on each poll and replaced by the
   * reply's expires_in field.
   */
  private int remainingTime = 1000;

  private int browserTimeout = 0; // time to wait for authorization in browser
  private long browserDeadline = 0; // time that the maximum authorization wait expires (in ms)
  private boolean cancelled = false;

  private String tokenInfoUrl = "";
  private Vector tokenInfoNames = new Vector();
  private Vector tokenInfoValues = new Vector();

  private JsonReader jsonParser; // used to decode JSON tokens and error

  private String successPage;
  private String failedPage;

  /**
   * Events are forwarded only when eventObj is an EventDispatcher; otherwise listener stays null
   * and every event method does nothing.
   */
  public OAuth(Object eventObj, Object controlObj) {
    super(eventObj, controlObj);
    if (eventObj instanceof EventDispatcher)
      listener = (EventDispatcher) eventObj;
    webServer = new RedirectServer(this, controlObj);
    redirectHandler = new RedirectQueue(this, controlObj);
    jsonParser = new JsonReader(this, controlObj);

    successPage = "<html><body><h3 style='color:green;margin:30px'>OAuth Get Authorization Successful!</h3></body></html>";
    failedPage = "<html><body><h3 style='color:red;margin:30px'>OAuth Get Authorization Failed!</h3></body></html>";
    setMode(1);
    reset();
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setClientProfile(int clientProfile) {
    this.clientProfile = clientProfile;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
  }

  public void setServerAuthUrl(String serverAuthUrl) {
    this.serverAuthUrl = serverAuthUrl;
  }

  public void setServerTokenUrl(String serverTokenUrl) {
    this.serverTokenUrl = serverTokenUrl;
  }

  /**
   * Matching ignores case; any other string leaves the current type unchanged.
   */
  public void setTokenType(String tokenType) {
    String t = tokenType.toLowerCase();
    if (t.equals("bearer"))
      this.tokenType = TOKEN_BEARER;
    else if (t.equals("mac"))
      this.tokenType = TOKEN_MAC;
  }

  public String getTokenType() {
    String t = "Unknown";
    switch (tokenType) {
    case TOKEN_BEARER:
      t = "Bearer";
      break;
    case TOKEN_MAC:
      t = "MAC";
      break;
    }
    return t;
  }

  // Local Methods

  private void reset() {
    // Clears per-session state but keeps clientId, clientSecret, both server URLs, clientProfile
    // and the response pages, so a configured object can start a new flow.
    accessToken = "";
    authCode = "";
    scope = "";

    authorizationUrl = "";
    urlStale = true;
    params.clear();
    refreshToken = "";
    redirectUri = "";

    cancelled = false;
    browserDeadline = 0;
    browserTimeout = 0;

    tokenInfoNames.clear();
    tokenInfoValues.clear();
    tokenInfoUrl = "https://www.googleapis.com/oauth2/v1/tokeninfo";
  }

  private static boolean isEmpty(String s) {
    return s == null || s.length() <= 0;
  }

  /**
   * An empty or null operand never matches, so equalsNonEmpty("", "") is false; pollDeviceToken
   * relies on this to stop when the reply carries no error.
   */
  private static boolean equalsNonEmpty(String s1, String s2) {
    return (isEmpty(s1) || isEmpty(s2)) ? false : s1.equalsIgnoreCase(s2);
  }

  /**
   * Returns "" when the last reply had no such field.
   */
  private String getParam(String name) {
    int idx = findParam(name, false);
    return idx < 0 ? "" : ((OAuthParam) params.get(idx)).getValue();
  }

  /**
   * The requested name is lowercased and compared exactly, so only entries stored under lowercase
   * names are found.
   */
  private int findParam(String name, boolean responseParam) {
    name = name.toLowerCase();
    for (int i = 0; i < params.size(); i++) {
      OAuthParam p = (OAuthParam) params.get(i);
      if (p.isQueryParam() == responseParam && p.getName().equals(name))
        return i;
    }
    return -1;
  }

  /**
   * Empty values are skipped, so unset optional fields such as scope or redirect_uri add nothing
   * to the URL.
   */
  private void addParam(String name, String value) {
    if (findParam(name, true) < 0 && !isEmpty(value))
      params.add(new OAuthParam(name, value));
  }

  private static String defaultBrowserCommand() {
    String os = System.getProperty("os.name").toLowerCase();
    return (os.indexOf("win") >= 0 ? "cmd.exe /C start" : (os.indexOf("mac") >= 0 ? "open" : "xdg-open"));
  }

  /**
   * On Windows the whole line is parsed by cmd.exe, so each cmd metacharacter in the URL gets a
   * caret: a&b becomes a^&b, which keeps & from splitting the command. Elsewhere the command is
   * split on whitespace and the URL is passed as one extra argument that no shell parses.
   */
  private static void launchBrowser(String cmd, String url) throws StatusException {
    String os = System.getProperty("os.name").toLowerCase();
    try {
      if (os.indexOf("win") >= 0) {
        // windows requires special handling for characters interpreted by cmd.exe
        Runtime.getRuntime().exec(cmd + " " + url.replaceAll("([&|<>^()%!\"])", "^$1"));
      } else {
        String[] parts = cmd.trim().split("\\s+");
        String[] args = new String[parts.length + 1];
        System.arraycopy(parts, 0, args, 0, parts.length);
        args[parts.length] = url;
        Runtime.getRuntime().exec(args);
      }
    } catch (IOException ex) {
      throw new StatusException(ex);
    }
  }

  private void parseFormData(String form, String delim, StringList strings) {
    Tokenizer tk = new Tokenizer(form, delim, false);
    while (tk.hasMore())
      strings.add(tk.next());
  }

  /**
   * Keeps processing events while waiting, so a cancel ends the wait early instead of after the
   * full interval.
   */
  private void waitForPoll(int seconds) {
    Countdown t = new Countdown().start(seconds);
    while (!cancelled && t.remaining(Countdown.now()) > 0)
      doEvents();
  }

  /**
   * Sends client_id and an optional scope to the authorization endpoint. The reply's device_code
   * becomes authCode, which pollDeviceToken later sends as code. The reply stays in params, so
   * buildAuthorizationUrl can read verification_url and config can read user_code.
   */
  private void requestDeviceCode() throws StatusException {
    if (isEmpty(clientId))
      throw new StatusException(803, "The ClientId property must be set before calling this method.");
    if (isEmpty(serverAuthUrl))
      throw new StatusException(802, "The ServerAuthURL property must be set before calling this method.");

    TextBuilder body = new TextBuilder();
    body.append("client_id=");
    body.appendEncoded(clientId);
    if (!isEmpty(scope)) {
      body.append("&scope=");
      body.appendEncoded(scope);
    }
    sendRequest(serverAuthUrl, body.asString(), true);

    // save the device code
    authCode = getParam("device_code");

    // update parameters 'remainingTime' and 'pollingInterval'
    String s = getParam("expires_in");
    // Missing fields keep the previous values, which start at 1000 and 5.
    if (!isEmpty(s))
      remainingTime = toInt(s);
    s = getParam("interval");
    if (!isEmpty(s))
      pollingInterval = toInt(s);
  }

  /**
   * Polls until a token arrives, time runs out or an error other than authorization_pending comes
   * back. With remainingTime 1000 and pollingInterval 5 that is at most 200 requests, each
   * preceded by a 5-second wait.
   */
  private void pollDeviceToken() throws StatusException {
    if (isEmpty(clientId))
      throw new StatusException(803, "The ClientId property must be set before calling this method.");
    if (isEmpty(clientSecret))
      throw new StatusException(804, "The ClientSecret property must be set before calling this method.");
    if (isEmpty(serverTokenUrl))
      throw new StatusException(810, "The ServerTokenURL property must be set before calling this method.");
    if (isEmpty(authCode))
      throw new StatusException(809, "No AuthorizationCode specified. Call GetAuthorizationURL first to populate AuthorizationCode automatically.");

    TextBuilder body = new TextBuilder();
    body.append("code=");
    body.appendEncoded(authCode);
    body.append("&client_id=");
    body.appendEncoded(clientId);
    body.append("&client_secret=");
    body.appendEncoded(clientSecret);
    body.append("&grant_type=http://oauth.net/grant_type/device/1.0");
    // Seeded with the pending value so the loop body runs at least once.
    String error = "authorization_pending";

    while (!cancelled && remainingTime > 0 && isEmpty(accessToken) && equalsNonEmpty(error, "authorization_pending")) {
      waitForPoll(pollingInterval);
      remainingTime -= pollingInterval;
      // checkError is false, so an error reply does not throw here and the loop can inspect it.
      sendRequest(serverTokenUrl, body.asString(), false);

      error = getParam("error");
    }
    // Running out of time or being cancelled while still pending also lands here, and throws with
    // the pending text as the message.
    if (!isEmpty(error))
      throw new StatusException(811, "Error: " + error);
  }

  /**
   * The refresh grant sends refresh_token, while the code grant sends code and redirect_uri.
   * Either way the body starts with a field, so the fields that follow begin with '&'.
   */
  private void requestToken(boolean useRefreshToken) throws StatusException {
    if (isEmpty(clientId))
      throw new StatusException(803, "The ClientId property must be set before calling this method.");
    if (isEmpty(clientSecret))
      throw new StatusException(804, "The ClientSecret property must be set before calling this method.");
    if (isEmpty(serverTokenUrl))
      throw new StatusException(810, "The ServerTokenURL property must be set before calling this method.");
    if (!useRefreshToken && isEmpty(authCode))
      throw new StatusException(809, "No AuthorizationCode specified.");

    TextBuilder body = new TextBuilder();
    if (useRefreshToken) {
      body.append("refresh_token=");
      body.appendEncoded(refreshToken);
    } else {
      body.append("code=");
      body.appendEncoded(authCode);
      body.append("&redirect_uri=");
      body.appendEncoded(redirectUri);
    }
    body.append("&client_id=");
    body.appendEncoded(clientId);
    body.append("&client_secret=");
    body.appendEncoded(clientSecret);
    body.append("&grant_type=" + (useRefreshToken ? "refresh_token" : "authorization_code"));
    sendRequest(serverTokenUrl, body.asString(), true);
  }

  /**
   * A failed HTTP request is held back until the reply body has been parsed, so an error body
   * still fills params and any tokens before the failure is thrown.
   */
  private void sendRequest(String url, String body, boolean checkError) throws StatusException {
    StatusException ex = null;
    try {
      //
      // Send HTTP request to OAuth Server
      // Note: strongly typed exception will be thrown at end
      //
      setPostData(Codec.getBytes(body));
      // The body is sent as URL-encoded form data.
      setContentType("application/x-www-form-urlencoded");
      setUrl(url);
      performRequest(2);
    } catch (StatusException ex2) {
      ex = ex2; // thrown after body is decoded
    }

    // Parse JSON body from server's response
    String body2 = TbsCertificate.toText(getResponseBody());
    // With no body to parse, the original failure is thrown at once and params keep their previous
    // contents.
    if (ex != null && isEmpty(body2))
      throw ex;

    // Cleared only once there is a body, so a non-JSON reply that throws just below also leaves
    // params empty.
    params.clear();

    body2 = body2.trim();
    if (!body2.startsWith("{"))
      throw new StatusException(811, "Unexpected response: " + body2);

    jsonParser.reset();
    jsonParser.setBuildTree(true);
    jsonParser.setRelaxed(true);
    jsonParser.setInput(body2);
    jsonParser.setXPath("/");

    // Load params from JSON response
    for (JsonNode p = jsonParser.current.firstChild(); p != null; p = p.next()) {
      // name, value, isQueryParam
      OAuthParam oParam = new OAuthParam(p.getName(), p.getValue(), false);
      params.add(oParam);
    }

    // Extract AccessToken and RefreshToken
    for (int i = 0; i < params.size(); i++) {
      // Names are compared in lowercase. Values pass through the setters, so an unrecognized
      // token_type leaves tokenType as it was.
      OAuthParam p = (OAuthParam) params.get(i);
      if (!p.isQueryParam()) {
        String s = p.getName().toLowerCase();
        if (s.equals("access_token"))
          setAccessToken(p.getValue());
        else if (s.equals("refresh_token"))
          setRefreshToken(p.getValue());
        else if (s.equals("token_type"))
          setTokenType(p.getValue());
      }
    }

    // Thrown after extraction, so the caller sees the HTTP failure while params and tokens reflect
    // the server's error body.
    if (ex != null)
      throw ex;

    if (checkError) {
      String error = getParam("error");
      if (!isEmpty(error))
        throw new StatusException(811, "Error: " + error);
    }
  }

  /**
   * Starts a local redirect server when no redirectUri is set, opens the authorization URL and
   * waits for handleRedirect to capture the code, then exchanges it. If a redirectUri was supplied
   * and the server is not running, nothing can receive the code, so error 809 follows the browser
   * launch.
   */
  private void authorizeWithBrowser() throws StatusException {
    if (isEmpty(accessToken)) { // don't re-authorize if access token already exists
      if (isEmpty(authCode)) {
        if (isEmpty(redirectUri)) { // if no redirect URI then
          if (!webServer.isStarted()) // start the local web server if not already running,
            startWebServer();
          // The redirect target is the local server's port on localhost.
          redirectUri = "http://localhost:" + webServer.getLocalPort(); // and redirect to that
        }
        if (urlStale) // generate authorization URL if not present
          authorizationUrl = buildAuthorizationUrl();
        urlStale = true; // flag accessible but stale

        // Passed as an array so the launchBrowserEvent listener can replace the command or clear
        // it. The custom-browser profile starts it empty, so nothing launches unless the listener
        // supplies a command.
        String[] cmd = { defaultBrowserCommand() };
        if (clientProfile == PROFILE_CUSTOM_BROWSER)
          cmd[0] = "";
        launchBrowserEvent(authorizationUrl, cmd); // allow listener to launch browser
        if (!isEmpty(cmd[0])) // launch default browser if listener didn't
          launchBrowser(cmd[0], authorizationUrl);

        // Wait for authorization (recall the web server was used to start the automatic redirect)
        if (!webServer.isStarted())
          throw new StatusException(809, "The AuthorizationCode property must be set before calling this method.");

        // handleRedirect clears this flag after any request for "/", even one without a code,
        // which ends the loop below; requestToken then fails with 809 if no code arrived.
        webServer.setAccepting(true);
        // If timeout defined then set a deadline for finishing the wait
        if (browserTimeout > 0)
          browserDeadline = System.currentTimeMillis() + browserTimeout * timeoutUnitMillis;

        // Pumps both the component's events and the server's, since the code arrives through the
        // server's event handling.
        while (webServer.isAccepting() && !cancelled) { // Block until auth code is received or we're cancelled
          doEvents();
          webServer.doEvents();
          if (cancelled)
            webServer.setAccepting(false); // cancel the listening
          // The deadline is browserTimeout times timeoutUnitMillis after the wait began. On
          // timeout the server is stopped whatever reuseWebServer says.
          if (browserTimeout > 0 && System.currentTimeMillis() > browserDeadline) {
            webServer.setAccepting(false); // cancel the listening
            stopWebServer();
            throw new StatusException(201, "Timeout.");
          }
        }
        if (!reuseWebServer)
          stopWebServer();
      }
      // Also reached directly when a code is already held, which skips the browser step.
      requestToken(false); // Send access token request
    }
  }

  /**
   * Without a code it builds the URL for the caller to read as AuthorizationURL, then throws 809.
   * A later call with authCode filled exchanges the code.
   */
  private void authorizeWithCode() {
    if (isEmpty(accessToken)) { // don't re-authorize if access token already exists
      if (isEmpty(authCode)) {
        if (urlStale)
          authorizationUrl = buildAuthorizationUrl();
        urlStale = true; // flag accessible but stale
        throw new StatusException(809, "The AuthorizationCode property must be set before calling this method.");
      }
      requestToken(false); // Send access token request
    }
  }

  /**
   * Device flow in two calls. The first runs buildAuthorizationUrl, which requests a device code,
   * stores it in authCode and sets verification_url as the authorization URL, with the user code
   * readable as DeviceUserCode, then throws 809. A later call polls for the token.
   */
  private void authorizeWithDeviceUserCode() {
    if (isEmpty(accessToken)) { // don't re-authorize if access token already exists
      if (isEmpty(authCode)) {
        authorizationUrl = buildAuthorizationUrl();
        throw new StatusException(809, "DeviceUserCode must be set before calling this method.");
      }
      pollDeviceToken();
    }
  }

  /**
   * Always throws unless a token is already held; it only prepares the URL the user must visit.
   */
  private void authorizeImplicit() {
    if (!isEmpty(accessToken))
      return;
    if (isEmpty(authCode)) {
      if (urlStale)
        authorizationUrl = buildAuthorizationUrl();
      urlStale = true; // flag accessible but stale
    }
    throw new StatusException(809, "GetAuthorization is not supported when ClientProfile is set to cfBrowser.");
  }

  // public Methods

  // Presume if AuthorizationCode is not set then the
  // user needs a URL to visit so they can obtain it.

  public String getAuthorization() {
    // Clears any earlier cancel so a new run can wait again. A stored refresh token takes priority
    // over every profile and skips the user step.
    cancelled = false;

    if (isEmpty(refreshToken)) {
      switch (clientProfile) {
      case PROFILE_IMPLICIT:
        authorizeImplicit();
        break;
      case PROFILE_DEFAULT_BROWSER:
      case PROFILE_CUSTOM_BROWSER:
        authorizeWithBrowser();
        break;
      case PROFILE_SERVER_SIDE:
        authorizeWithCode();
        break;
      case PROFILE_DEVICE:
        authorizeWithDeviceUserCode();
        break;
      }
    } else {
      requestToken(true);
    }
    if (isEmpty(accessToken))
      throw new StatusException(801, "The server did not return an access token.");
    // Reached only with a token, whose type must have been reported or set as bearer.
    if (tokenType != TOKEN_BEARER)
      throw new StatusException(806, "Unsupported token type. Only the Bearer token type is allowed.");
    // The result always starts with "Bearer " followed by the token as passed through
    // Codec.encode.
    return "Bearer " + Codec.encode(3, accessToken);
  }

  /**
   * For the device profile this makes a network call and returns the reply's verification_url.
   * Otherwise it appends each query entry as encoded name=value& to the server URL, then drops the
   * final character.
   */
  public String buildAuthorizationUrl() {
    if (isEmpty(serverAuthUrl))
      throw new StatusException(802, "The ServerAuthURL property must be set before calling this method.");
    if (isEmpty(clientId))
      throw new StatusException(803, "The ClientId property must be set before calling this method.");

    String url;
    if (clientProfile == PROFILE_DEVICE) {
      requestDeviceCode();
      url = getParam("verification_url");
    } else {

      TextBuilder url2 = new TextBuilder();
      url2.setText(serverAuthUrl);
      // Uses '&' when the server URL already has a query, e.g. ".../auth?x=1" gets "&", and '?'
      // otherwise.
      url2.appendChar(serverAuthUrl.indexOf("?") < 0 ? '?' : '&');
      addParam("client_id", clientId);
      addParam("response_type", clientProfile == PROFILE_IMPLICIT ? "token" : "code");
      addParam("redirect_uri", redirectUri);
      addParam("scope", scope);
      for (int i = 0; i < params.size(); i++) {
        OAuthParam p = (OAuthParam) params.get(i);
        // only send non-response params
        if (p.isQueryParam()) {
          url2.appendEncoded(p.getName());
          url2.appendChar('=');
          url2.appendEncoded(p.getValue());
          url2.appendChar('&');
        }
      }
      // Removes the trailing '&', or the lone separator when no entry was appended, in which case
      // the server URL comes back unchanged.
      url2.setLength(url2.length() - 1);
      url = url2.asString();
    }
    return url;
  }

  /**
   * Listens on webServerPort, which starts at 0.
   */
  public void startWebServer() {
    webServer.start(webServerPort);
  }

  public void stopWebServer() {
    webServer.stop();
  }

  /**
   * Sends the current access token as a query parameter to tokenInfoUrl and stores every top-level
   * field of the JSON reply, with its name lowercased, as a TokenInfo name/value pair.
   */
  public void validateToken() {
    // clear TokenInfo name/value pairs already in control
    tokenInfoNames.clear();
    // Cleared first so a failure never leaves pairs from an earlier validation.
    tokenInfoValues.clear();

    StatusException ex = null;
    try {
      // Submit HTTP request to OAuth server
      setPostData(defaultPostData);
      setUrl(tokenInfoUrl + "?access_token=" + Codec.encode(3, getAccessToken()));
      performRequest(1);
    } catch (StatusException ex2) {
      ex = ex2; // thrown after body is decoded
    }

    // Parse JSON body from server's response
    String body2 = TbsCertificate.toText(getResponseBody());
    if (ex != null && isEmpty(body2))
      throw ex;

    body2 = body2.trim();
    if (!body2.startsWith("{"))
      throw new StatusException(811, "Unexpected response: " + body2);

    jsonParser.reset();
    jsonParser.setBuildTree(true);
    jsonParser.setRelaxed(true);
    jsonParser.setInput(body2);
    jsonParser.setXPath("/");

    // TokenInfo name/value pairs
    String errorMessage = "";
    for (JsonNode p = jsonParser.current.firstChild(); p != null; p = p.next()) {
      String name = (p.getName().toLowerCase());
      String value = p.getValue();
      if (name.equals("error"))
        errorMessage = value;
      tokenInfoNames.add(name);
      tokenInfoValues.add(value);
    }
    // Keeps the HTTP failure's code but uses the body's error field as the message, which is empty
    // when the body has none.
    if (ex != null)
      throw new StatusException(ex.getCode(), errorMessage);
  }

  // ---implement OAuth's control methods---

  @Override
  protected String config(ConfigArg arg) throws StatusException {
    // Each property returns its value on get and "" after a set; names not handled here go to the
    // base class.
    if (arg.is("AuthorizationURL")) {
      if (arg.isGet())
        return authorizationUrl;
      authorizationUrl = arg.getString();
      // A non-empty URL is used as is by the authorize helpers; setting it empty forces a rebuild.
      urlStale = isEmpty(authorizationUrl);

    } else if (arg.is("WebServerPort")) {
      if (arg.isGet())
        return "" + webServerPort;
      webServerPort = arg.getInt();

    } else if (arg.is("ReUseWebServer")) {
      if (arg.isGet())
        return "" + reuseWebServer;
      reuseWebServer = arg.getBoolean();

    } else if (arg.is("AuthorizationTokenType")) {
      if (arg.isGet())
        return getTokenType();
      setTokenType(arg.getString());

    } else if (arg.is("WebServerResponse")) {
      if (arg.isGet())
        return successPage;
      successPage = arg.getString();

    } else if (arg.is("WebServerFailedResponse")) {
      if (arg.isGet())
        return failedPage;
      failedPage = arg.getString();

    } else if (arg.is("PollingInterval")) {
      if (arg.isGet())
        return "" + pollingInterval;
      pollingInterval = arg.getInt();

    } else if (arg.is("BrowserResponseTimeout")) {
      if (arg.isGet())
        return "" + browserTimeout;
      browserTimeout = arg.getInt();
    } else {
      // Get-only: a set falls through the checks below to the base class.
      if (arg.is("DeviceUserCode") && arg.isGet())
        return getParam("user_code");
      // ----- TokenInfo properties -----
      if (arg.is("TokenInfoURL")) {
        if (arg.isGet())
          return "" + tokenInfoUrl;
        tokenInfoUrl = arg.getText();
      } else if (arg.is("ValidateToken")) {
        // Runs the validation on get and set alike.
        validateToken();
      } else if (arg.is("TokenInfoFieldCount")) {
        if (arg.isGet())
          return "" + tokenInfoNames.size();
      } else if (arg.is("TokenInfoFieldName")) {
        if (arg.isGet()) {
          // The index must lie in 0..count-1, or Vector.get throws.
          int idx = arg.getIndex();
          return "" + tokenInfoNames.get(idx);
        }
      } else if (arg.is("TokenInfoFieldValue")) {
        if (arg.isGet()) {
          int idx = arg.getIndex();
          return "" + tokenInfoValues.get(idx);
        }
      } else {

        return super.config(arg);
      }
    }
    return "";
  }

  // ---overridden to monitor if caller is finished (and clear dependencies)---

  @Override
  void execute(int inc) throws StatusException {
    // Whether the run returns or throws, a redirect handoff still pending on the owner thread is
    // reset, so it cannot carry over into the next call.
    try {
      super.execute(inc);
    } finally {
      if (Threads.current() == ownerThread
          && !redirectHandler.isDone())
        redirectHandler.reset(); // reset the web-redirect handler
    }
  }

  /**
   * Runs on a server thread after submitting a request. It wakes the owner thread through
   * eventLock, waits on it in slices of 20 until the handler reports done, then signals again.
   */
  private void waitForResponse() {
    synchronized (eventLock) {
      Threads.signal(eventLock);
      while (!redirectHandler.isDone())
        Threads.await(eventLock, 20);
      Threads.signal(eventLock);
    }
  }

  // Answers a request received by the local redirect web server; requests
  // arriving on another thread are handed to the owner thread.

  void handleRedirect(String connectionId, String requestPath) {
      // Requests arriving on a thread other than the owner are queued for the owner thread, and
      // this thread blocks until they have been answered.
      if ( ownerThread != null ) {
            
            if ( Threads.current() != ownerThread )
            {
	        	redirectHandler.submit( connectionId, requestPath );
	        	waitForResponse();

	        	return;
            }
      }
      String serverParams="";
      // For "/?code=abc&state=x", requestPath becomes "/" and serverParams becomes
      // "code=abc&state=x".
      int pathEndIndex=requestPath.indexOf("?");
      if(pathEndIndex>0) {
        String path=requestPath.substring(0, pathEndIndex);
        serverParams=requestPath.substring(pathEndIndex+1);
        requestPath=path;
      }
      
       // Parse code from request
      StringList params=new StringList();
      parseFormData(serverParams, "&", params);
      StringList kv=new StringList();
       boolean success=false;
       for(int i=0;i<params.size();++i) {
         kv.clear();
         parseFormData(params.get(i), "=", kv);
         // The first pair named code, in any case, supplies authCode; the pairs after it are not
         // examined.
         if(kv.size()==2&&equalsNonEmpty(kv.get(0), "code")) {
           this.authCode=Codec.decode(3, kv.get(1));
           success=true;
           break;
         }
       }
       
       // Any path other than "/" gets a 404 and leaves the server accepting, so the browser wait
       // continues.
       boolean pathInvalid=requestPath!=null&&!requestPath.equals("/");
       String[] headers=new String[] {"Content-Type: text/html\r\n"};
       String[] content=new String[] {success?successPage:failedPage};
       if(pathInvalid) {
         headers[0]="HTTP/1.1 404 Not Found\r\nConnection: Close\r\n";
         content[0]="Not Found";
       }
       // The listener may rewrite the status and headers or the page through the one-element
       // arrays.
       returnUrl(requestPath, serverParams, headers, content);
       
       String response=headers[0];
       // A header string without a status line gets "HTTP/1.1 200 OK" prepended.
       if(!response.startsWith("HTTP/")) {
         response="HTTP/1.1 200 OK\r\n"+response;
       }
       if(!response.endsWith("\r\n")) {
         response+="\r\n";
       }
       if(response.indexOf("Content-Length")<0) {
         // The length is content[0]'s character count.
         response+="Content-Length: "+content[0].length()+"\r\n";
       }
       response+="\r\n"+content[0];
       
       webServer.send(connectionId, Codec.getBytes(response));
       webServer.disconnect(connectionId);
       // After any request for "/", with or without a code, the server stops accepting, which ends
       // the wait in authorizeWithBrowser.
       if(!pathInvalid) {
         webServer.setAccepting(false);
         webServer.finish();
       }
    }
  
   
  public void returnUrl(java.lang.String path, java.lang.String params, java.lang.String[] responseHeaders, java.lang.String[] responseBody) {
       if(listener!=null) 
            listener.fireReturnURL(path, params, responseHeaders, responseBody);
   }
  
      /**
       * The listener may replace command[0]; leaving it empty stops authorizeWithBrowser from
       * launching a browser itself.
       */
      public void launchBrowserEvent(java.lang.String URL, java.lang.String[] command) {
       if(listener!=null) 
            listener.fireLaunchBrowser(URL, command);
   }
      
  // ---overridden to forward events to OAuth's listener----

  @Override
  public void onConnected(int statusCode, java.lang.String description) {
    if (listener != null)
      listener.fireConnected(statusCode, description);
  }

  /**
   * The source argument is not forwarded.
   */
  @Override
   public void onConnectionStatus(java.lang.String connectionEvent, int statusCode, java.lang.String description, java.lang.String source) {
    if (listener != null)
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  @Override
  public void onRedirect(java.lang.String location, boolean[] accept) {
       if(listener!=null)
            listener.fireRedirect(location, accept);
       
   }
  
  @Override
  public void onDisconnected(int statusCode, java.lang.String description) {
    // The base class handles the disconnect before the listener hears of it.
    super.onDisconnected(statusCode, description);
    if (listener != null)
      listener.fireDisconnected(statusCode, description);
  }

  @Override
  public void onHeader(java.lang.String field, java.lang.String value) {
    if (listener != null)
      listener.fireHeader(field, value);
  }

  @Override
  public void onSetCookie(java.lang.String cookieName, java.lang.String cookieValue, java.lang.String expiration, java.lang.String domain,
      java.lang.String path, boolean secure) {
    if (listener != null)
      listener.fireSetCookie(cookieName, cookieValue, expiration, domain, path, secure);
  }

  @Override
  public void onStartTransfer(int direction) {
    // Only transfers with direction 1 are reported.
    if (direction == 1 && listener != null)
      listener.fireStartTransfer(direction);
  }

  @Override
  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if (direction == 1 && listener != null)
      listener.fireTransfer(direction, bytesTransferred, percentDone, text);
  }

  @Override
  public void onEndTransfer(int direction) {
    if (direction == 1 && listener != null)
      listener.fireEndTransfer(direction);
  }

  @Override
  public void onError(int errorCode, java.lang.String description) {
    if (listener != null)
      listener.fireError(errorCode, description);
  }

  @Override
  public void onStatus(String httpVersion, int statusCode, String description) {
    if (listener != null)
      listener.fireStatus(httpVersion, statusCode, description);
  }


}
