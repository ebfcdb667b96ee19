/*
 * Adapts the library's Webuploads component to a WDInet owner. It listens to its own events and
 * forwards each event's fields to the matching on… method of parent. The parent field is
 * package-visible and starts null, and the only constructor takes no arguments, so forwarding
 * starts once code in this package assigns parent. Until then every handler does nothing.
 * Certificate authentication and redirect write the parent's decision back into the event's accept
 * flag, while SSL status and upload progress events are not passed on.
 */
package com.norbetia.webdrive.wdinet;

import elvovo.Webuploads;
import elvovo.WebuploadsConnectedEvent;
import elvovo.WebuploadsConnectionStatusEvent;
import elvovo.WebuploadsDisconnectedEvent;
import elvovo.WebuploadsEndTransferEvent;
import elvovo.WebuploadsErrorEvent;
import elvovo.WebuploadsEventListener;
import elvovo.WebuploadsHeaderEvent;
import elvovo.WebuploadsRedirectEvent;
import elvovo.WebuploadsSSLServerAuthenticationEvent;
import elvovo.WebuploadsSSLStatusEvent;
import elvovo.WebuploadsSetCookieEvent;
import elvovo.WebuploadsStartTransferEvent;
import elvovo.WebuploadsTransferEvent;
import elvovo.WebuploadsUploadProgressEvent;

import java.util.TooManyListenersException;

public class WDInetEngineWebuploads extends Webuploads implements WebuploadsEventListener {
    /**
     * Package-visible and null at construction. Every handler checks it before forwarding, so
     * events raised before it is assigned are lost.
     */
    WDInet parent = null;

    public WDInetEngineWebuploads() {
        super("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
        try {
            // Registering itself sends this component's events to the overrides below. If
            // registration throws, the trace is printed and construction continues.
            this.addWebuploadsEventListener(this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
    }

    /**
     * The accept flag starts from the library's verdict, which the parent may keep or override.
     * With no parent, the library's verdict stands.
     */
    @Override
    public void SSLServerAuthentication(WebuploadsSSLServerAuthenticationEvent webuploadsSSLServerAuthenticationEvent) {
        // The one-element array lets the parent read the library's verdict and replace it in
        // place. The final value is then copied back into the event.
        if(parent!=null) {
            boolean[] bAccept = {webuploadsSSLServerAuthenticationEvent.accept};
            parent.onSSLServerAuthentication(webuploadsSSLServerAuthenticationEvent.certEncoded, webuploadsSSLServerAuthenticationEvent.certSubject, webuploadsSSLServerAuthenticationEvent.certIssuer, webuploadsSSLServerAuthenticationEvent.status, bAccept);
            webuploadsSSLServerAuthenticationEvent.accept = bAccept[0];
        }
    }

    @Override
    public void SSLStatus(WebuploadsSSLStatusEvent webuploadsSSLStatusEvent) {

    }

    @Override
    public void connected(WebuploadsConnectedEvent webuploadsConnectedEvent) {
        // Unlike the Https engine, no handler here writes to the debug log; each one only forwards
        // when a parent is set.
        if(parent!=null)
            parent.onConnected(webuploadsConnectedEvent.statusCode, webuploadsConnectedEvent.description);
    }

    @Override
    public void connectionStatus(WebuploadsConnectionStatusEvent webuploadsConnectionStatusEvent) {
        if(parent!=null)
            parent.onConnectionStatus(webuploadsConnectionStatusEvent.connectionEvent, webuploadsConnectionStatusEvent.statusCode, webuploadsConnectionStatusEvent.description);
    }

    @Override
    public void disconnected(WebuploadsDisconnectedEvent webuploadsDisconnectedEvent) {
        if(parent!=null)
            parent.onDisconnected(webuploadsDisconnectedEvent.statusCode, webuploadsDisconnectedEvent.description);
    }

    @Override
    public void endTransfer(WebuploadsEndTransferEvent webuploadsEndTransferEvent) {
        if(parent!=null)
            parent.onEndTransfer(webuploadsEndTransferEvent.direction);
    }

    @Override
    public void error(WebuploadsErrorEvent webuploadsErrorEvent) {
        if(parent!=null)
            parent.onError(webuploadsErrorEvent.errorCode, webuploadsErrorEvent.description);
    }

    @Override
    public void header(WebuploadsHeaderEvent webuploadsHeaderEvent) {
        if(parent!=null)
            parent.onHeader(webuploadsHeaderEvent.field, webuploadsHeaderEvent.value);
    }

    @Override
    public void redirect(WebuploadsRedirectEvent webuploadsRedirectEvent) {
        // The parent's boolean answer becomes the event's accept flag. With no parent, the
        // library's own value stands.
        if(parent!=null)
            webuploadsRedirectEvent.accept = parent.onRedirect(webuploadsRedirectEvent.location);
    }

    @Override
    public void setCookie(WebuploadsSetCookieEvent webuploadsSetCookieEvent) {
        // Every cookie attribute is forwarded unchanged, including expiry, domain, path and the
        // secure flag.
        if(parent!=null)
            parent.onSetCookie(webuploadsSetCookieEvent.name, webuploadsSetCookieEvent.value, webuploadsSetCookieEvent.expires, webuploadsSetCookieEvent.domain, webuploadsSetCookieEvent.path, webuploadsSetCookieEvent.secure);
    }

    @Override
    public void startTransfer(WebuploadsStartTransferEvent webuploadsStartTransferEvent) {
        if(parent!=null)
            parent.onStartTransfer(webuploadsStartTransferEvent.direction);
    }

    @Override
    public void transfer(WebuploadsTransferEvent webuploadsTransferEvent) {
        if(parent!=null)
            parent.onTransfer(webuploadsTransferEvent.direction, webuploadsTransferEvent.bytesTransferred, webuploadsTransferEvent.percentDone, webuploadsTransferEvent.text);
    }

    @Override
    public void uploadProgress(WebuploadsUploadProgressEvent webuploadsUploadProgressEvent) {

    }
}
