/*
 * Declares the callbacks that Oauth's fire methods call, one per event type, each taking its
 * matching event object; a failure thrown by one callback is passed on to error.
 */
package elvovo;

import java.util.EventListener;

/// <summary>The event interface for the component.</summary>
public interface OauthEventListener extends EventListener {
  public void connected(OauthConnectedEvent e);
  public void connectionStatus(OauthConnectionStatusEvent e);
  public void disconnected(OauthDisconnectedEvent e);
  public void endTransfer(OauthEndTransferEvent e);
  /**
   * Called also when another callback throws, with error code -1 and that failure's message.
   */
  public void error(OauthErrorEvent e);
  public void header(OauthHeaderEvent e);
  public void launchBrowser(OauthLaunchBrowserEvent e);
  public void redirect(OauthRedirectEvent e);
  public void returnURL(OauthReturnURLEvent e);
  public void setCookie(OauthSetCookieEvent e);
  public void SSLServerAuthentication(OauthSSLServerAuthenticationEvent e);
  public void SSLStatus(OauthSSLStatusEvent e);
  public void startTransfer(OauthStartTransferEvent e);
  public void status(OauthStatusEvent e);
  public void transfer(OauthTransferEvent e);
}
