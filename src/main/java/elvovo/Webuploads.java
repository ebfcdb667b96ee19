/*
 * Wraps an upload engine behind a public API and relays the engine's callbacks to one application
 * listener. The constructor builds the Engine and applies default settings. Setters and actions
 * forward to the engine and rethrow its StatusException as ElvoVoException. The first call to
 * addFileVar, addFormVar, config or uploadTo runs a runtime key check, which may show a blocking
 * evaluation dialog, and then clears the stored Context. Each fire method copies its arguments
 * into a fresh event object and calls the listener. Any Throwable from the listener is turned into
 * an error event plus an engine error.
 */
package elvovo;

import RalvoTix.ComponentEvents;
import RalvoTix.Engine;
import RalvoTix.HttpBase;
import RalvoTix.LicenseManager;
import RalvoTix.StatusException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Webuploads implements ComponentEvents, Serializable {

  private transient String errorMessage = null;
  /**
   * Used only to build the evaluation dialog. checkLicense sets it to null after its first run, so
   * the object does not keep it afterwards.
   */
  private Context context;

  /**
   * Every public operation and every fire method routes through this engine, and dispose releases
   * it.
   */
  private Engine engine = null;
  /**
   * The single listener for all events. While it is null, every fire method returns without
   * building an event. Being transient, it is not part of the serialized state.
   */
  private transient WebuploadsEventListener eventListener = null;

  /**
   * Key handed to the runtime check. It is null when the object is built through the no-argument
   * constructor.
   */
  private String licenseKey = null;
  /**
   * Set once checkLicense has completed from an action method, so the check and dialog run at most
   * once per object. It stays false when the check throws, so the check repeats on the next action
   * call.
   */
  private boolean evaluationShown = false;

  /**
   * Applies fixed defaults: empty URL, local file, user, password, authorization and Accept
   * values, basic auth, no redirects followed, a timeout of 60 and a transferred data limit of 0L.
   * Context and license may be null. A null context makes a failed license check throw instead of
   * showing a dialog.
   */
  public Webuploads(Context ctx, String license) {
    licenseKey = license;
    context = ctx;

    try {
      engine = new Engine(this, this);

      // The flag is raised around the default setters below. It is cleared after the catch, so it
      // drops back to false even when a setter throws.
      engine.initializing = true;
      // Reports whether the constructing thread has a Looper; this is asked only when the engine
      // says it needs one.
      if (engine.needsLooper()) engine.setLooperThread(Looper.myLooper() != null);
      engine.setAccept("");
      engine.setAuthorization("");
      engine.setAuthScheme(HttpBase.AUTH_BASIC);
      engine.setFollowRedirects(HttpBase.REDIRECT_NEVER);
      engine.setLocalFile("");
      engine.setPassword("");
      engine.setTimeout(60);
      engine.setTransferredDataLimit(0L);
      engine.setURL("");
      engine.setUser("");

    } catch (StatusException ext) {}
    engine.initializing = false;
  }

  /**
   * No context and no key, so a failed check on the first action call reaches the caller as an
   * exception rather than a dialog.
   */
  public Webuploads() {
    this(null, null);
  }

  /**
   * Same as the no-argument form but with a key. Without a context, a failed check still throws to
   * the caller.
   */
  public Webuploads(String license) {
    this(null, license);
  }

  /**
   * Engine StatusExceptions reach callers wrapped in ElvoVoException.
   */
  public void setAuthorization(String value) throws ElvoVoException {
    try {
      engine.setAuthorization(value);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void setOtherHeaders(String value) throws ElvoVoException {
    try {
      engine.setOtherHeaders(value);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Replaces the default of 60 set by the constructor; this class does no range check of its own.
   */
  public void setTimeout(int value) throws ElvoVoException {
    try {
      engine.setTimeout(value);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Returns whatever the engine holds. No license check runs here, unlike the action methods.
   */
  public byte[] getTransferredData() {
    return engine.getTransferredData();
  }

  /**
   * On a failed check this logs the message, then either rethrows when there is no context, or
   * shows the evaluation dialog and sets the flag. The finally block drops the context on every
   * path. Example: new Webuploads() followed by uploadTo with a failing check lets the
   * RuntimeException escape uploadTo and leaves evaluationShown false. The next action call checks
   * again, finds no context and throws again.
   */
  private void checkLicense() {
    try {
      // Only a RuntimeException from this call counts as a failed check; anything else propagates
      // unchanged.
      LicenseManager.checkRuntimeKey(51, Webuploads.class, licenseKey);
    }
    catch (RuntimeException ex) {
      Log.e("IP*Works! SSL V9", ex.getMessage());
      // Without a context no dialog can be built, so the failure goes to the caller of the action
      // method. That method catches only StatusException.
      if (context == null) throw ex;

      String msg = "IP*Works! SSL V9 (Webuploads component).\r\n";
      msg += "This application uses an evaluation version of the component. ";
      msg += "You may test it for a period of 30 days as specified in the Licensing ";
      msg += "Agreement.  Further use requires a license.  For more information, ";
      msg += "please visit www.vendor.example.";
      
      // On a thread without a Looper this call blocks until the user presses OK.
      showEvaluationDialog(msg);
      evaluationShown = true;

    } finally {
      // Runs on the dialog path and the rethrow path alike.
      context = null;
    }
  }

  /**
   * Shows a non-cancelable dialog with a single OK button. On a thread that already has a Looper
   * it shows the dialog and returns at once. Otherwise it prepares a Looper, posts the show to it
   * and runs Looper.loop, which blocks. Pressing OK dismisses the dialog and posts a quit for that
   * Looper, so loop returns and the method ends.
   */
  private void showEvaluationDialog(String msg) {
    boolean quitOnDismiss = false;
    if (Looper.myLooper() == null) {
      quitOnDismiss = true;
      // Must come before new Handler(), which binds to the current thread's Looper and fails on a
      // thread that has none.
      Looper.prepare();
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();
    // Copied into a final local so the anonymous click listener can read it.
    final boolean quitLooper = quitOnDismiss;
    final DialogInterface.OnClickListener oclick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, int id) {
        dialog.dismiss();
        if (quitLooper) {
          // Stop the looper that was started only to show this dialog.
		  handler.post(
            new Runnable() {
              @Override
              public void run() {
                Looper.myLooper().quit();
              }
          });
        }
      }
    };
    // With cancel disabled, the OK button is the only way to close the dialog, and it is also what
    // ends the temporary loop.
    builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", oclick);

    if (quitOnDismiss) {
      // Posted rather than called directly so the show runs inside the loop started below.
      handler.post(
        new Runnable() {
          @Override
          public void run() {
            builder.show();
          }
        });

      // Blocks until the quit posted by the OK handler runs.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else builder.show();
  }

  /**
   * The four action methods share this pattern: on the first call the license check runs and the
   * flag is set, then the engine call follows. Only StatusException is wrapped, so a
   * RuntimeException from the check passes through unchanged and leaves the flag false.
   */
  public void addFileVar(String name, String filename) throws ElvoVoException {
    try {
      if (!evaluationShown) {checkLicense(); evaluationShown = true;}
      engine.addFileVariable(name, filename);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void addFormVar(String name, String value) throws ElvoVoException {
    try {
      if (!evaluationShown) {checkLicense(); evaluationShown = true;}
      engine.addFormVariable(name, value);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Returns the engine's value for the given configuration command string.
   */
  public String config(String cmd) throws ElvoVoException {
    try {
      if (!evaluationShown) {checkLicense(); evaluationShown = true;}
      return engine.getConfiguration(cmd);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The check runs before the engine sees the URL, so a failed check with no context keeps the
   * upload from starting.
   */
  public void uploadTo(String url) throws ElvoVoException {
    try {
      if (!evaluationShown) {checkLicense(); evaluationShown = true;}
      engine.startUpload(url);
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Releases the engine when one was assigned; the null check covers an engine that was never set.
   */
  public void dispose() throws ElvoVoException {
    try {
      if (engine != null) engine.release();
    } catch(StatusException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Calls dispose when the object is collected, and always passes on to the superclass finalizer,
   * even when dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Each fire method follows this shape: return if there is no listener, fill a fresh event, then
   * call the listener. A Throwable from the listener becomes a StatusException with code -1 and an
   * "External application error" message. That code and message go to the listener's error method
   * as an error event, and then to engine.handleError.
   */
  @Override
  public void fireConnected(int statusCode, String description){
    if (eventListener == null)
      return;

    WebuploadsConnectedEvent e = new WebuploadsConnectedEvent(this);
    e.statusCode = statusCode;
    e.description = description;

    try {
      eventListener.connected(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      // The engine hears of the failure only after the listener's error method has returned.
      engine.handleError(se);
    }
  }

  /**
   * Passes the connection event name along with the status code and description.
   */
  @Override
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description){
    if (eventListener == null)
      return;

    WebuploadsConnectionStatusEvent e = new WebuploadsConnectionStatusEvent(this);
    e.connectionEvent = connectionEvent;
    e.statusCode = statusCode;
    e.description = description;

    try {
      eventListener.connectionStatus(e);
    } catch (Throwable e2) {
      StatusException se = new StatusException(e2, -1, "External application error: " + e2.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * Same handling as fireConnected, for the disconnected callback.
   */
  @Override
  public void fireDisconnected(int statusCode, String description){
    if (eventListener == null)
      return;

    WebuploadsDisconnectedEvent e = new WebuploadsDisconnectedEvent(this);
    e.statusCode = statusCode;
    e.description = description;

    try {
      eventListener.disconnected(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * The direction value is passed through unchanged.
   */
  @Override
  public void fireEndTransfer(int direction){
    if (eventListener == null)
      return;

    WebuploadsEndTransferEvent e = new WebuploadsEndTransferEvent(this);
    e.direction = direction;

    try {
      eventListener.endTransfer(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * Here a Throwable from the error method goes only to engine.handleError, with no second error
   * event, so a failing error method is not called again for its own failure.
   */
  @Override
  public void fireError(int errorCode, String description){
    if (eventListener == null)
      return;

    WebuploadsErrorEvent e = new WebuploadsErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;

    try {
      eventListener.error(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      engine.handleError(se);
    }
  }

  /**
   * Delivers one header field and its value per call.
   */
  @Override
  public void fireHeader(String field, String value){
    if (eventListener == null)
      return;

    WebuploadsHeaderEvent e = new WebuploadsHeaderEvent(this);
    e.field = field;
    e.value = value;

    try {
      eventListener.header(e);
    } catch (Throwable e2) {
      StatusException se = new StatusException(e2, -1, "External application error: " + e2.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * accept is a one-element array used as an in-out value. The engine's value is copied into the
   * event, the listener may change it, and it is written back afterwards, even when the listener
   * threw. With no listener the method returns early and accept[0] keeps the engine's value.
   */
  @Override
  public void fireRedirect(String location, boolean[] accept){
    if (eventListener == null)
      return;

    WebuploadsRedirectEvent e = new WebuploadsRedirectEvent(this);
    e.location = location;
    e.accept = accept[0];

    try {
      eventListener.redirect(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
    accept[0] = e.accept;
  }

  /**
   * Copies all six cookie attributes into the event as given.
   */
  @Override
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure){
    if (eventListener == null)
      return;

    WebuploadsSetCookieEvent e = new WebuploadsSetCookieEvent(this);
    e.name = name;
    e.value = value;
    e.expires = expires;
    e.domain = domain;
    e.path = path;
    e.secure = secure;

    try {
      eventListener.setCookie(e);
    } catch (Throwable e2) {
      StatusException se = new StatusException(e2, -1, "External application error: " + e2.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * Uses the same in-out handling of accept as fireRedirect, so the listener's decision on the
   * certificate reaches the engine. With no listener, the engine's value stands.
   */
  @Override
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept){
    if (eventListener == null)
      return;

    WebuploadsSSLServerAuthenticationEvent e = new WebuploadsSSLServerAuthenticationEvent(this);
    e.certEncoded = certEncoded;
    e.certSubject = certSubject;
    e.certIssuer = certIssuer;
    e.status = status;
    e.accept = accept[0];

    try {
      eventListener.SSLServerAuthentication(e);
    } catch (Throwable e2) {
      StatusException se = new StatusException(e2, -1, "External application error: " + e2.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
    accept[0] = e.accept;
  }

  /**
   * Delivers the status message string unchanged.
   */
  @Override
  public void fireSSLStatus(String message){
    if (eventListener == null)
      return;

    WebuploadsSSLStatusEvent e = new WebuploadsSSLStatusEvent(this);
    e.message = message;

    try {
      eventListener.SSLStatus(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * Same handling as fireEndTransfer, for the start of a transfer.
   */
  @Override
  public void fireStartTransfer(int direction){
    if (eventListener == null)
      return;

    WebuploadsStartTransferEvent e = new WebuploadsStartTransferEvent(this);
    e.direction = direction;

    try {
      eventListener.startTransfer(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * The text array is placed in the event by reference, not copied.
   */
  @Override
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text){
    if (eventListener == null)
      return;

    WebuploadsTransferEvent e = new WebuploadsTransferEvent(this);
    e.direction = direction;
    e.bytesTransferred = bytesTransferred;
    e.percentDone = percentDone;
    e.text = text;

    try {
      eventListener.transfer(e);
    } catch (Throwable e2) {
      StatusException se = new StatusException(e2, -1, "External application error: " + e2.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * Passes the percent done value straight into the event.
   */
  @Override
  public void fireUploadProgress(int percentDone){
    if (eventListener == null)
      return;

    WebuploadsUploadProgressEvent e = new WebuploadsUploadProgressEvent(this);
    e.percentDone = percentDone;

    try {
      eventListener.uploadProgress(e);
    } catch (Throwable e1) {
      StatusException se = new StatusException(e1, -1, "External application error: " + e1.getMessage());
      WebuploadsErrorEvent ee = new WebuploadsErrorEvent(this);
      ee.errorCode = se.getErrorCode();
      ee.description = se.getMessage();
      eventListener.error(ee);
      engine.handleError(se);
    }
  }

  /**
   * Stores l as the one listener, replacing any earlier one. Passing null switches event delivery
   * off.
   */
  public synchronized void addWebuploadsEventListener(WebuploadsEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

}
