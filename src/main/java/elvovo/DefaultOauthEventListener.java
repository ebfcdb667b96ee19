/*
 * A listener whose every callback has an empty body, so any event sent here, browser launch and
 * return-URL included, has no effect.
 */
package elvovo;

public class DefaultOauthEventListener implements OauthEventListener {

  @Override
  public void connected(OauthConnectedEvent e) { }

  @Override
  public void connectionStatus(OauthConnectionStatusEvent e) { }

  @Override
  public void disconnected(OauthDisconnectedEvent e) { }

  @Override
  public void endTransfer(OauthEndTransferEvent e) { }

  @Override
  public void error(OauthErrorEvent e) { }

  @Override
  public void header(OauthHeaderEvent e) { }

  /**
   * Because this override is empty, nothing happens for this event unless a subclass overrides it.
   */
  @Override
  public void launchBrowser(OauthLaunchBrowserEvent e) { }

  @Override
  public void redirect(OauthRedirectEvent e) { }

  @Override
  public void returnURL(OauthReturnURLEvent e) { }

  @Override
  public void setCookie(OauthSetCookieEvent e) { }

  /**
   * SSLServerAuthentication and SSLStatus keep capitalised names, so overrides must match that
   * case exactly.
   */
  @Override
  public void SSLServerAuthentication(OauthSSLServerAuthenticationEvent e) { }

  @Override
  public void SSLStatus(OauthSSLStatusEvent e) { }

  @Override
  public void startTransfer(OauthStartTransferEvent e) { }

  @Override
  public void status(OauthStatusEvent e) { }

  @Override
  public void transfer(OauthTransferEvent e) { }

}
