/*
 * Wraps an OAuth engine for the application. The constructor builds the engine with this object,
 * which implements EventDispatcher, as both arguments, and then loads defaults. The setters pass
 * values on and turn the engine's StatusException into ElvoVoException. The fire methods turn
 * engine callbacks into event objects for one registered OauthEventListener. Before the first
 * config or getAuthorization call, a runtime-key check runs; with an Android Context it shows a
 * blocking dialog once instead of failing. Events that let the listener change a value read it
 * from element 0 of an array and write the listener's choice back there.
 */
package elvovo;

import RalvoTix.LicenseManager;
import RalvoTix.EventDispatcher;
import RalvoTix.HttpBase;
import RalvoTix.OAuth;
import RalvoTix.StatusException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

/// <summary>
/// The OAuth component.
/// </summary>
public class Oauth implements EventDispatcher, Serializable {

  private transient String cachedState = null;
  /**
   * Does the protocol work; every accessor, setter and action here delegates to it, and the fire
   * methods' error paths report back to it through reportError.
   */
  private OAuth engine = null;
  /**
   * The only listener, set by addOauthEventListener; while it is null every fire method returns
   * without building an event. Being transient, it is dropped on serialization.
   */
  private transient OauthEventListener eventListener = null;
  /**
   * Handed to the runtime-key check in checkEvaluation; it stays null when the no-argument or null
   * key constructor is used.
   */
  private String runtimeKey = null;
  /**
   * Set after a passing check or after the evaluation dialog, so config and getAuthorization skip
   * the check from then on.
   */
  private boolean evaluationShown = false;
  /**
   * Needed only to build the evaluation dialog; checkEvaluation clears it on every path, so any
   * later failing check throws instead of showing a dialog.
   */
  private Context context = null;

  /**
   * No Context, so a failing runtime-key check throws to the caller instead of showing a dialog.
   */
  public Oauth() {
    this(null,null);
  }

  /**
   * Same as the no-argument form but with a key; a failing check still throws because no Context
   * is known.
   */
  public Oauth(String runtimeKey) {
    this(null, runtimeKey);
  }

  public Oauth(Context context, String runtimeKey) {
    this.runtimeKey = runtimeKey;
    this.context = context;
    try {
      engine = new OAuth(this, this);
      // engine.A is true only while the defaults below are applied. It is cleared afterwards even
      // if one of them throws, because that StatusException is swallowed here.
      engine.initializing = true;
      // Only for an engine that asks for it, records whether the constructing thread has an
      // Android Looper; Looper.myLooper returns null on threads without one.
      if (engine.isLooperAware()) {
        engine.setHasLooper(Looper.myLooper() == null ? false : true);
      }
      // Each default goes through the same setters as user values, so one that throws skips every
      // later default, and those settings keep whatever the engine started with.
      engine.setAccept("");
      engine.setAccessToken("");
      engine.setAllowCompression(false);
      engine.setScope("");
      engine.setClientId("");
      engine.setClientProfile(0);
      engine.setClientSecret("");
      engine.setFollowRedirects(HttpBase.REDIRECT_NEVER);
      engine.setReferer("");
      engine.setRefreshToken("");
      engine.setRedirectUri("");
      engine.setServerAuthUrl("");
      engine.setServerTokenUrl("");
      engine.setTimeout(60);
      engine.setTransferredDataLimit(0L);
    }
    catch (StatusException e){
    }

    engine.initializing = false;
  }

  /// <summary>
  /// Access token.
  /// </summary>
  public String getAccessToken() {
    // Read from the engine on every call; this wrapper keeps no copy of the token.
    return engine.getAccessToken();
  }

  /// <summary>
  /// Access token.
  /// </summary>
  public void setAccessToken(String value) throws ElvoVoException {
    // A StatusException from the engine is rethrown wrapped in ElvoVoException, as in every setter below.
    try {
      engine.setAccessToken(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// The scope of the requested authorization.
  /// </summary>
  public void setAuthorizationScope(String value) throws ElvoVoException {
    try {
      // The wrapper's authorization scope maps onto the engine's plain scope setting.
      engine.setScope(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// The client application ID.
  /// </summary>
  public void setClientId(String value) throws ElvoVoException {
    try {
      engine.setClientId(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// The client profile.
  /// </summary>
  public void setClientProfile(int value) throws ElvoVoException {
    try {
      // The value is passed through unchecked; any range rule is applied by the engine and its
      // rejection arrives here as ElvoVoException.
      engine.setClientProfile(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// The client application secret.
  /// </summary>
  public void setClientSecret(String value) throws ElvoVoException {
    try {
      engine.setClientSecret(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// Refresh token.
  /// </summary>
  public String getRefreshToken() {
    // Like getAccessToken, this reads from the engine on each call.
    return engine.getRefreshToken();
  }

  /// <summary>
  /// Refresh token.
  /// </summary>
  public void setRefreshToken(String value) throws ElvoVoException {
    try {
      engine.setRefreshToken(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// The server's authorization URL.
  /// </summary>
  public void setServerAuthURL(String value) throws ElvoVoException {
    try {
      engine.setServerAuthUrl(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// The server's token URL.
  /// </summary>
  public void setServerTokenURL(String value) throws ElvoVoException {
    try {
      engine.setServerTokenUrl(value);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /**
   * Runs the runtime-key check. On success nothing else happens. On a RuntimeException the message
   * is logged; without a Context it is rethrown, and with one the evaluation dialog is shown,
   * evaluationShown is set and the method returns normally, so the caller's operation goes on.
   */
  private void checkEvaluation() {
    try {
      LicenseManager.checkRuntimeKey(75, Oauth.class, runtimeKey);
    } catch (RuntimeException rex) {
      Log.e("IP*Works! SSL V9", rex.getMessage());
      if (context == null) {
        throw rex;
      }
      else {
        String body =
          "IP*Works! SSL V9 (Oauth component).\r\n" +
          "This application uses an evaluation version of the component. " +
          "You may test it for a period of 30 days as specified in the Licensing ";
        body += "Agreement.  Further use requires a license.  For more information, ";
        body += "please visit www.vendor.example.";

        // On a thread that had no Looper this blocks until OK is pressed; see
        // showEvaluationDialog.
        showEvaluationDialog(body);
        evaluationShown = true;
      }
    }
    finally {
      // Runs on success, on rethrow and after the dialog, so the Context is held only until the
      // first check.
      context = null;
    }
  }

  /**
   * Shows body in a dialog that can only be closed with OK. On a thread without a Looper it
   * prepares one, posts the show call and runs Looper.loop, which blocks until the OK handler
   * posts a quit. On a thread that already has a Looper it shows the dialog and returns at once.
   */
  private void showEvaluationDialog(String body) {
    // Decides both whether a Looper is prepared here and whether the OK handler quits it; a Looper
    // that existed before this call is never quit.
    boolean quitLooper = Looper.myLooper() == null;
    if (quitLooper)
      Looper.prepare();

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // Created after any Looper.prepare, so it is bound to this thread's Looper, the one the show
    // call and the quit run on.
    final Handler handler = new Handler ();

    DialogInterface.OnClickListener onOkDialog = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface di, int id) {
        di.dismiss();

        if (quitLooper) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Runs on this thread's Looper, so quit ends the Looper.loop call below and lets
              // showEvaluationDialog return.
              Looper.myLooper().quit();
            }
          });
        }
      }
    };
        
    // Not cancelable, so OK is the only way to close it and thus the only path that quits a Looper
    // prepared here.
    builder.setMessage(body)
      .setCancelable(false)
      .setPositiveButton("OK", onOkDialog);

    if (quitLooper) {
      final Runnable r = new Runnable()
      {
        @Override
        public void run()
        {
          builder.show();
        }
      };
      // The show call is posted instead of made directly so that it runs once Looper.loop below
      // starts processing messages.
      handler.post(r);

      // Blocks here until the OK handler's posted quit runs.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      builder.show(); 
    }
  }

  /**
   * Runs the license check before the first call only, then hands the string to the engine and
   * returns its answer.
   */
  public String config(String configurationString) throws ElvoVoException {
    try {
      // A RuntimeException rethrown by checkEvaluation is not a StatusException, so it leaves this method
      // unwrapped and evaluationShown stays false; the next call checks again.
      if (!evaluationShown) {
        checkEvaluation();
        // Covers the success path; on the dialog path checkEvaluation has already set it.
        evaluationShown = true;
      }
      return engine.config(configurationString);
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /// <summary>
  /// Return the authorization token.
  /// </summary>
  public String getAuthorization() throws ElvoVoException {
    try {
      // Same one-time check as config; whichever of the two is called first triggers it.
      if (!evaluationShown) {
        checkEvaluation();
        evaluationShown = true;
      }
          return engine.getAuthorization();
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }
  /**
   * Skips the engine when it is null; a StatusException from it is wrapped as in the setters.
   */
  public void dispose() throws ElvoVoException {
    try {
      if(engine != null) {
         engine.dispose();
      }
    }
    catch (StatusException e){
      throw new ElvoVoException(e);
    }
  }

  /**
   * Releases the engine when the object is collected; super.finalize runs even if dispose throws,
   * and that exception still leaves finalize.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  // events

  @Override
  public void fireConnected(int statusCode, String description) {
    // Pattern shared by the fire methods. Nothing happens without a listener. A Throwable from the
    // listener is wrapped in a StatusException with code -1, sent to the listener's error handler, then passed
    // to engine.a. If error itself throws, that propagates out of this method.
    if (eventListener != null) {
      OauthConnectedEvent e = new OauthConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connected(e);
      }
      catch (Throwable t) {
        // Code -1 marks a failure raised by the application's own listener, not by the engine.
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        // If this call throws, engine.reportError below is skipped.
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if (eventListener != null) {
      OauthConnectionStatusEvent e = new OauthConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connectionStatus(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireDisconnected(int statusCode, String description) {
    if (eventListener != null) {
      OauthDisconnectedEvent e = new OauthDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.disconnected(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireEndTransfer(int direction) {
    if (eventListener != null) {
      OauthEndTransferEvent e = new OauthEndTransferEvent(this);
      e.direction = direction;
      try {
        eventListener.endTransfer(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Unlike the other fire methods, a failing error handler is not passed back to error, which
   * would call the same handler again; it is only reported to the engine.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      OauthErrorEvent e = new OauthErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireHeader(String field, String value) {
    if (eventListener != null) {
      OauthHeaderEvent e = new OauthHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        eventListener.header(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  /**
   * command must hold at least one element. Element 0 is the command offered to the listener, and
   * whatever the listener leaves in e.command is written back there.
   */
  @Override
  public void fireLaunchBrowser(String URL, String[] command) {
    if (eventListener != null) {
      OauthLaunchBrowserEvent e = new OauthLaunchBrowserEvent(this);
      e.URL = URL;
      e.command = command[0];
      try {
        eventListener.launchBrowser(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
      // Written back even after a listener failure, so the engine gets the value as it stood when
      // the listener stopped.
      command[0] = e.command;
    }
  }

  /**
   * accept is an in/out flag in element 0. For example, the engine passes {false}, the listener
   * sets e.accept = true, and the engine finds {true} once this returns.
   */
  @Override
  public void fireRedirect(String location, boolean[] accept) {
    if (eventListener != null) {
      OauthRedirectEvent e = new OauthRedirectEvent(this);
      e.location = location;
      e.accept = accept[0];
      try {
        eventListener.redirect(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * responseHeaders and responseBody each need at least one element; element 0 of each seeds the
   * event and receives what the listener set, even after a listener failure.
   */
  @Override
  public void fireReturnURL(String URLPath, String queryString, String[] responseHeaders, String[] responseBody) {
    if (eventListener != null) {
      OauthReturnURLEvent e = new OauthReturnURLEvent(this);
      e.URLPath = URLPath;
      e.queryString = queryString;
      e.responseHeaders = responseHeaders[0];
      e.responseBody = responseBody[0];
      try {
        eventListener.returnURL(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
      responseHeaders[0] = e.responseHeaders;
      responseBody[0] = e.responseBody;
    }
  }

  /**
   * The listener is only informed; nothing it changes on the event is returned to the engine.
   */
  @Override
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (eventListener != null) {
      OauthSetCookieEvent e = new OauthSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;
      try {
        eventListener.setCookie(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  /**
   * accept in element 0 carries the engine's value in and the listener's decision out. certEncoded
   * is the engine's array itself, not a copy.
   */
  @Override
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (eventListener != null) {
      OauthSSLServerAuthenticationEvent e = new OauthSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];
      try {
        eventListener.SSLServerAuthentication(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
      accept[0] = e.accept;
    }
  }

  @Override
  public void fireSSLStatus(String message) {
    if (eventListener != null) {
      OauthSSLStatusEvent e = new OauthSSLStatusEvent(this);
      e.message = message;
      try {
        eventListener.SSLStatus(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireStartTransfer(int direction) {
    if (eventListener != null) {
      OauthStartTransferEvent e = new OauthStartTransferEvent(this);
      e.direction = direction;
      try {
        eventListener.startTransfer(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    if (eventListener != null) {
      OauthStatusEvent e = new OauthStatusEvent(this);
      e.HTTPVersion = HTTPVersion;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.status(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  /**
   * text is handed over by reference, so the listener sees the engine's array directly.
   */
  @Override
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if (eventListener != null) {
      OauthTransferEvent e = new OauthTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      e.text = text;
      try {
        eventListener.transfer(e);
      }
      catch (Throwable t) {
        StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
        OauthErrorEvent errEvent = new OauthErrorEvent(this);
        errEvent.errorCode = ex.getCode();
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Holds one listener only: each call replaces the previous one, and passing null stops all
   * events. The declared TooManyListenersException is never thrown here.
   */
  public synchronized void addOauthEventListener(OauthEventListener l) throws TooManyListenersException {
    eventListener = l;
  }
}
