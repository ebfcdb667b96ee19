/*
 * Extends the library's OAuth component and acts as its own event listener, writing nearly every
 * event to the debug log under one tag so an authorization flow can be traced. The constructor
 * also asks the component to prefer its enabled cipher suites. launchBrowser is the only event
 * with an effect: when an outside WDInetOAUTHListener has been assigned, the authorization URL is
 * handed to it and the library's browser command is cleared. No other handler changes the event or
 * any state.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import elvovo.ElvoVoException;
import elvovo.Oauth;
import elvovo.OauthConnectedEvent;
import elvovo.OauthConnectionStatusEvent;
import elvovo.OauthDisconnectedEvent;
import elvovo.OauthEndTransferEvent;
import elvovo.OauthErrorEvent;
import elvovo.OauthEventListener;
import elvovo.OauthHeaderEvent;
import elvovo.OauthLaunchBrowserEvent;
import elvovo.OauthRedirectEvent;
import elvovo.OauthReturnURLEvent;
import elvovo.OauthSSLServerAuthenticationEvent;
import elvovo.OauthSSLStatusEvent;
import elvovo.OauthSetCookieEvent;
import elvovo.OauthStartTransferEvent;
import elvovo.OauthStatusEvent;
import elvovo.OauthTransferEvent;

import java.util.TooManyListenersException;

public class WDInetOAUTH extends Oauth implements OauthEventListener {

    /**
     * Public, and not set by the constructor. While it is null, launchBrowser only logs and the
     * library's browser command stays as the library set it.
     */
    public  WDInetOAUTHListener listener;

    public WDInetOAUTH() {
        super("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
        try {
            // Registration and the cipher-suite setting share one try block, so if registration
            // throws, the config call is skipped too. Either failure prints its trace and
            // construction continues.
            this.addOauthEventListener(this);
            // The setting is passed as a name=value string to the component's config method.
            config("SSLPreferEnabledCipherSuites=true");
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        } catch (ElvoVoException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SSLServerAuthentication(OauthSSLServerAuthenticationEvent oauthSSLServerAuthenticationEvent) {
        // Only the status text is logged; certificate subject, issuer and encoded form are not.
        Log.d("WDInetOAUTH", String.format("SSLServerAuthentication - %s", oauthSSLServerAuthenticationEvent.status));
        // accept keeps the library's own verdict on the server certificate
    }

    @Override
    public void SSLStatus(OauthSSLStatusEvent oauthSSLStatusEvent) {
        Log.d("WDInetOAUTH", String.format("SSLStatus - %s", oauthSSLStatusEvent.message));
    }

    @Override
    public void connected(OauthConnectedEvent oauthConnectedEvent) {
        Log.d("WDInetOAUTH", String.format("connected - %d %s", oauthConnectedEvent.statusCode, oauthConnectedEvent.description));
    }

    @Override
    public void connectionStatus(OauthConnectionStatusEvent oauthConnectionStatusEvent) {
        // All three connection-status fields go into one log line for matching against the
        // connected and disconnected entries.
        Log.d("WDInetOAUTH", String.format("connectionStatus - connectionEvent=%s,statusCode=%d,description=%s)", oauthConnectionStatusEvent.connectionEvent, oauthConnectionStatusEvent.statusCode, oauthConnectionStatusEvent.description));
    }

    @Override
    public void disconnected(OauthDisconnectedEvent oauthDisconnectedEvent) {
        Log.d("WDInetOAUTH", String.format("disconnected - %d %s", oauthDisconnectedEvent.statusCode, oauthDisconnectedEvent.description));
    }

    @Override
    public void endTransfer(OauthEndTransferEvent oauthEndTransferEvent) {
        Log.d("WDInetOAUTH", String.format("endTransfer - %d", oauthEndTransferEvent.direction));
    }

    @Override
    public void error(OauthErrorEvent oauthErrorEvent) {
        Log.d("WDInetOAUTH", String.format("error - %d %s", oauthErrorEvent.errorCode, oauthErrorEvent.description));
    }

    @Override
    public void header(OauthHeaderEvent oauthHeaderEvent) {
        Log.d("WDInetOAUTH", String.format("header - field=%s,value=%s", oauthHeaderEvent.field, oauthHeaderEvent.value));
    }

    @Override
    public void launchBrowser(OauthLaunchBrowserEvent oauthLaunchBrowserEvent) {
        // The URL is logged before the listener check, so it appears in the log even when no
        // listener is assigned.
        Log.d("WDInetOAUTH", String.format("launchBrowser - %s", oauthLaunchBrowserEvent.URL));
        if(listener!=null) {
            listener.launchBrowserWithURL(oauthLaunchBrowserEvent.URL);
            oauthLaunchBrowserEvent.command = ""; // the listener opened it: no browser command of the library's
        }
    }

    @Override
    public void redirect(OauthRedirectEvent oauthRedirectEvent) {
        Log.d("WDInetOAUTH", String.format("redirect - location=%s", oauthRedirectEvent.location));
    }

    @Override
    public void returnURL(OauthReturnURLEvent oauthReturnURLEvent) {
        // The full response headers and body of the return request are written to the debug log
        // along with the path and query string.
        Log.d("WDInetOAUTH", String.format("returnURL - (URLPath=%s,queryString=%s,responseHeaders=%s,responseBody=%s)", oauthReturnURLEvent.URLPath, oauthReturnURLEvent.queryString, oauthReturnURLEvent.responseHeaders, oauthReturnURLEvent.responseBody));
    }

    @Override
    public void setCookie(OauthSetCookieEvent oauthSetCookieEvent) {
        Log.d("WDInetOAUTH", String.format("setCookie - %s %s", oauthSetCookieEvent.name, oauthSetCookieEvent.value));
    }

    @Override
    public void startTransfer(OauthStartTransferEvent oauthStartTransferEvent) {
        Log.d("WDInetOAUTH", String.format("startTransfer - %d", oauthStartTransferEvent.direction));
    }

    @Override
    public void status(OauthStatusEvent oauthStatusEvent) {
        Log.d("WDInetOAUTH", String.format("status - %d %s", oauthStatusEvent.statusCode, oauthStatusEvent.description));
    }

    @Override
    public void transfer(OauthTransferEvent oauthTransferEvent) {
        // Only the running byte count is logged, not direction or percentage.
        Log.d("WDInetOAUTH", String.format("transfer - %d", oauthTransferEvent.bytesTransferred));
    }

    /**
     * Callback for the caller that can open a browser. launchBrowserWithURL receives the URL from
     * the launchBrowser event unchanged.
     */
    public interface WDInetOAUTHListener {
        public void launchBrowserWithURL(String URL);
    }
}
