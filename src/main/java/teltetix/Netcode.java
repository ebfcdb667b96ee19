/*
 * Wraps a NetcodeEngine behind a public API. The constructor builds the engine with this object as
 * its event sink and applies default settings. Setters and getters forward to the engine, and any
 * NativeIpException is rethrown as TelteTixException. The first decode or encode runs a runtime
 * key check: if it throws while a Context is held, an Android dialog is shown and the operation
 * goes on, otherwise the exception reaches the caller. fireProgress passes progress to
 * eventListener when it is set.
 */
package teltetix;

import ObnoLin.LicenseInstallerBase;
import ObnoLin.NetcodeEngine;
import ObnoLin.NativeIpException;
import ObnoLin.NetcodeEventSink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

public class Netcode implements NetcodeEventSink, Serializable {
	private transient String tag = null;
	/**
	 * Created in the constructor and used by every public method.
	 */
	private NetcodeEngine engine = null;
	private transient NetcodeEventListener eventListener = null;

	private String licenseKey = null;
	/**
	 * Read only on the license path; checkLicense sets it to null in its finally block on every
	 * outcome.
	 */
	private Context context;

	/**
	 * Set once checkLicense returns, so the key check runs at most once per instance; if
	 * checkLicense throws, the flag stays false and the next decode or encode checks again.
	 */
	private boolean evalShown = false;
	
    /**
     * Without a Context, a failing key check makes decode or encode throw rather than show a
     * dialog.
     */
    public Netcode(String licenseKey) {
      this((Context)null, licenseKey);
    }
    
    public Netcode() {
      this((Context)null, null);
    }
    
    public Netcode(Context context, String licenseKey) {
      super();
      this.licenseKey = licenseKey;
      this.context = context;

      // A NativeIpException from any call here ends setup without reaching the caller, and the
      // later defaults are left unset.
      try {
        this.engine = new NetcodeEngine(this, this);
        // initializing stays true during the default setup below and is cleared after the try, on
        // both the normal and the exception path.
        engine.initializing = true;
        // Tells the engine whether the constructing thread already has a Looper.
        engine.setLooperAvailable(Looper.myLooper() != null);
        engine.setDecodedFile("");
        engine.setOtherHeaders("");
        engine.setEncodedFile("");
        
        engine.setFormat(0);
        engine.setFileMode("0755");
        engine.setEventsEnabled(false);
        engine.setMode(1);
      } catch (NativeIpException nativeEx) {
      }
      engine.initializing = false;
    }

	public byte[] getDecodedData() {
		return engine.getDecodedData();
	}

	public void setDecodedData(byte[] decodedData) throws TelteTixException {
		try {
			// The array is cloned, so later edits by the caller do not reach the engine; null is
			// passed on as null.
			engine.setDecodedData((decodedData != null) ? decodedData.clone() : (byte[]) null);
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	public void setDecodedFile(String decodedFile) throws TelteTixException {
		try {
			engine.setDecodedFile(decodedFile);
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	public byte[] getEncodedData() {
		return engine.getEncodedData();
	}

	public void setEncodedData(byte[] encodedData) throws TelteTixException {
		try {
			// Cloned as in setDecodedData, so the caller keeps sole use of its own array; null
			// stays null.
			engine.setEncodedData((encodedData != null) ? encodedData.clone() : (byte[]) null);
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	public void setFormat(int format) throws TelteTixException {
		try {
			engine.setFormat(format);
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	public void setDecodedData(String decodedData) throws TelteTixException {
		try {
			// Encodes with the platform default charset. A null string throws NullPointerException
			// here, which is not wrapped in TelteTixException.
			engine.setDecodedData(decodedData.getBytes());
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	
	/**
	 * Passes licenseKey and this class to LicenseInstallerBase.checkRuntimeKey. A RuntimeException
	 * from that call is logged and rethrown if no Context is held; otherwise the evaluation dialog
	 * is shown.
	 */
	private void checkLicense() {
		try {
			LicenseInstallerBase.checkRuntimeKey(14, Netcode.class, licenseKey);
		} catch (RuntimeException e) {
			Log.e("IP*Works! V9", e.getMessage());
			if (context == null) throw e;
			
			String msg = "IP*Works! V9 (Netcode component).\r\n" +
	        		           "This application uses an evaluation version of the component. " +
	        		           "You may test it for a period of 30 days as specified in the Licensing "+
	        		           "Agreement.  Further use requires a license.  For more information, "+
	        		           "please visit www.vendor.example.";
			showEvalDialog(msg);
			evalShown = true;
		} finally {
			// Runs on every outcome, including the rethrow, so the Context is dropped after the
			// first check.
			context = null;
		}
	}

	/**
	 * Shows a non-cancelable dialog with one OK button. On a thread without a Looper it prepares
	 * one, posts the show call and blocks in Looper.loop until OK posts a quit. On a thread that
	 * already has a Looper it shows the dialog and returns at once.
	 */
	private void showEvalDialog(String message) {
	      boolean quitLooper = Looper.myLooper() == null;
	      if (quitLooper) Looper.prepare();
	      
	      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      final Handler handler = new Handler();
	      
	      DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only a Looper prepared by this method is quit, so a caller's own message
					// loop keeps running.
					if (quitLooper) {
						handler.post(new Runnable() {
							public void run() {
								Looper.myLooper().quit();
							}
						});
					}
				}
			};
			builder.setMessage(message).setCancelable(false).setPositiveButton("OK", onOkListener);

			if (quitLooper) {
				// Posted rather than called, so the dialog is shown once Looper.loop is processing
				// messages.
				handler.post(new Runnable() {
					
					public void run() {
						builder.show();
					}
				});
				// Blocks here until the quit posted by the OK handler ends the loop.
				Looper.loop();
				Log.d("SSL", "Out of looper!");
			} else {
				builder.show();
			}
	}

	public void decode() throws TelteTixException {
		try {
			// Only the first call reaches checkLicense; the evalShown field covers the case where
			// the check fails.
			if (!evalShown) {
				checkLicense();
				evalShown = true;
			}
			engine.decode();
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	public void encode() throws TelteTixException {
		try {
			if (!evalShown) {
				checkLicense();
				evalShown = true;
			}
			engine.encode();
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	/**
	 * Skips the engine call when engine is null; finalize also calls this method.
	 */
	public void dispose() throws TelteTixException {
		try {
			if (engine != null) {
				engine.dispose();
			}
		} catch (NativeIpException nativeEx) {
			throw new TelteTixException(nativeEx);
		}

	}

	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}

	}

	/**
	 * Does nothing when eventListener is null. Otherwise it sends a progress event carrying
	 * percentDone. Any Throwable from the listener becomes a NativeIpException with code -1; its
	 * code and message go to the listener's error method, and the exception is then handed to
	 * engine.setCallbackError.
	 */
	public void fireProgress(int percentDone) {
		
		if(eventListener != null) {
			NetcodeProgressEvent e = new NetcodeProgressEvent(this);
			e.percentDone = percentDone;
			try{
				eventListener.progress(e);
			}catch(Throwable t) {
				NativeIpException ex = new NativeIpException(t, -1, "External application error: " + t.getMessage());
				NetcodeErrorEvent e2 = new NetcodeErrorEvent(this);
				e2.errorCode = ex.getCode();
				e2.description = ex.getMessage();
				// If error itself throws, that Throwable leaves fireProgress and setCallbackError
				// is not reached.
				eventListener.error(e2);
				engine.setCallbackError(ex);
			}
		}
	}
}
