package teltetix;

import ObnoLin.LicenseInstallerBase;
import ObnoLin.NativeIpException;
import ObnoLin.WebDavClientBase;
import ObnoLin.WebDavEventSink;
import RalvoTix.HttpBase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps one WebDAV engine and forwards each property and operation to it. Every NativeIpException
 * thrown by a forwarded call is rethrown as TelteTixException.
 */
public class Webdav implements WebDavEventSink, Serializable {

	private transient String reserved = null;
	private WebDavClientBase component = null;
	/**
	 * Only one listener is held at a time. The field is transient, so it is not restored after
	 * deserialization.
	 */
	private transient WebdavEventListener eventListener = null;
	private String licenseKey = null;
	/**
	 * Once true, the public operations skip the license check for the rest of this object's life.
	 */
	private boolean evaluationNoticeShown = false;
	/**
	 * Cleared by the first license check, so the dialog can appear at most once and the Context is
	 * not kept afterwards.
	 */
	private Context context;
  
	public Webdav() {
		this(null, null);
	}

	public Webdav(String runtimeKey) {
		this(null, runtimeKey);
	}

	/**
	 * Either argument may be null. With a null Context, a failed license check throws instead of
	 * showing a dialog.
	 */
	public Webdav(Context aContext, String runtimeKey) {
		licenseKey = runtimeKey;
		context = aContext;

		try {
	    	component = new WebDavClientBase(this, this);

	    	// initializing stays true while the defaults are applied and is set back to false
	    	// below, even if a NativeIpException cuts the sequence short.
	    	component.initializing = true;
	  		// Tells the engine whether the constructing thread already has a Looper.
	  		component.setLooperAvailable(Looper.myLooper() != null);

			component.setAuthScheme(HttpBase.AUTH_BASIC);
			component.setDepth(0);
			component.setFollowRedirects(HttpBase.REDIRECT_NEVER);
			component.setLocalFile("");
			component.setOtherHeaders("");
			component.setPassword("");
			component.setTimeout(60);
			component.setStartByte(0L);
			component.setUser("");
		} catch (NativeIpException e) {			
		}
	
		component.initializing = false;
	}

	public void setAuthScheme(int tmpAuthScheme) throws TelteTixException {
		try {
    		component.setAuthScheme(tmpAuthScheme);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public boolean isConnected() {	
		return component.isConnected();
	}

	public void setConnected(boolean tmpConnected) throws TelteTixException {
		try {
    		component.setConnected(tmpConnected);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public HTTPCookieList getCookies() {	
		return new HTTPCookieList(component.getCookies(), false);
	}

	public int getDepth()  {	
		return component.getDepth();
	}

	public void setDepth(int tmpDepth) throws TelteTixException {
		try {
    		component.setDepth(tmpDepth);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void setFollowRedirects(int tmpFollowRedirects) throws TelteTixException {
		try {
    		component.setFollowRedirects(tmpFollowRedirects);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void setLocalFile(String tmpLocalFile) throws TelteTixException {
		try {
    		component.setLocalFile(tmpLocalFile);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public String getOtherHeaders() {	
		return component.getOtherHeaders();
	}

	public void setOtherHeaders(String tmpOtherHeaders) throws TelteTixException {
		try {
    		component.setOtherHeaders(tmpOtherHeaders);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public HeaderList getParsedHeaders() {	
		return new HeaderList(component.getParsedHeaders(), true);
	}

	public void setPassword(String tmpPassword) throws TelteTixException {
		try {
    		component.setPassword(tmpPassword);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public DAVPropertyList getProperties() {	
		return new DAVPropertyList(component.getProperties(), false);
	}

	public String getStatusLine() {	
		return component.getStatusLine();
	}

	public void setTimeout(int tmpTimeout) throws TelteTixException {
		try {
    		component.setTimeout(tmpTimeout);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void setUser(String tmpUser) throws TelteTixException {
		try {
    		component.setUser(tmpUser);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	/**
	 * On failure it logs the message. It rethrows when there is no Context; otherwise it shows the
	 * evaluation dialog and returns normally.
	 */
	private void checkLicense() {
		try {
			LicenseInstallerBase.checkRuntimeKey(61, Webdav.class, licenseKey); 
    	} catch (RuntimeException e) {
    		Log.e("IP*Works! V9", e.getMessage());
    		// This RuntimeException is not a NativeIpException, so it passes straight out of the public
    		// operation. Because the caller never sets evaluationNoticeShown in that case, every
    		// later operation repeats the check.
    		if (context == null) throw e;

			String msg = "IP*Works! V9 (Webdav component)." + "\r\n";
			msg +=	"This application uses an evaluation version of the component. ";
			msg +=	"You may test it for a period of 30 days as specified in the Licensing ";
			msg +=	"Agreement.  Further use requires a license.  For more information, ";
			msg +=	"please visit www.vendor.example.";
				
			showEvaluationDialog(msg);
			evaluationNoticeShown = true;
		} finally {
    		// Runs on success, failure and rethrow alike, so the Context is dropped after the
    		// first check.
    		context = null;
    	}
	}
  
  	/**
  	 * On a thread without a Looper this blocks until OK is pressed. On a thread with one, it
  	 * returns at once and the dialog shows asynchronously.
  	 */
  	private void showEvaluationDialog(final String msg) {
		final boolean ownsLooper = (Looper.myLooper() == null)? true : false;

		// Without a looper on this thread, run a temporary one until the dialog is dismissed.
		if (ownsLooper) Looper.prepare();

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The Handler binds to this thread's Looper, which is why prepare must run first.
		final Handler handler = new Handler();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
		  public void onClick(DialogInterface dialog, int id) {
		    dialog.dismiss();
				if (ownsLooper) {
					// The quit is posted rather than called in place, so the click handling
					// finishes before loop() returns.
					handler.post(new Runnable() { @Override public void run() { Looper.myLooper().quit(); } });
				}
		  }
		};

		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton("OK", listener);

		if (ownsLooper) {
			// show is posted so that it runs inside the loop started on the next line.
			handler.post(new Runnable() { @Override public void run() { builder.show(); } });
			// Returns only after the OK listener posts quit.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	} 

	public String config(String configurationstring) throws TelteTixException {
		try {
			// The license check runs before the first operation only; setters and getters never
			// trigger it.
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		return component.config(configurationstring);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void deleteResource(String tURI) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.deleteResource(tURI);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void findProperties(String depth) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.findProperties(depth);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void findPropertyNames(String depth) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.findPropertyNames(depth);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void getResource(String tURI) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.getResource(tURI);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void makeDirectory(String tURI) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.makeDirectory(tURI);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void moveResource(String fromURI, String toURI) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.moveResource(fromURI, toURI);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void putResource(String tURI) throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.putResource(tURI);
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

	public void reset() throws TelteTixException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.reset();
		} catch (NativeIpException e) {
			throw new TelteTixException(e);
		}
	}

    /**
     * Also reached from finalize. A null component is skipped.
     */
    public void dispose() throws TelteTixException {
      try {
        if (component != null)
          component.dispose();
      } catch (NativeIpException e) {
        throw new TelteTixException(e);
      }
    }
    
    /**
     * super.finalize runs even if dispose throws.
     */
    protected void finalize() throws Throwable {
      try {
        dispose();
      } finally {
        super.finalize();
      }
    }

	/**
	 * A null listener drops the event. A Throwable from the listener is wrapped in an NativeIpException with code
	 * -1, passed to the listener's error method, then given to component.reportError.
	 */
	public void fireConnected(int errorCode, String description) {
		if (eventListener != null) {
			WebdavConnectedEvent e =  new WebdavConnectedEvent(this);
			e.statusCode = errorCode;
			e.description = description;
      
			try {
				eventListener.connected(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				// If error() throws here, that exception escapes and component.reportError is not reached.
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
		if (eventListener != null) {
			WebdavConnectionStatusEvent e =  new WebdavConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
      
			try {
				eventListener.connectionStatus(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireDirList(String resourceURL, String resourceDisplayName, String contentLanguage, String contentLength, String mimeType, String lastModificationTime) {
		if (eventListener != null) {
			WebdavDirListEvent e =  new WebdavDirListEvent(this);
			e.resourceURI = resourceURL;
			e.displayName = resourceDisplayName;
			e.contentLanguage = contentLanguage;
			e.contentLength = contentLength;
			e.contentType = mimeType;
			e.lastModified = lastModificationTime;
      
			try {
				eventListener.dirList(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireDisconnected(int errorCode, String description) {
		if (eventListener != null) {
			WebdavDisconnectedEvent e =  new WebdavDisconnectedEvent(this);
			e.statusCode = errorCode;
			e.description = description;
      
			try {
				eventListener.disconnected(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireEndTransfer(int direction) {
		if (eventListener != null) {
			WebdavEndTransferEvent e =  new WebdavEndTransferEvent(this);
			e.direction = direction;
      
			try {
				eventListener.endTransfer(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	/**
	 * A failure inside error() goes only to component.reportError, never back to error(), which would
	 * recurse.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			WebdavErrorEvent e =  new WebdavErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
      
			try {
				eventListener.error(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				component.reportError(se);
			}
		}
	}

	public void fireHeader(String field, String value) {
		if (eventListener != null) {
			WebdavHeaderEvent e =  new WebdavHeaderEvent(this);
			e.field = field;
			e.value = value;
      
			try {
				eventListener.header(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	/**
	 * autoFollow is in/out: element 0 seeds accept, and the listener's final choice is written
	 * back.
	 */
	public void fireRedirect(String location, boolean[] autoFollow) {
		if (eventListener != null) {
			WebdavRedirectEvent e =  new WebdavRedirectEvent(this);
			e.location = location;
			e.accept = autoFollow[0];
      
			try {
				eventListener.redirect(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
			// Written back even when the listener threw, keeping whatever accept held at that
			// point.
			autoFollow[0] = e.accept;
		}
	}

	public void fireResourceProperties(String resourceURL, String resourceAvailableProperties) {
		if (eventListener != null) {
			WebdavResourcePropertiesEvent e =  new WebdavResourcePropertiesEvent(this);
			e.resourceURI = resourceURL;
			e.resourceProperties = resourceAvailableProperties;
      
			try {
				eventListener.resourceProperties(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (eventListener != null) {
			WebdavSetCookieEvent e =  new WebdavSetCookieEvent(this);
			e.name = name;
			e.value = value;
			e.expires = expires;
			e.domain = domain;
			e.path = path;
			e.secure = secure;
      
			try {
				eventListener.setCookie(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireStartTransfer(int direction) {
		if (eventListener != null) {
			WebdavStartTransferEvent e =  new WebdavStartTransferEvent(this);
			e.direction = direction;
      
			try {
				eventListener.startTransfer(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireStatus(String httpVersion, int statusCode, String description) {
		if (eventListener != null) {
			WebdavStatusEvent e =  new WebdavStatusEvent(this);
			e.HTTPVersion = httpVersion;
			e.statusCode = statusCode;
			e.description = description;
      
			try {
				eventListener.status(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}

	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
		if (eventListener != null) {
			WebdavTransferEvent e =  new WebdavTransferEvent(this);
			e.direction = direction;
			e.bytesTransferred = bytesTransferred;
			e.percentDone = percentDone;
			e.text = text;
      
			try {
				eventListener.transfer(e);
			} catch (Throwable t) {
				NativeIpException se =  new NativeIpException(t, -1, "External application error: " + t.getMessage());
				WebdavErrorEvent ee =  new WebdavErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportError(se);
			}
		}
	}


	/**
	 * Replaces any earlier listener instead of adding to it. TooManyListenersException is declared
	 * but never thrown here.
	 */
	public synchronized void addWebdavEventListener(WebdavEventListener wel) throws TooManyListenersException {
		eventListener = wel;
	}
  
}
