/*
 * Adapts the library's Https component to a WDInet owner. The object registers itself as the
 * listener for its own events, and each handler copies the event's fields into the matching on…
 * method of the parent. Connect, disconnect, error and redirect events are also written to the
 * debug log before they are forwarded. Two events carry a decision back to the library: server
 * certificate authentication and redirect, where the parent's answer overwrites the event's accept
 * flag. With no parent set, events are only logged or dropped.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import elvovo.Https;
import elvovo.HttpsConnectedEvent;
import elvovo.HttpsConnectionStatusEvent;
import elvovo.HttpsDisconnectedEvent;
import elvovo.HttpsEndTransferEvent;
import elvovo.HttpsErrorEvent;
import elvovo.HttpsEventListener;
import elvovo.HttpsHeaderEvent;
import elvovo.HttpsRedirectEvent;
import elvovo.HttpsSSLServerAuthenticationEvent;
import elvovo.HttpsSSLStatusEvent;
import elvovo.HttpsSetCookieEvent;
import elvovo.HttpsStartTransferEvent;
import elvovo.HttpsStatusEvent;
import elvovo.HttpsTransferEvent;

import java.util.TooManyListenersException;

public class WDInetEngineHTTPS extends Https implements HttpsEventListener {
    /**
     * Owner that receives every forwarded event. It is null after the no-argument constructor, and
     * while it is null each handler skips forwarding.
     */
    WDInet parent = null;

    public WDInetEngineHTTPS() {
        super("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
        try {
            // Self-registration is what routes the library's events to the overrides below. If it
            // throws, the trace is printed and construction still completes.
            this.addHttpsEventListener(this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
    }

    public WDInetEngineHTTPS(WDInet pParent) {
        // Chaining to this() performs the listener registration, so both constructors register the
        // same way before the parent is stored.
        this();
        parent = pParent;
    }

    /**
     * The parent decides through a one-element array that it writes into. The array starts from
     * the library's own verdict, which the parent may keep or override. With no parent, the
     * library's own accept value is left unchanged.
     */
    @Override
    public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent httpsSSLServerAuthenticationEvent) {
        if(parent!=null) {
            boolean[] bAccept = {httpsSSLServerAuthenticationEvent.accept};
            parent.onSSLServerAuthentication(httpsSSLServerAuthenticationEvent.certEncoded, httpsSSLServerAuthenticationEvent.certSubject, httpsSSLServerAuthenticationEvent.certIssuer, httpsSSLServerAuthenticationEvent.status, bAccept);
            httpsSSLServerAuthenticationEvent.accept = bAccept[0];
        }
    }

    @Override
    public void SSLStatus(HttpsSSLStatusEvent httpsSSLStatusEvent) {
        // The SSL status event is received but not passed on, whether or not a parent is set.
        if(parent!=null) {
        }
    }

    @Override
    public void connected(HttpsConnectedEvent httpsConnectedEvent) {
        Log.d("WDInetEngineHTTPS", String.format("connected %s", httpsConnectedEvent.description));
        if(parent!=null)
            parent.onConnected(httpsConnectedEvent.statusCode, httpsConnectedEvent.description);
    }

    @Override
    public void connectionStatus(HttpsConnectionStatusEvent httpsConnectionStatusEvent) {
        if(parent!=null)
            parent.onConnectionStatus(httpsConnectionStatusEvent.connectionEvent, httpsConnectionStatusEvent.statusCode, httpsConnectionStatusEvent.description);
    }

    @Override
    public void disconnected(HttpsDisconnectedEvent httpsDisconnectedEvent) {
        Log.d("WDInetEngineHTTPS", String.format("disconnected %s", httpsDisconnectedEvent.description));
        if(parent!=null)
            parent.onDisconnected(httpsDisconnectedEvent.statusCode, httpsDisconnectedEvent.description);
    }

    @Override
    public void endTransfer(HttpsEndTransferEvent httpsEndTransferEvent) {
        if(parent!=null)
            parent.onEndTransfer(httpsEndTransferEvent.direction);
    }

    @Override
    public void error(HttpsErrorEvent httpsErrorEvent) {
        Log.d("WDInetEngineHTTPS", String.format("error %s", httpsErrorEvent.description));
        if(parent!=null)
            parent.onError(httpsErrorEvent.errorCode, httpsErrorEvent.description);
    }

    @Override
    public void header(HttpsHeaderEvent httpsHeaderEvent) {
        if(parent!=null)
            parent.onHeader(httpsHeaderEvent.field, httpsHeaderEvent.value);
    }

    @Override
    public void redirect(HttpsRedirectEvent httpsRedirectEvent) {
        Log.d("WDInetEngineHTTPS", String.format("redirect %s", httpsRedirectEvent.location));
        // The parent's return value replaces the library's accept flag, so the parent decides
        // whether the redirect is accepted. With no parent, the flag keeps the library's value.
        if(parent!=null)
           httpsRedirectEvent.accept = parent.onRedirect(httpsRedirectEvent.location);
    }

    @Override
    public void setCookie(HttpsSetCookieEvent httpsSetCookieEvent) {
        // All six cookie attributes are passed through unchanged, including the secure flag.
        if(parent!=null)
            parent.onSetCookie(httpsSetCookieEvent.name, httpsSetCookieEvent.value, httpsSetCookieEvent.expires, httpsSetCookieEvent.domain, httpsSetCookieEvent.path, httpsSetCookieEvent.secure);
    }

    @Override
    public void startTransfer(HttpsStartTransferEvent httpsStartTransferEvent) {
        if(parent!=null)
            parent.onStartTransfer(httpsStartTransferEvent.direction);
    }

    @Override
    public void status(HttpsStatusEvent httpsStatusEvent) {
        // Unlike the connect and disconnect events, the status event also hands the HTTP version
        // to the parent.
        if(parent!=null)
            parent.onStatus(httpsStatusEvent.HTTPVersion, httpsStatusEvent.statusCode, httpsStatusEvent.description);
    }

    @Override
    public void transfer(HttpsTransferEvent httpsTransferEvent) {
        // Progress reaches the parent with direction, byte count, percentage and the event's text,
        // all as the library reported them.
        if(parent!=null)
            parent.onTransfer(httpsTransferEvent.direction, httpsTransferEvent.bytesTransferred, httpsTransferEvent.percentDone, httpsTransferEvent.text);
    }
}
