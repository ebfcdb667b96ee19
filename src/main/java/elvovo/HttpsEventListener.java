/*
 * Receives the events that Https raises while a request runs, one method per event kind. When any
 * other method throws, Https reports it through error and to the engine.
 */
package elvovo;

import java.util.EventListener;

/**
 * The interface that should be implemented by users to respond to events.
 */
public interface HttpsEventListener extends EventListener {
   void connected(HttpsConnectedEvent e);

   void connectionStatus(HttpsConnectionStatusEvent e);

   void disconnected(HttpsDisconnectedEvent e);

   void endTransfer(HttpsEndTransferEvent e);

   void error(HttpsErrorEvent e);

   void header(HttpsHeaderEvent e);

   /**
    * The accept value left on the event is copied back to the engine.
    */
   void redirect(HttpsRedirectEvent e);

   void setCookie(HttpsSetCookieEvent e);

   void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent e);

   void SSLStatus(HttpsSSLStatusEvent e);

   void startTransfer(HttpsStartTransferEvent e);

   void status(HttpsStatusEvent e);

   void transfer(HttpsTransferEvent e);

}
