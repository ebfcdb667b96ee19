/*
 * A listener whose every callback has an empty body, so upload progress and all other events are
 * ignored. Subclasses override only the callbacks they need.
 */
package elvovo;

public class DefaultWebuploadsEventListener implements WebuploadsEventListener {

  @Override
  public void connected(WebuploadsConnectedEvent e) { }

  @Override
  public void connectionStatus(WebuploadsConnectionStatusEvent e) { }

  @Override
  public void disconnected(WebuploadsDisconnectedEvent e) { }

  @Override
  public void endTransfer(WebuploadsEndTransferEvent e) { }

  @Override
  public void error(WebuploadsErrorEvent e) { }

  @Override
  public void header(WebuploadsHeaderEvent e) { }

  @Override
  public void redirect(WebuploadsRedirectEvent e) { }

  @Override
  public void setCookie(WebuploadsSetCookieEvent e) { }

  @Override
  public void SSLServerAuthentication(WebuploadsSSLServerAuthenticationEvent e) { }

  @Override
  public void SSLStatus(WebuploadsSSLStatusEvent e) { }

  @Override
  public void startTransfer(WebuploadsStartTransferEvent e) { }

  @Override
  public void transfer(WebuploadsTransferEvent e) { }

  /**
   * Progress updates are dropped here, so a subclass must override this method to track an upload.
   */
  @Override
  public void uploadProgress(WebuploadsUploadProgressEvent e) { }

}
