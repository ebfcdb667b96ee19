package elvovo;

import RalvoTix.EngineEventHandler;
import RalvoTix.HttpBase;
import RalvoTix.HttpsEngine;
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

/**
 * Sends HTTP GET, POST and PUT requests over SSL/TLS and reports their progress to an {@link HttpsEventListener}.
 */
public class Https implements EngineEventHandler, Serializable {
    private transient String statusMessage = null;

    private HttpsEngine engine = null;

    /**
     * Transient, so a deserialized instance fires no events until a listener is added again.
     */
    private transient HttpsEventListener eventListener = null;

    private String licenseKey = null;
    /**
     * Set once the license check has passed; until then config, get, post and put each repeat the
     * check.
     */
    private boolean evaluationShown = false;

    /**
     * Only used for the evaluation dialog; checkLicense clears it after the first check, so any
     * later failing check throws instead of showing a dialog.
     */
    private Context context = null;


    public Https() {
        this(null, null);
    }

    public Https(String licenseKey) {
        this(null, licenseKey);
    }

    /**
     * Either argument may be null. initializing stays true while the defaults are applied; the
     * first setter that fails skips the remaining defaults, and initializing is reset either way.
     */
    public Https(Context context, String licenseKey) {
        this.licenseKey = licenseKey;
        this.context = context;
        try {
            engine = new HttpsEngine(this, this);
            engine.initializing = true;

            if (engine.isLooperAware()) {
                // Records whether the constructing thread has a Looper, only for engines that ask
                // for it.
                engine.setHasLooper(Looper.myLooper() != null);
            }
            engine.setAccept("");

            engine.setAllowCompression(false);

            engine.setAuthorization("");

            engine.setAuthScheme(HttpBase.AUTH_BASIC);

            engine.setFollowRedirects(HttpBase.REDIRECT_NEVER);

            engine.setLocalFile("");

            engine.setPassword("");

            engine.setReferer("");

            // Default of 60, as the setTimeout doc states.
            engine.setTimeout(60);

            engine.setTransferredDataLimit(0L);

            engine.setURL("");

            engine.setUser("");

        } catch (StatusException ex) {
            // Failing to apply a default value is ignored.
        }
        engine.initializing = false;
    }

    /**
     * Sets the path of the file to be attached.
     *
     * @param attachedFile the path of the file to be attached.
     */
    public void setAttachedFile(String attachedFile) throws ElvoVoException {
        try {
            engine.setAttachedFile(attachedFile);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }


    /**
     * Sets the credentials or token used for HTTP authorization.
     *
     * @param auth the credentials or token used for HTTP authorization.
     */
    public void setAuthorization(String auth) throws ElvoVoException {
        try {
            engine.setAuthorization(auth);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The content type of the posted request data.
     *
     * @return the content type of the posted request data.
     */
    public String getContentType() {
        return engine.getContentType();
    }

    /**
     * The content type of the posted request data.
     *
     * @param contentType the content type of the posted request data.
     */
    public void setContentType(String contentType) throws ElvoVoException {
        try {
            engine.setContentType(contentType);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Controls whether redirects are followed automatically. The default is 0.
     *
     * @param followRedirects the redirect handling mode.
     */
    public void setFollowRedirects(int followRedirects) throws ElvoVoException {
        try {
            engine.setFollowRedirects(followRedirects);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The name of a custom HTTP method used in the request.
     *
     * @param HTTPMethod name of a custom HTTP method used in the request.
     */
    public void setHTTPMethod(String HTTPMethod) throws ElvoVoException {
        try {
            engine.setHTTPMethod(HTTPMethod);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The name of a local file to store the downloaded contents in.
     *
     * @param localFile name of a local file to store the downloaded contents in.
     */
    public void setLocalFile(String localFile) throws ElvoVoException {
        try {
            engine.setLocalFile(localFile);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Additional headers sent with the request.
     *
     * @return the additional headers sent with the request.
     */
    public String getOtherHeaders() {
        return engine.getOtherHeaders();
    }

    /**
     * Additional headers sent with the request.
     *
     * @param otherHeaders the other HTTP headers to include in the request.
     */
    public void setOtherHeaders(String otherHeaders) throws ElvoVoException {
        try {
            engine.setOtherHeaders(otherHeaders);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The headers that were parsed from the HTTP response.
     *
     * @return a read-only list of the headers parsed from the HTTP response.
     */
    public HeaderList getParsedHeaders() {
        // Each call wraps the engine's current headers in a new read-only HeaderList, so addAll on
        // the result throws UnsupportedOperationException.
        return new HeaderList(engine.getParsedHeaders(), true);
    }

    /**
     * The data to be posted when the POST method is invoked. A copy of the array is stored.
     *
     * @param postData the data to be posted when the POST method is invoked.
     */
    public void setPostData(byte[] postData) throws ElvoVoException {
        try {
            // The array is copied, so changing it after the call does not change what is posted;
            // null is passed through as null.
            engine.setPostData(postData != null ? postData.clone() : null);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The complete status line returned by the server.
     *
     * @return the complete status line returned by the server
     */
    public String getStatusLine() {
        return engine.getStatusLine();
    }

    /**
     * A timeout for the component. The default is 60.
     *
     * @param timeout a timeout for the component.
     */
    public void setTimeout(int timeout) throws ElvoVoException {
        try {
            engine.setTimeout(timeout);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The data transferred during the HTTP operation.
     *
     * @return the data transferred during the HTTP operation.
     */
    public byte[] getTransferredData() {
        return engine.getTransferredData();
    }

    /**
     * The data to be posted when the POST method is invoked, given as text in the platform's default charset.
     *
     * @param postData the data to be posted when the POST method is invoked.
     */
    public void setPostData(String postData) throws ElvoVoException {
        try {
            // A null string throws NullPointerException, which is not wrapped in
            // ElvoVoException. The bytes use the platform default charset, so non-ASCII text
            // can encode differently between devices.
            engine.setPostData(postData.getBytes());
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Main Component Methods.                                                    //
    ////////////////////////////////////////////////////////////////////////////////


    private void checkLicense() {
        try {
            // A RuntimeException from this check is rethrown when there is no context. With a
            // context, the evaluation dialog is shown instead and the call continues.
            LicenseManager.checkRuntimeKey(18,
                    Https.class,
                    licenseKey
            );

        } catch (RuntimeException e) {
            Log.e("IP*Works! SSL V9", e.getMessage());
            if (context == null) throw e;

            String shown = "IP*Works! SSL V9 (Https component).\r\n";
            shown += "This application uses an evaluation version of the component. ";
            shown += "You may test it for a period of 30 days as specified in the Licensing ";
            shown += "Agreement.  Further use requires a license.  For more information, ";
            shown += "please visit www.vendor.example.";

            showEvaluationDialog(shown);
            evaluationShown = true;
        } finally {
            // Runs on every path, so the context serves at most one dialog and is not held
            // afterwards.
            context = null;
        }
    }

    private void showEvaluationDialog(String shown) {
        // The dialog needs a Looper on the calling thread.
        boolean needsQuit = Looper.myLooper() == null;

        // Without a looper on this thread, a temporary one runs until the dialog is dismissed.
        if (needsQuit) Looper.prepare();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after Looper.prepare so that it binds to this thread's looper; showing the
        // dialog and quitting both go through this loop.
        final Handler handler = new Handler();

        final boolean needsQuit1 = needsQuit;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (needsQuit1) {
                    handler.post(new Runnable() {
                        public void run() {
                            // Ends the Looper.loop below, which lets showEvaluationDialog return.
                            Looper.myLooper().quit();
                        }
                    });
                }
            }
        };
        builder.setMessage(shown)
                .setCancelable(false)
                .setPositiveButton("OK", listener);

        if (needsQuit) {
            // show is posted rather than called directly so it runs inside the loop started next.
            // Looper.loop blocks this thread until OK is pressed.
            handler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else
            builder.show();

    }


    /**
     * Sends a configuration setting to the component.
     *
     * @param configurationString the configuration string.
     * @return the configuration string returned by the component.
     */
    public String config(String configurationString) throws ElvoVoException {
        try {
            // The license is checked once per instance; if the check throws, evaluationShown stays
            // false and the next call checks again.
            if (!evaluationShown) {
                checkLicense();
                evaluationShown = true;
            }
            return engine.config(configurationString);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Sends a GET request to a URL.
     *
     * @param urlStr the URL to perform the GET on.
     */
    public void get(String urlStr) throws ElvoVoException {
        try {
            if (!evaluationShown) {
                checkLicense();
                evaluationShown = true;
            }
            engine.get(urlStr);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Sends a POST request to a URL.
     *
     * @param urlStr the URL to perform the POST on.
     */
    public void post(String urlStr) throws ElvoVoException {
        try {
            if (!evaluationShown) {
                checkLicense();
                evaluationShown = true;
            }
            engine.post(urlStr);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Sends a PUT request to a URL.
     *
     * @param urlStr the URL to perform the PUT request on.
     */
    public void put(String urlStr) throws ElvoVoException {
        try {
            if (!evaluationShown) {
                checkLicense();
                evaluationShown = true;
            }
            engine.put(urlStr);
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }


    /**
     * Releases the resources held by the underlying engine.
     *
     */
    public void dispose() throws ElvoVoException {
        try {
            if (engine != null) {
                // The null check lets dispose run even when no engine was created.
                engine.dispose();
            }
        } catch (StatusException e) {
            throw new ElvoVoException(e);
        }
    }


    /**
     * An instance that was never disposed still releases its engine when collected; super.finalize
     * runs even if dispose throws.
     */
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // EngineEventHandler Implementation                                          //
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void fireConnected(int statusCode, String description) {
        // Every fire method does nothing without a listener. A throwable from the listener becomes
        // a StatusException with code -1. It is passed to the listener's error handler and then
        // reported to the engine.
        if (eventListener != null) {
            HttpsConnectedEvent ce = new HttpsConnectedEvent(this);
            ce.statusCode = statusCode;
            ce.description = description;
            try {
                eventListener.connected(ce);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
        if (eventListener != null) {
            HttpsConnectionStatusEvent cse = new HttpsConnectionStatusEvent(this);
            cse.connectionEvent = connectionEvent;
            cse.statusCode = statusCode;
            cse.description = description;
            try {
                eventListener.connectionStatus(cse);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireDisconnected(int statusCode, String description) {
        if (eventListener != null) {
            HttpsDisconnectedEvent de = new HttpsDisconnectedEvent(this);
            de.statusCode = statusCode;
            de.description = description;
            try {
                eventListener.disconnected(de);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireEndTransfer(int direction) {
        if (eventListener != null) {
            HttpsEndTransferEvent te = new HttpsEndTransferEvent(this);
            te.direction = direction;
            try {
                eventListener.endTransfer(te);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireError(int errorCode, String description) {
        // A throwable from the error handler is only reported to the engine and not fired again,
        // so error cannot recurse into itself.
        if (eventListener != null) {
            HttpsErrorEvent ee = new HttpsErrorEvent(this);
            ee.errorCode = errorCode;
            ee.description = description;
            try {
                eventListener.error(ee);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireHeader(String field, String value) {
        if (eventListener != null) {
            HttpsHeaderEvent he = new HttpsHeaderEvent(this);
            he.field = field;
            he.value = value;
            try {
                eventListener.header(he);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireRedirect(String location, boolean[] accept) {
        if (eventListener != null) {
            HttpsRedirectEvent re = new HttpsRedirectEvent(this);
            re.location = location;
            re.accept = accept[0];
            try {
                eventListener.redirect(re);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            accept[0] = re.accept;
        }
    }

    @Override
    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        if (eventListener != null) {
            HttpsSetCookieEvent ce = new HttpsSetCookieEvent(this);
            ce.name = name;
            ce.value = value;
            ce.expires = expires;
            ce.domain = domain;
            ce.path = path;
            ce.secure = secure;
            try {
                eventListener.setCookie(ce);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer,
                                     String status, boolean[] accept) {
        // accept works as in fireRedirect. certEncoded reaches the listener as the same array the
        // engine passed, not a copy.
        if (eventListener != null) {
            HttpsSSLServerAuthenticationEvent se = new HttpsSSLServerAuthenticationEvent(this);
            se.certEncoded = certEncoded;
            se.certSubject = certSubject;
            se.certIssuer = certIssuer;
            se.status = status;
            se.accept = accept[0];
            try {
                eventListener.SSLServerAuthentication(se);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
            accept[0] = se.accept;
        }
    }

    @Override
    public void fireSSLStatus(String message) {
        if (eventListener != null) {
            HttpsSSLStatusEvent se = new HttpsSSLStatusEvent(this);
            se.message = message;
            try {
                eventListener.SSLStatus(se);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireStartTransfer(int direction) {
        if (eventListener != null) {
            HttpsStartTransferEvent te = new HttpsStartTransferEvent(this);
            te.direction = direction;
            try {
                eventListener.startTransfer(te);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireStatus(String httpVersion, int statusCode, String description) {
        if (eventListener != null) {
            HttpsStatusEvent se = new HttpsStatusEvent(this);
            se.HTTPVersion = httpVersion;
            se.statusCode = statusCode;
            se.description = description;
            try {
                eventListener.status(se);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    @Override
    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
        if (eventListener != null) {
            HttpsTransferEvent te = new HttpsTransferEvent(this);
            te.direction = direction;
            te.bytesTransferred = bytesTransferred;
            te.percentDone = percentDone;
            // text is handed to the listener as the same array the engine passed.
            te.text = text;
            try {
                eventListener.transfer(te);
            } catch (Throwable t) {
                StatusException ex = new StatusException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent ee = new HttpsErrorEvent(this);
                ee.errorCode = ex.getCode();
                ee.description = ex.getMessage();
                eventListener.error(ee);
                engine.reportError(ex);
            }
        }
    }

    /**
     * Only one listener is held: a second call replaces the first, and null removes it.
     * TooManyListenersException is declared but never thrown here.
     */
    public synchronized void addHttpsEventListener(HttpsEventListener hel) throws TooManyListenersException {
        eventListener = hel;
    }

}
