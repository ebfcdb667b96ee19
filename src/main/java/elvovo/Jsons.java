/*
 * Publishes a JSON client over HTTP, with URL, authentication, post data, XPath navigation and
 * parsed headers, by delegating every member to one RalvoTix.ComponentCore built in the
 * constructor. The core reports parsing, connection, header, cookie, redirect and TLS activity
 * through the fire methods; each builds an event object and passes it to the single registered
 * JsonsEventListener. The first call to any operation (config, delete, doEvents, get, input, post,
 * put, reset) runs a one-time runtime-key check. On failure that check either shows an Android
 * dialog, when a Context was supplied, or throws.
 */
package elvovo;

import RalvoTix.HttpBase;
import RalvoTix.StatusException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

/**
 * Wrapper that forwards properties and methods to ComponentCore. Each StatusException from the
 * core is rethrown as ElvoVoException.
 */
public class Jsons implements RalvoTix.EventFirer, java.io.Serializable {

  
  private transient String cachedText = null;

  /**
   * Created once in the constructor, which passes this object to it in both arguments. Every
   * getter, setter and operation below forwards here.
   */
  private RalvoTix.ComponentCore component = null;
  
  /**
   * Only one listener is held at a time. While it is null, every fire method returns without
   * building an event. It is transient, so it is not serialized with the component.
   */
  private transient JsonsEventListener eventListener = null;
  /**
   * Handed to the runtime-key check on the first operation call; it is null when the no-argument
   * constructor is used.
   */
  private String licenseKey = null;


  /**
   * Basic constructor.
   */
  public Jsons() {
    // No Context is given, so a failed license check later throws instead of showing the
    // evaluation dialog.
    this(null, null);
  }

  /**
   * Basic constructor with license key
   *
   * @param licenseKey The license key string with which a runtime license has been obtained
   */
  public Jsons(String licenseKey) {
    this(null, licenseKey);
  }

  /**
   * Constructs a Jsons component.
   * @param context - An Android context, used to show the evaluation notice.
   * @param licenseKey - The run-time key to be used for the license
   */
  public Jsons(Context context, String licenseKey) {
      this.licenseKey = licenseKey;
      this.context = context;
      try {
          component = new RalvoTix.ComponentCore(this, this);
          // The initializing flag is held true only while the defaults below are applied to the
          // core.
          component.initializing = true;
          // Use a looper only when the core needs one and the current thread has one.
          if (component.requiresLooper()) {
              component.setUseLooper(Looper.myLooper() != null);
          }

            // Defaults: Basic auth, no redirects, a timeout of 60, no TransferredDataLimit (0) and a
            // DOM built while parsing. Empty strings clear the text settings.
            component.setAcceptHeader("");
            component.setAuthorization("");
            component.setAuthScheme(HttpBase.AUTH_BASIC);
            component.setBuildDOM(true);
            component.setFollowRedirects(HttpBase.REDIRECT_NEVER);
            component.setLocalFile("");
            component.setPassword("");
            component.setTimeout(60);
            component.setTransferredDataLimit(0L);
            component.setURL("");
            component.setUser("");
            component.setXElementName("");
            component.setXPath("");
      } catch (StatusException e) {
      }

      // This runs after the catch, so the flag is cleared even when one of the default setters
      // throws StatusException.
      component.initializing = false;
  }

  /**
   * The authorization type.
   */
  public String getAuthorization() {
    return component.getAuthorization();
  }
  /**
   * Each setter turns a StatusException from the core into an ElvoVoException with the same code.
   * Getters return the core's value directly and declare no checked exception.
   */
  public void setAuthorization(String setAuthorizationValue) throws ElvoVoException {
    try {
      component.setAuthorization(setAuthorizationValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Whether to build the DOM as the JSON data is parsed. 
   */
  public void setBuildDOM(boolean setBuildDOMValue) throws ElvoVoException {
    try {
      component.setBuildDOM(setBuildDOMValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Whether the component is connected.
   */
  public boolean isConnected() {
    return component.isConnected();
  }
  public void setConnected(boolean setConnectedValue) throws ElvoVoException {
    try {
      component.setConnected(setConnectedValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The content type part of an HTTP header.
   */
  public String getContentType() {
    return component.getContentType();
  }
  public void setContentType(String setContentTypeValue) throws ElvoVoException {
    try {
      component.setContentType(setContentTypeValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * An HTTP Method to be used in the Request line.
   */
  public String getHTTPMethod() {
    return component.getHTTPMethod();
  }
  public void setHTTPMethod(String setHTTPMethodValue) throws ElvoVoException {
    try {
      component.setHTTPMethod(setHTTPMethodValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * A local file to be included in the request.
   */
  public String getLocalFile() {
    return component.getLocalFile();
  }
  public void setLocalFile(String setLocalFileValue) throws ElvoVoException {
    try {
      component.setLocalFile(setLocalFileValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The other headers that should appear in the request.
   */
  public String getOtherHeaders() {
    return component.getOtherHeaders();
  }
  public void setOtherHeaders(String setOtherHeadersValue) throws ElvoVoException {
    try {
      component.setOtherHeaders(setOtherHeadersValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The parsed message headers from the last request.
   */
  public HeaderList getParsedHeaders() {
     // A new HeaderList is wrapped around the core's current parsed-header list on each call.
     return new HeaderList(component.getParsedHeaders(), true);
  }


  /**
   * The password used to authenticate to the server.
   */
  public void setPassword(String setPasswordValue) throws ElvoVoException {
    try {
      component.setPassword(setPasswordValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The data to be posted to the HTTP server.
   */
  public void setPostData(byte[] setPostDataValue) throws ElvoVoException {
    try {
      // The array is cloned, so later changes the caller makes to it do not reach the data given
      // to the core; null is passed through as null.
      component.setPostData(setPostDataValue != null ? setPostDataValue.clone() : null);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The HTTP status information of the last response.
   */
  public String getStatusLine() {
    return component.getStatusLine();
  }


  /**
   * A timeout for the component.
   */
  public void setTimeout(int setTimeoutValue) throws ElvoVoException {
    try {
      component.setTimeout(setTimeoutValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The data transferred from the server.
   */
  public byte[] getTransferredData() {
    // No copy is made here, unlike setPostData.
    return component.getTransferredData();
  }


  /**
   * The username to use in the authentication.
   */
  public void setUser(String setUserValue) throws ElvoVoException {
    try {
      component.setUser(setUserValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The children of current element in the tree.
   */
  public JSONElementList getXChildren() {
    // The list is built with readOnly true, so calling addAll on it throws
    // UnsupportedOperationException; each call builds a new wrapper.
    return new JSONElementList(component.getXChildrenList(), true);
  }


  /**
   * The XPath to the current element in the tree.
   */
  public void setXPath(String setXPathValue) throws ElvoVoException {
    try {
      component.setXPath(setXPathValue);
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The value of the current element in the tree.
   */
  public String getXText() {
    return component.getXText();
  }


  /**
   * The data to be posted to the HTTP server.
   */
  public void setPostData(String setPostDataValue) throws ElvoVoException {
    try {
      // String.getBytes() encodes with the platform default charset, so non-ASCII post data
      // depends on the device setting.
      component.setPostData(setPostDataValue.getBytes());
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Set once the first license check passes or the dialog has been shown; after that, every
   * operation call skips checkLicense.
   */
  private boolean evaluationShown = false;
  /**
   * Used only to build the evaluation dialog. It is cleared in checkLicense's finally block, so
   * the Context is not kept after the first check.
   */
  private Context context;
  /**
   * On a RuntimeException from the key check, the message is logged and then either the dialog is
   * shown (Context present) or the exception is rethrown (no Context). A rethrow leaves
   * evaluationShown false in the caller, so the next operation checks again; by then context is
   * null, so a repeated failure throws.
   */
  private void checkLicense() {
    try {
      RalvoTix.LicenseManager.checkRuntimeKey(68, Jsons.class, licenseKey);
    } catch (RuntimeException e) {
      Log.e("IP*Works! SSL V9", e.getMessage());
      if (context != null) {
          String msg = "IP*Works! SSL V9 (Jsons component).\r\n"
                      +"This application uses an evaluation version of the component. "
                      +"You may test it for a period of 30 days as specified in the Licensing ";
          msg += "Agreement.  Further use requires a license.  For more information, ";
          msg += "please visit www.component-vendor.example.";
	        // On a thread with no Looper this call blocks until OK is pressed.
	        showEvaluationDialog(msg);
	        evaluationShown = true;
      } else {
        throw e;
      }
    } finally {
      context = null;
    }
  }

  /**
   * Shows a dialog that cannot be cancelled and has one OK button. On a thread without a Looper,
   * it prepares one, posts show() to it and runs Looper.loop(), which blocks until the OK handler
   * posts quit(). On a thread that already has a Looper, it shows the dialog and returns at once.
   */
  private void showEvaluationDialog(String msg) {
    // True when the calling thread has no Looper yet; this value selects the blocking path below.
    final boolean mainThread = Looper.myLooper() == null;
    if (mainThread) {
      // Must run before the Handler is created, because new Handler() binds to the current
      // thread's Looper and throws if there is none.
      Looper.prepare();
    }
    final AlertDialog.Builder builder  = new AlertDialog.Builder(context);
    // Bound to this thread's Looper, so the runnables posted to it run inside Looper.loop() below.
    final android.os.Handler handler = new android.os.Handler();
    DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mainThread) {
          // Quitting the Looper ends the loop() call below, which lets showEvaluationDialog return
          // after the dialog is dismissed.
          handler.post(new Runnable() {
            @Override
            public void run() {
              Looper.myLooper().quit();
            }
          });
        }
      }
    };

    builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", ocl);
    if (mainThread) {
      // Posted instead of shown directly, so show() runs once loop() is dispatching messages.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Blocks here until quit() is posted from the OK handler.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else builder.show();
  }

  /**
   * Sets or retrieves HTTP/HTTPS configuration settings.
   */
  public String config(String configurationString) throws ElvoVoException {
    try {
// The license is checked only while evaluationShown is false. A RuntimeException from checkLicense
// is not a StatusException, so it leaves this method without being wrapped.
if (!evaluationShown) {this.checkLicense();
evaluationShown = true;}    return component.config(configurationString);

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Sends a delete command to the server.
   */
  public void delete(String url) throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
// If the license check throws, the delete is never forwarded to the core.
evaluationShown = true;}    component.delete(url);

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * This method processes events from the internal message queue.
   */
  public void doEvents() throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
// Even message processing is held back until the license check has passed once.
evaluationShown = true;}    component.doEvents();

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Sends the get command to the server.
   */
  public void get(String url) throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
// The one-time license check runs before any request is sent.
evaluationShown = true;}    component.get(url);

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Reads JSON from the given input.
   */
  public void input(String input) throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
// The input is parsed by the core only after the license check passes.
evaluationShown = true;}    component.input(input);

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Sends a post command to the server.
   */
  public void post(String url) throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
// The post sends whatever post data was last set through setPostData.
evaluationShown = true;}    component.post(url);

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Sends a put command to the server.
   */
  public void put(String url) throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
evaluationShown = true;}    component.put(url);

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Resets the component.
   */
  public void reset() throws ElvoVoException {
    try {
if (!evaluationShown) {this.checkLicense();
// reset is also gated by the license check, unlike the property setters.
evaluationShown = true;}    component.reset();

    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
  * Initiates the shutdown of the component. 
  */
  public void dispose() throws ElvoVoException {
    try {
      // The null check covers a component that was never created. Each call to dispose is
      // forwarded, so disposing twice reaches the core twice.
      if (component != null)
        component.dispose();
    }
    catch (StatusException e) {
      throw new ElvoVoException(e);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // dispose runs on collection, and super.finalize() runs even if dispose throws.
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }


  // event firers
  @Override
  public void fireCharacters(byte[] text) {
    // Every fire method has this shape. With no listener, nothing is built. Otherwise the
    // arguments go into a new event and the listener is called. A Throwable from the listener is
    // wrapped as a StatusException, sent to the listener's error() as a JsonsErrorEvent, then
    // reported to the core. The byte array is passed on as received.
    if (eventListener != null) {
      JsonsCharactersEvent e = new JsonsCharactersEvent(this);
      e.text = text;
      try {
        eventListener.characters(e);
      }
      catch (Throwable ie) {
        // Built from code -1 and a message with "External application error: " in front of the
        // listener's text. For example, a listener that throws with message "bad" produces
        // "External application error: bad".
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        // The core is told of the failure after the listener's error() has seen it.
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireConnected(int statusCode, String description) {
    // The status code and description from the core reach the listener unchanged.
    if (eventListener != null) {
      JsonsConnectedEvent e = new JsonsConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connected(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    // connectionEvent, statusCode and description are copied as given; the core decides what they
    // hold.
    if (eventListener != null) {
      JsonsConnectionStatusEvent e = new JsonsConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connectionStatus(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireDisconnected(int statusCode, String description) {
    // Handled the same way as fireConnected, but through the disconnected callback.
    if (eventListener != null) {
      JsonsDisconnectedEvent e = new JsonsDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.disconnected(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireEndElement(String element) {
    // Fired when a parsed element closes; it pairs with fireStartElement for the same element
    // name.
    if (eventListener != null) {
      JsonsEndElementEvent e = new JsonsEndElementEvent(this);
      e.element = element;
      try {
        eventListener.endElement(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      JsonsErrorEvent e = new JsonsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireHeader(String field, String value) {
    // One event is fired per header field and value pair passed in by the core.
    if (eventListener != null) {
      JsonsHeaderEvent e = new JsonsHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        eventListener.header(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireIgnorableWhitespace(String text) {
    // The whitespace text is passed as a String, unlike fireCharacters, which passes bytes.
    if (eventListener != null) {
      JsonsIgnorableWhitespaceEvent e = new JsonsIgnorableWhitespaceEvent(this);
      e.text = text;
      try {
        eventListener.ignorableWhitespace(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireRedirect(String location, boolean[] accept) {
    if (eventListener != null) {
      JsonsRedirectEvent e = new JsonsRedirectEvent(this);
      e.location = location;
      e.accept = accept[0];
      try {
        eventListener.redirect(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
      // Runs even when the listener threw, so a change made to e.accept before the throw still
      // reaches the core.
      accept[0] = e.accept;
    }
  }


  @Override
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (eventListener != null) {
      JsonsSetCookieEvent e = new JsonsSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;
      try {
        eventListener.setCookie(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (eventListener != null) {
      JsonsSSLServerAuthenticationEvent e = new JsonsSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];
      try {
        eventListener.SSLServerAuthentication(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
      // Written back after the catch, so it runs whether or not the listener threw.
      accept[0] = e.accept;
    }
  }


  @Override
  public void fireSSLStatus(String message) {
    // The TLS status text from the core is forwarded unchanged.
    if (eventListener != null) {
      JsonsSSLStatusEvent e = new JsonsSSLStatusEvent(this);
      e.message = message;
      try {
        eventListener.SSLStatus(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireStartElement(String element) {
    // Opens the element that a later fireEndElement with the same name closes.
    if (eventListener != null) {
      JsonsStartElementEvent e = new JsonsStartElementEvent(this);
      e.element = element;
      try {
        eventListener.startElement(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  @Override
  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    // The HTTP version, status code and description of the response line are passed to the
    // listener's status() callback.
    if (eventListener != null) {
      JsonsStatusEvent e = new JsonsStatusEvent(this);
      e.HTTPVersion = HTTPVersion;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.status(e);
      }
      catch (Throwable ie) {
        StatusException se = new StatusException(ie, -1, "External application error: " + ie.getMessage());
        JsonsErrorEvent ee = new JsonsErrorEvent(this);
        ee.errorCode = se.getCode();
        ee.description = se.getMessage();
        eventListener.error(ee);
        component.reportError(se);
      }
    }
  }


  /**
   * Sets the given JsonsEventListener implementation as the component's listener.
   * @param value An implementation of JsonsEventListener to set 
   */
  public synchronized void addJsonsEventListener(JsonsEventListener value) throws java.util.TooManyListenersException {
    // Replaces any earlier listener instead of adding to it, and passing null stops all events.
    // TooManyListenersException is declared, but this body never throws it.
    eventListener = value;
  }

}
