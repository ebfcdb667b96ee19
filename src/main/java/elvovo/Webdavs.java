/*
 * Exposes a remote-resource client over HTTP. The constructor builds one WebDavEngine, passing
 * itself twice, and pushes a fixed set of defaults into it. Property setters and getters then
 * forward to that engine, and operations such as getResource, putResource or moveResource run a
 * one-time runtime-key check first. The fire methods copy their arguments into a fresh event
 * object for the one registered WebdavsEventListener. Where an argument is a one-element boolean
 * array, the listener's accept choice is written back into it. Listener failures go to the
 * listener's error method and then to the engine.
 */
package elvovo;

import RalvoTix.HttpBase;
import RalvoTix.WebDavEngine;
import RalvoTix.LicenseManager;
import RalvoTix.WebDavEvents;
import RalvoTix.StatusException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps one component instance and forwards each property and operation to it. Every StatusException thrown by
 * a forwarded call is rethrown as ElvoVoException.
 */
public class Webdavs implements WebDavEvents, Serializable {

	private transient String reserved = null;
	/**
	 * Set once in the constructor and never replaced. Every forwarding method uses it without a
	 * null check, except dispose.
	 */
	private WebDavEngine component = null;
	/**
	 * Only one listener is held. Because the field is transient, a deserialized instance starts
	 * with null here and drops all events until addWebdavsEventListener is called again.
	 */
	private transient WebdavsEventListener eventListener = null;
	/**
	 * Passed unchanged to LicenseManager.checkRuntimeKey. It is null when built through the
	 * no-argument constructor.
	 */
	private String licenseKey = null;
	/**
	 * Becomes true once the first gated operation gets past checkLicense, whether the key was
	 * accepted or the dialog was shown. From then on every gated operation skips the check.
	 */
	private boolean evaluationNoticeShown = false;
	/**
	 * Used only to build the evaluation dialog. The finally block of checkLicense clears it, so
	 * after the first check it is null, and a repeated failing check rethrows instead of showing a
	 * dialog.
	 */
	private Context context;
  
	/**
	 * With no context and no key, a rejected key surfaces as a RuntimeException from the first
	 * gated operation rather than as a dialog.
	 */
	public Webdavs() {
		this(null, null);
	}

	/**
	 * Without a context, a rejected runtimeKey cannot show a dialog, so the check's
	 * RuntimeException reaches the caller.
	 */
	public Webdavs(String runtimeKey) {
		this(null, runtimeKey);
	}

	/**
	 * Stores the key and context before building the engine, so that checkLicense can read them
	 * later on the first gated operation.
	 */
	public Webdavs(Context aContext, String runtimeKey) {
		licenseKey = runtimeKey;
		context = aContext;

		try {
	    	component = new WebDavEngine(this, this);

	    	// applyingDefaults stays true while the defaults are applied and is set back to false below,
	    	// even if a StatusException cuts the sequence short.
	    	component.applyingDefaults = true;
	  		// Looper.myLooper() is null on a thread that never called Looper.prepare(), so the
	  		// engine is told false there and true on, for example, the main thread.
	  		if (component.wantsLooper())
	  			component.setThreadHasLooper(Looper.myLooper() == null ? false : true);
	    
			// Several defaults use the same calls as the setters: setAuthenticationScheme for auth
			// scheme AUTH_BASIC, setDepth for depth 0, setRedirectPolicy for follow redirects
			// REDIRECT_NEVER, setLocalFilePath for local file, setRequestTimeout for timeout 60,
			// setLoginPassword for password and setLoginUser for user.
			component.setAcceptHeader("");
			component.setAuthorizationHeader("");
			component.setAuthenticationScheme(HttpBase.AUTH_BASIC);
			component.setDepth(0);
			component.setRedirectPolicy(HttpBase.REDIRECT_NEVER);
			component.setLocalFilePath("");
			component.setLockOwner("");
			component.setLockScope("");
			component.setLockTimeout(0);
			component.setLockTokens("");
			component.setLockType("write");
			component.setLoginPassword("");
			component.setRequestTimeout(60);
			component.setTransferLimit(0L);
			component.setLoginUser("");
		} catch (StatusException e) {			
		}
	
		component.applyingDefaults = false;
	}

	/**
	 * The constructor's default is HttpBase.AUTH_BASIC. A rejected value arrives as
	 * ElvoVoException wrapping the engine's StatusException.
	 */
	public void setAuthScheme(int tmpAuthScheme) throws ElvoVoException {
		try {
    		component.setAuthenticationScheme(tmpAuthScheme);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * There is no try block here, so nothing is converted to ElvoVoException, unlike in the
	 * setters.
	 */
	public boolean isConnected() {	
		return component.isConnectionOpen();
	}

	/**
	 * The flag goes straight to setConnectionOpen, and any StatusException from opening or closing
	 * comes back wrapped.
	 */
	public void setConnected(boolean tmpConnected) throws ElvoVoException {
		try {
    		component.setConnectionOpen(tmpConnected);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Each call builds a new HTTPCookieList around the engine's list, with false as the second
	 * argument. getParsedHeaders passes true in the same position.
	 */
	public HTTPCookieList getCookies() {	
		return new HTTPCookieList(component.getCookieList(), false);
	}

	/**
	 * Reads the engine's value, which is 0 after construction when the defaults ran to completion.
	 */
	public int getDepth()  {	
		return component.getDepth();
	}

	public void setDepth(int tmpDepth) throws ElvoVoException {
		try {
    		component.setDepth(tmpDepth);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The value is stored through the engine's setRedirectPolicy. The constructor starts it at
	 * HttpBase.REDIRECT_NEVER.
	 */
	public void setFollowRedirects(int tmpFollowRedirects) throws ElvoVoException {
		try {
    		component.setRedirectPolicy(tmpFollowRedirects);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Stored as the engine's local file path, which the constructor sets to the empty string.
	 */
	public void setLocalFile(String tmpLocalFile) throws ElvoVoException {
		try {
    		component.setLocalFilePath(tmpLocalFile);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Maps to the engine's extra headers. The constructor does not set this one, so it starts with
	 * the engine's own value.
	 */
	public String getOtherHeaders() {	
		return component.getExtraHeaders();
	}

	public void setOtherHeaders(String tmpOtherHeaders) throws ElvoVoException {
		try {
    		component.setExtraHeaders(tmpOtherHeaders);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Builds a new HeaderList around the engine's parsed list on each call, with true as the
	 * second argument.
	 */
	public HeaderList getParsedHeaders() {	
		return new HeaderList(component.getParsedHeaderList(), true);
	}

	/**
	 * There is no matching getter, so the password can only be written through this wrapper.
	 */
	public void setPassword(String tmpPassword) throws ElvoVoException {
		try {
    		component.setLoginPassword(tmpPassword);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Each call builds a new DAVPropertyList over the engine's properties, with false as the
	 * second argument.
	 */
	public DAVPropertyList getProperties() {	
		return new DAVPropertyList(component.getProperties(), false);
	}

	public String getStatusLine() {	
		return component.getResponseStatusLine();
	}

	/**
	 * The constructor's default is 60.
	 */
	public void setTimeout(int tmpTimeout) throws ElvoVoException {
		try {
    		component.setRequestTimeout(tmpTimeout);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	public void setUser(String tmpUser) throws ElvoVoException {
		try {
    		component.setLoginUser(tmpUser);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Asks LicenseManager to check licenseKey for this class. If the key is accepted, the method
	 * returns quietly. On a RuntimeException it logs the message, then either rethrows it (no
	 * context) or shows the evaluation dialog and sets the flag.
	 */
	private void checkLicense() {
		try {
			LicenseManager.checkRuntimeKey(61, Webdavs.class, licenseKey); 
    	} catch (RuntimeException e) {
    		Log.e("IP*Works! SSL V9", e.getMessage());
    		// This RuntimeException is not a StatusException, so it passes straight out of the public
    		// operation. Because the caller never sets evaluationNoticeShown in that case, every
    		// later operation repeats the check.
    		if (context == null) throw e;

			String msg = "IP*Works! SSL V9 (Webdavs component)." + "\r\n";
			msg +=	"This application uses an evaluation version of the component. ";
			msg +=	"You may test it for a period of 30 days as specified in the Licensing ";
			msg +=	"Agreement.  Further use requires a license.  For more information, ";
			msg +=	"please visit www.vendor.example.";
				
			// When this thread had no Looper, this call only returns after OK is pressed.
			// Otherwise it returns once the dialog is shown.
			showEvaluationDialog(msg);
			evaluationNoticeShown = true;
		} finally {
    		// This runs on every path, including the rethrow, so the context reference is dropped
    		// after the first check.
    		context = null;
    	}
	}
  
  	/**
  	 * Shows msg in a dialog that cannot be cancelled and has one OK button. On a thread without a
  	 * Looper it creates one and blocks in Looper.loop() until OK is pressed. On a thread that has
  	 * a Looper it shows the dialog and returns at once.
  	 */
  	private void showEvaluationDialog(final String msg) {
		// Declared final so the click listener below can read it. It records whether this method,
		// not the caller, created the looper.
		final boolean ownsLooper = (Looper.myLooper() == null)? true : false;

		// Without a looper on this thread, run a temporary one until the dialog is dismissed.
		if (ownsLooper) Looper.prepare();

		// The Handler is created after any prepare(), so it binds to this thread's looper, whether
		// that looper is new or already existed.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
		  public void onClick(DialogInterface dialog, int id) {
		    dialog.dismiss();
				if (ownsLooper) {
					// The quit is posted rather than called directly, so it runs as a later
					// message on the looper and ends the Looper.loop() call below.
					handler.post(new Runnable() { @Override public void run() { Looper.myLooper().quit(); } });
				}
		  }
		};

		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton("OK", listener);

		if (ownsLooper) {
			// The show is posted so that it runs inside Looper.loop(), once the new loop is
			// processing messages on this thread.
			handler.post(new Runnable() { @Override public void run() { builder.show(); } });
			// Blocks this thread until the OK listener's posted quit runs.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	} 

	/**
	 * Returns whatever the engine's configure gives for the string. Like each gated operation
	 * below, the first call runs checkLicense before touching the engine.
	 */
	public String config(String configurationstring) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		return component.configure(configurationstring);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * This is a gated operation: the first call on this instance performs the runtime-key check,
	 * then the URI goes to the engine.
	 */
	public void deleteResource(String tURI) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.deleteResource(tURI);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Here the depth is a String argument, separate from the int value set by setDepth.
	 */
	public void findProperties(String depth) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.findProperties(depth);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Gated by the same one-time check. Like findProperties, it takes depth as a String.
	 */
	public void findPropertyNames(String depth) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.findPropertyNames(depth);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Gated by the one-time check before the engine fetches tURI.
	 */
	public void getResource(String tURI) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.getResource(tURI);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Gated by the one-time check before the engine creates tURI.
	 */
	public void makeDirectory(String tURI) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.makeDirectory(tURI);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Both URIs go to the engine in the same order, source first. The first call also runs the key
	 * check.
	 */
	public void moveResource(String fromURI, String toURI) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.moveResource(fromURI, toURI);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Gated by the one-time check before the engine sends tURI.
	 */
	public void putResource(String tURI) throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.putResource(tURI);
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Also gated by the one-time check, so a first call to reset can show the evaluation dialog.
	 */
	public void reset() throws ElvoVoException {
		try {
			if (!evaluationNoticeShown) {
				checkLicense();
				evaluationNoticeShown = true;
			}	

    		component.reset();
		} catch (StatusException e) {
			throw new ElvoVoException(e);
		}
	}

    /**
     * Skips the engine call only when component is null. The field is not cleared afterwards, so a
     * second dispose calls disposeEngine again.
     */
    public void dispose() throws ElvoVoException {
      try {
        if (component != null)
          component.disposeEngine();
      } catch (StatusException e) {
        throw new ElvoVoException(e);
      }
    }
    
    /**
     * Runs dispose when the garbage collector finalizes this object. super.finalize still runs,
     * from the finally block, if dispose throws ElvoVoException.
     */
    protected void finalize() throws Throwable {
      try {
        dispose();
      } finally {
        super.finalize();
      }
    }

	/**
	 * A null listener drops the event. A Throwable from the listener is wrapped in a StatusException with code
	 * -1, passed to the listener's error method, then given to component.reportListenerError.
	 */
	public void fireConnected(int errorCode, String description) {
		if (eventListener != null) {
			WebdavsConnectedEvent e =  new WebdavsConnectedEvent(this);
			// The errorCode argument is stored in the event's statusCode field.
			e.statusCode = errorCode;
			e.description = description;
      
			try {
				eventListener.connected(e);
			} catch (Throwable t) {
				// For example, a listener that throws IllegalStateException("x") produces code -1
				// and the message "External application error: x".
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				// If error() throws here, that exception escapes and component.reportListenerError is not reached.
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * Same delivery and failure path as fireConnected, with the connection event name added.
	 */
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
		if (eventListener != null) {
			WebdavsConnectionStatusEvent e =  new WebdavsConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
      
			try {
				eventListener.connectionStatus(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * The parameters land in event fields with different names: resourceURL becomes resourceURI,
	 * resourceDisplayName becomes displayName, mimeType becomes contentType and
	 * lastModificationTime becomes lastModified. contentLength stays a String.
	 */
	public void fireDirList(String resourceURL, String resourceDisplayName, String contentLanguage, String contentLength, String mimeType, String lastModificationTime) {
		if (eventListener != null) {
			WebdavsDirListEvent e =  new WebdavsDirListEvent(this);
			e.resourceURI = resourceURL;
			e.displayName = resourceDisplayName;
			e.contentLanguage = contentLanguage;
			e.contentLength = contentLength;
			e.contentType = mimeType;
			e.lastModified = lastModificationTime;
      
			try {
				eventListener.dirList(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * As in fireConnected, the errorCode argument is stored in statusCode.
	 */
	public void fireDisconnected(int errorCode, String description) {
		if (eventListener != null) {
			WebdavsDisconnectedEvent e =  new WebdavsDisconnectedEvent(this);
			e.statusCode = errorCode;
			e.description = description;
      
			try {
				eventListener.disconnected(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * The direction value is passed through unchanged.
	 */
	public void fireEndTransfer(int direction) {
		if (eventListener != null) {
			WebdavsEndTransferEvent e =  new WebdavsEndTransferEvent(this);
			e.direction = direction;
      
			try {
				eventListener.endTransfer(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * A failure inside error() goes only to component.reportListenerError, never back to error(), which would
	 * recurse.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			WebdavsErrorEvent e =  new WebdavsErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
      
			try {
				eventListener.error(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * One header field and its value per call.
	 */
	public void fireHeader(String field, String value) {
		if (eventListener != null) {
			WebdavsHeaderEvent e =  new WebdavsHeaderEvent(this);
			e.field = field;
			e.value = value;
      
			try {
				eventListener.header(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * autoFollow is a one-element in/out array: its value seeds e.accept, and the listener's final
	 * e.accept is written back to it. With no listener the array is never touched, so it may then
	 * be empty. For example, {false} becomes {true} if the listener sets accept to true.
	 */
	public void fireRedirect(String location, boolean[] autoFollow) {
		if (eventListener != null) {
			WebdavsRedirectEvent e =  new WebdavsRedirectEvent(this);
			e.location = location;
			e.accept = autoFollow[0];
      
			try {
				eventListener.redirect(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
			// This line sits outside the try, so after a listener failure it still writes back
			// whatever accept held when the exception was thrown.
			autoFollow[0] = e.accept;
		}
	}

	/**
	 * The URL parameter is stored as resourceURI, and the available properties travel as one
	 * string.
	 */
	public void fireResourceProperties(String resourceURL, String resourceAvailableProperties) {
		if (eventListener != null) {
			WebdavsResourcePropertiesEvent e =  new WebdavsResourcePropertiesEvent(this);
			e.resourceURI = resourceURL;
			e.resourceProperties = resourceAvailableProperties;
      
			try {
				eventListener.resourceProperties(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * Every cookie attribute is passed as a string except secure, which is a boolean.
	 */
	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (eventListener != null) {
			WebdavsSetCookieEvent e =  new WebdavsSetCookieEvent(this);
			e.name = name;
			e.value = value;
			e.expires = expires;
			e.domain = domain;
			e.path = path;
			e.secure = secure;
      
			try {
				eventListener.setCookie(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * accept follows the same in/out rule as autoFollow in fireRedirect. The engine's certEncoded
	 * array is placed in the event as is.
	 */
	public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
		if (eventListener != null) {
			WebdavsSSLServerAuthenticationEvent e =  new WebdavsSSLServerAuthenticationEvent(this);
			e.certEncoded = certEncoded;
			e.certSubject = certSubject;
			e.certIssuer = certIssuer;
			e.status = status;
			e.accept = accept[0];
      
			try {
				eventListener.SSLServerAuthentication(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
			// Written back after the try, so a listener exception still yields its last accept
			// value.
			accept[0] = e.accept;
		}
	}

	public void fireSSLStatus(String message) {
		if (eventListener != null) {
			WebdavsSSLStatusEvent e =  new WebdavsSSLStatusEvent(this);
			e.message = message;
      
			try {
				eventListener.SSLStatus(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	public void fireStartTransfer(int direction) {
		if (eventListener != null) {
			WebdavsStartTransferEvent e =  new WebdavsStartTransferEvent(this);
			e.direction = direction;
      
			try {
				eventListener.startTransfer(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * The httpVersion argument goes into the event's HTTPVersion field.
	 */
	public void fireStatus(String httpVersion, int statusCode, String description) {
		if (eventListener != null) {
			WebdavsStatusEvent e =  new WebdavsStatusEvent(this);
			e.HTTPVersion = httpVersion;
			e.statusCode = statusCode;
			e.description = description;
      
			try {
				eventListener.status(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}

	/**
	 * bytesTransferred is a long, while percentDone is an int. The text bytes are placed in the
	 * event as received.
	 */
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
		if (eventListener != null) {
			WebdavsTransferEvent e =  new WebdavsTransferEvent(this);
			e.direction = direction;
			e.bytesTransferred = bytesTransferred;
			e.percentDone = percentDone;
			e.text = text;
      
			try {
				eventListener.transfer(e);
			} catch (Throwable t) {
				StatusException se =  new StatusException(t, -1, "External application error: " + t.getMessage());
				WebdavsErrorEvent ee =  new WebdavsErrorEvent(this);
				ee.errorCode = se.getCode();
				ee.description = se.getMessage();
				eventListener.error(ee);
				component.reportListenerError(se);
			}
		}
	}


	/**
	 * Replaces any earlier listener instead of adding another, and passing null stops all event
	 * delivery. TooManyListenersException is declared but never thrown here.
	 */
	public synchronized void addWebdavsEventListener(WebdavsEventListener wel) throws TooManyListenersException {
		eventListener = wel;
	}
  
}
