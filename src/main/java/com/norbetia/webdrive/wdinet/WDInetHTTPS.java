/*
 * Wraps a library Https component in a WDInet subclass by holding it rather than extending it. The
 * constructor creates the engine and registers this object as its event listener. Every listener
 * method has an empty body, so events arrive here and stop. The accept flags in the certificate
 * authentication and redirect events therefore keep the library's own values.
 */
package com.norbetia.webdrive.wdinet;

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

public class WDInetHTTPS extends WDInet implements HttpsEventListener {
    /**
     * Package-visible engine, created once in the constructor, whose events are delivered to this
     * object.
     */
    Https engine;

    public WDInetHTTPS() {
        engine = new Https("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
        try {
            // If registration throws, the trace is printed and the object is still built, holding
            // an engine that does not report to it.
            engine.addHttpsEventListener(this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent httpsSSLServerAuthenticationEvent) {

    }

    @Override
    public void SSLStatus(HttpsSSLStatusEvent httpsSSLStatusEvent) {

    }

    @Override
    public void connected(HttpsConnectedEvent httpsConnectedEvent) {

    }

    @Override
    public void connectionStatus(HttpsConnectionStatusEvent httpsConnectionStatusEvent) {

    }

    @Override
    public void disconnected(HttpsDisconnectedEvent httpsDisconnectedEvent) {

    }

    @Override
    public void endTransfer(HttpsEndTransferEvent httpsEndTransferEvent) {

    }

    @Override
    public void error(HttpsErrorEvent httpsErrorEvent) {

    }

    @Override
    public void header(HttpsHeaderEvent httpsHeaderEvent) {

    }

    @Override
    public void redirect(HttpsRedirectEvent httpsRedirectEvent) {

    }

    @Override
    public void setCookie(HttpsSetCookieEvent httpsSetCookieEvent) {

    }

    @Override
    public void startTransfer(HttpsStartTransferEvent httpsStartTransferEvent) {

    }

    @Override
    public void status(HttpsStatusEvent httpsStatusEvent) {

    }

    @Override
    public void transfer(HttpsTransferEvent httpsTransferEvent) {

    }
}
