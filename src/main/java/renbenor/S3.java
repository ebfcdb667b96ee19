/*
 * Wraps an S3Client engine as an Android component whose setters, getters and action methods
 * forward to the engine, rewrapping each S3Exception as a RenbeNorException. The constructor hands
 * this object to the engine and seeds its defaults. Each action method except dispose first runs a
 * license check, once per instance, which may show a blocking evaluation dialog through the stored
 * Context. The fire methods build an event object from their arguments and pass it to the single
 * registered S3EventListener. A listener that throws is reported back through its error callback
 * and to the engine.
 */
package renbenor;

import WelveDor.S3Client;
import WelveDor.S3Exception;
import WelveDor.S3Listener;
import WelveDor.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * A Component That Can Create and Delete Amazon S3 Buckets and Objects.
 *
 */
public class S3 implements S3Listener, Serializable {

  //encapsulated object
  private S3Client engine = null;

  //event listener
  private transient S3EventListener listener = null;

  /**
   * Passed to LicenseChecker on the first checked action; it stays null when the no-argument
   * constructor is used.
   */
  private String licenseKey = null;
  private transient String cachedText;
  /**
   * Set true after checkLicense returns normally, including when the evaluation dialog was shown
   * instead. It is not transient, so a deserialized instance keeps its checked state.
   */
  private boolean licenseChecked = false;
  /**
   * Needed only to build the evaluation dialog. checkLicense clears it in its finally block, and
   * without a Context a failed license check throws instead of showing a dialog.
   */
  private Context context;

  public S3() {
    this(null, null);
  }
  public S3(String licenseKey) {
    this(null, licenseKey);
  }
  /**
   * Applies the defaults below. An S3Exception from any of them is swallowed, so every default
   * after the failing setter is silently skipped.
   */
  public S3(Context context, String licenseKey) {
    this.licenseKey = licenseKey;
    this.context = context;
    try {
      engine = new S3Client(this, this);
      // Raised only while the defaults are applied, and lowered again after the try block whether
      // or not a setter threw an S3Exception.
      engine.settingDefaults = true;
      boolean isUI = false;
      // Records whether the constructing thread has a message loop; a non-null Looper does not by
      // itself mean the main thread.
      if(Looper.myLooper() != null) {
        isUI = true;
      }
      engine.setHasLooper(isUI);
      engine.setAccessKey("");
      engine.setAclType(0);
      engine.setBucketName("");
      engine.setMode(0);
      engine.setLocalFile("");
      engine.setDelimiter("");
      engine.setMarker("");
      engine.setPrefix("");
      engine.setOverwrite(false);
      engine.setExtraSetting("");
      engine.setSecretKey("");
      // The other defaults are empty strings, zero or false; the timeout alone gets a non-zero
      // default of 60.
      engine.setTimeout(60);
    } catch(S3Exception ex) { }
    engine.settingDefaults = false;
  }

  /**
   * Each setter here and below forwards its value to the engine unchanged and rethrows an engine
   * S3Exception wrapped in a RenbeNorException. None of them runs the license check.
   */
  public void setAccessKey(String val) throws RenbeNorException {
    try {
      engine.setAccessKey(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public String getBucket() { return engine.getBucketName(); }
  public void setBucket(String val) throws RenbeNorException {
    try {
      engine.setBucketName(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public boolean isConnected() { return engine.isConnected(); }
  public void setConnected(boolean val) throws RenbeNorException {
    try {
      engine.setConnected(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setContentType(String val) throws RenbeNorException {
    try {
      engine.setContentType(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setLocalFile(String val) throws RenbeNorException {
    try {
      engine.setLocalFile(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setObjectDelimiter(String val) throws RenbeNorException {
    try {
      engine.setDelimiter(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setObjectMarker(String val) throws RenbeNorException {
    try {
      engine.setMarker(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public String getObjectPrefix() { return engine.getPrefix(); }
  public void setObjectPrefix(String val) throws RenbeNorException {
    try {
      engine.setPrefix(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  /**
   * Returns the engine's object list inside a read-only S3ObjectList, so addAll on it throws
   * UnsupportedOperationException.
   */
  public S3ObjectList getObjects() {
    
    return new S3ObjectList(engine.getObjects(), true);
  }

  public void setOtherHeaders(String val) throws RenbeNorException {
    try {
      engine.setOtherHeaders(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setOverwrite(boolean val) throws RenbeNorException {
    try {
      engine.setOverwrite(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  /**
   * Wrapped read-only in the same way as getObjects.
   */
  public HeaderList getParsedHeaders() {
    
    return new HeaderList(engine.getParsedHeaders(), true);
  }

  public void setSecretKey(String val) throws RenbeNorException {
    try {
      engine.setSecretKey(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public String getStatusLine() { return engine.getStatusLine(); }

  public void setTimeout(int val) throws RenbeNorException {
    try {
      engine.setTimeout(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setUseSSL(boolean val) throws RenbeNorException {
    try {
      engine.setUseHttps(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void setUseVirtualHosting(boolean val) throws RenbeNorException {
    try {
      engine.setVirtualHost(val);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  /**
   * Encodes the text with the platform default charset. A null argument throws
   * NullPointerException, which is not wrapped because only S3Exception is caught.
   */
  public void setObjectData(String uploadData) throws RenbeNorException {
    try {
      engine.setObjectContent(uploadData.getBytes());
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  /**
   * Calls LicenseChecker with the fixed argument 11 and this class. On a RuntimeException it logs
   * the message. If a Context is present, it shows the evaluation dialog and returns normally;
   * otherwise it rethrows. The finally block clears context on every path. So after a rethrow, a
   * later check finds no Context and rethrows again, and licenseChecked never becomes true on that
   * instance.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(11,
          S3.class, licenseKey);
    } catch(RuntimeException e) {
      Log.e("Amazon Integrator V6", e.getMessage());
      if(context != null) {
        String evalMessage = "Amazon Integrator V6 (S3 component).\r\n";
        evalMessage += "This application uses an evaluation version of the component. ";
        evalMessage += "You may test it for a period of 30 days as specified in the Licensing ";
        evalMessage += "Agreement.  Further use requires a license.  For more information, ";
        evalMessage += "please visit www.vendor.example.";
        showEvaluationDialog(evalMessage);
        licenseChecked = true;
        return;
      }
      // Leaves the calling action as an unchecked exception, not as a RenbeNorException.
      throw e;
    }
    finally {
      context = null;
    }
  }

  private void showEvaluationDialog(final String message) {
    // without a looper on this thread, run a temporary one until the dialog is dismissed
    boolean interactive = false;
    if(Looper.myLooper() == null) {
      interactive = true;
    }
    if(interactive) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Created after any Looper.prepare, so it is bound to this thread's loop; both runnables
    // posted below run on that loop.
    final Handler handler = new Handler();
    final boolean quitLooper = interactive;
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if(quitLooper) {
          // Quit is posted rather than called directly, so the loop stops only after this click
          // handler has returned.
          handler.post(new Runnable() {
            public void run() {
              Looper.myLooper().quit();
            }
          });
        }
      }
    };
    // Not cancelable, so OK is the only way to dismiss the dialog. In the temporary-loop case it
    // is also the only way Looper.loop returns.
    builder.setMessage(message)
    .setCancelable(false)
    .setPositiveButton("OK", clickListener);
    if(interactive) {
      // Show is posted so that it runs once the loop below starts. Looper.loop then blocks this
      // thread until OK posts the quit.
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // With an existing loop, the dialog is shown and this method returns at once, so the action
      // proceeds while the dialog is still visible.
      builder.show();
    }
  }

  //public methods
  public String config(String configurationString) throws RenbeNorException {
    try {
      // The first action on an instance runs the license check. licenseChecked is set only when
      // checkLicense returns, so a thrown RuntimeException leaves it false and the next action
      // checks again. The same gate opens each action method below.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      // Returns the engine's reply to the configuration string unchanged.
      return engine.config(configurationString);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void copyObject(String sourceBucket, String sourceObject, String newObjectName) throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.copyObject(sourceBucket, sourceObject, newObjectName);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void createBucket() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.createBucket();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void createObject(String objectName) throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      // createObject uploads through the engine's putObject call.
      engine.putObject(objectName);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void deleteBucket() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.deleteBucket();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void deleteObject(String objectName) throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.deleteObject(objectName);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void getObject(String objectName) throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.getObject(objectName);
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void interrupt() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.interrupt();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void listBuckets() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.listBuckets();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void listObjects() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.listObjects();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void reset() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.reset();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void resetHeaders() throws RenbeNorException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.resetHeaders();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  public void dispose() throws RenbeNorException {
    // Skips the license check and tolerates a null engine, so finalize can call it on any
    // instance.
    try {
      if (engine != null)
        engine.dispose();
    } catch(S3Exception ex) {
      throw new RenbeNorException(ex);
    }
  }

  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      // Runs even when dispose throws.
      super.finalize();
    }
  }

  //events
  //bucketList
  public void fireBucketList(String bucketName, String creationDate, String ownerId, String ownerName, String otherData) {
    // With no listener registered, the event is not built and the notification is dropped. This
    // early return opens every fire method below.
    if(listener == null) {
      return;
    }
    S3BucketListEvent e = new S3BucketListEvent(this);
    e.bucketName = bucketName;
    e.creationDate = creationDate;
    e.ownerId = ownerId;
    e.ownerName = ownerName;
    e.otherData = otherData;
    // A Throwable from the listener becomes an S3Exception with code -1. It is delivered both to
    // the listener's error callback and to engine.reportError. An exception thrown by error()
    // itself is not caught and leaves this method. Each fire method below handles failures the
    // same way.
    try {
      listener.bucketList(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //connected
  public void fireConnected(int statusCode, String description) {
    if(listener == null) {
      return;
    }
    S3ConnectedEvent e = new S3ConnectedEvent(this);
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.connected(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //disconnected
  public void fireDisconnected(int statusCode, String description) {
    if(listener == null) {
      return;
    }
    S3DisconnectedEvent e = new S3DisconnectedEvent(this);
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.disconnected(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //endTransfer
  public void fireEndTransfer(int direction) {
    if(listener == null) {
      return;
    }
    S3EndTransferEvent e = new S3EndTransferEvent(this);
    e.direction = direction;
    try {
      listener.endTransfer(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //header
  public void fireHeader(String field, String value) {
    if(listener == null) {
      return;
    }
    S3HeaderEvent e = new S3HeaderEvent(this);
    e.field = field;
    e.value = value;
    try {
      listener.header(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //objectList
  public void fireObjectList(String objectName, String objectModifiedDate, long objectSize, String ETag, String ownerId, String ownerName, String uploadId, String otherData) {
    if(listener == null) {
      return;
    }
    S3ObjectListEvent e = new S3ObjectListEvent(this);
    e.objectName = objectName;
    e.objectModifiedDate = objectModifiedDate;
    e.objectSize = objectSize;
    e.ETag = ETag;
    e.ownerId = ownerId;
    e.ownerName = ownerName;
    e.uploadId = uploadId;
    e.otherData = otherData;
    try {
      listener.objectList(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //prefixList
  public void firePrefixList(String prefix, String otherData) {
    if(listener == null) {
      return;
    }
    S3PrefixListEvent e = new S3PrefixListEvent(this);
    e.prefix = prefix;
    e.otherData = otherData;
    try {
      listener.prefixList(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //SSLServerAuthentication
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if(listener == null) {
      return;
    }
    S3SSLServerAuthenticationEvent e = new S3SSLServerAuthenticationEvent(this);
    e.certEncoded = certEncoded;
    e.certSubject = certSubject;
    e.certIssuer = certIssuer;
    e.status = status;
    // accept is a one-element in/out array. The listener sees accept[0] and may change e.accept,
    // and that value is copied back afterwards even if the listener threw. For example, if
    // accept[0] is false and the listener sets e.accept to true, accept[0] ends up true.
    e.accept = accept[0];
    try {
      listener.SSLServerAuthentication(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
    accept[0] = e.accept;
  }
  //SSLStatus
  public void fireSSLStatus(String message) {
    if(listener == null) {
      return;
    }
    S3SSLStatusEvent e = new S3SSLStatusEvent(this);
    e.message = message;
    try {
      listener.SSLStatus(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //startTransfer
  public void fireStartTransfer(int direction) {
    if(listener == null) {
      return;
    }
    S3StartTransferEvent e = new S3StartTransferEvent(this);
    e.direction = direction;
    try {
      listener.startTransfer(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //status
  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    if(listener == null) {
      return;
    }
    S3StatusEvent e = new S3StatusEvent(this);
    e.HTTPVersion = HTTPVersion;
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.status(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }
  //transfer
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if(listener == null) {
      return;
    }
    S3TransferEvent e = new S3TransferEvent(this);
    e.direction = direction;
    e.bytesTransferred = bytesTransferred;
    e.percentDone = percentDone;
    // The array is passed by reference, so the listener sees the caller's buffer itself.
    e.text = text;
    try {
      listener.transfer(e);
    } catch (Throwable e1) {
      S3Exception e2 = new S3Exception(e1, -1, "External application error: " + e1.getMessage());
      S3ErrorEvent ee = new S3ErrorEvent(this);
      ee.errorCode = e2.getCode();
      ee.description = e2.getMessage();
      listener.error(ee);
      engine.reportError(e2);
    }
  }

  //event registration methods
  public synchronized void addS3EventListener(S3EventListener listener) throws TooManyListenersException {
    // Replaces any previously registered listener rather than adding one, and never throws
    // TooManyListenersException; passing null turns off all events. The field is transient, so a
    // deserialized instance has no listener until one is set again.
    this.listener = listener;
  }
}
