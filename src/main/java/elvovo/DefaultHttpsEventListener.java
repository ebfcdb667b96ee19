/*
 * A listener whose every callback has an empty body, so any event sent here is dropped. Subclasses
 * can extend it and override only the few callbacks they care about.
 */
package elvovo;

public class DefaultHttpsEventListener implements HttpsEventListener {

  @Override
  public void connected(HttpsConnectedEvent e) { }

  @Override
  public void connectionStatus(HttpsConnectionStatusEvent e) { }

  @Override
  public void disconnected(HttpsDisconnectedEvent e) { }

  @Override
  public void endTransfer(HttpsEndTransferEvent e) { }

  @Override
  public void error(HttpsErrorEvent e) { }

  @Override
  public void header(HttpsHeaderEvent e) { }

  @Override
  public void redirect(HttpsRedirectEvent e) { }

  @Override
  public void setCookie(HttpsSetCookieEvent e) { }

  /**
   * Like SSLStatus below, this name starts with capitals, so an override elsewhere must spell it
   * exactly the same way.
   */
  @Override
  public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent e) { }

  @Override
  public void SSLStatus(HttpsSSLStatusEvent e) { }

  @Override
  public void startTransfer(HttpsStartTransferEvent e) { }

  @Override
  public void status(HttpsStatusEvent e) { }

  @Override
  public void transfer(HttpsTransferEvent e) { }

}
