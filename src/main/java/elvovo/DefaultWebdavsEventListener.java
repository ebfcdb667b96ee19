/*
 * A listener whose every callback, including directory listings and resource properties, ignores
 * its event. Subclasses override only what they need and leave the rest as no-ops.
 */
package elvovo;

public class DefaultWebdavsEventListener implements WebdavsEventListener {

  @Override
  public void connected(WebdavsConnectedEvent e) { }

  @Override
  public void connectionStatus(WebdavsConnectionStatusEvent e) { }

  /**
   * dirList and resourceProperties are dropped here too, so listings and properties are lost
   * unless a subclass overrides them.
   */
  @Override
  public void dirList(WebdavsDirListEvent e) { }

  @Override
  public void disconnected(WebdavsDisconnectedEvent e) { }

  @Override
  public void endTransfer(WebdavsEndTransferEvent e) { }

  @Override
  public void error(WebdavsErrorEvent e) { }

  @Override
  public void header(WebdavsHeaderEvent e) { }

  @Override
  public void redirect(WebdavsRedirectEvent e) { }

  @Override
  public void resourceProperties(WebdavsResourcePropertiesEvent e) { }

  @Override
  public void setCookie(WebdavsSetCookieEvent e) { }

  /**
   * These two names start with capitals, so an override must match that case exactly.
   */
  @Override
  public void SSLServerAuthentication(WebdavsSSLServerAuthenticationEvent e) { }

  @Override
  public void SSLStatus(WebdavsSSLStatusEvent e) { }

  @Override
  public void startTransfer(WebdavsStartTransferEvent e) { }

  @Override
  public void status(WebdavsStatusEvent e) { }

  @Override
  public void transfer(WebdavsTransferEvent e) { }

}
