/*
 * Callback interface with one method per engine event. Webuploads holds one implementation and
 * calls it from its fire methods. When any method other than error throws, the failure is reported
 * back through error with code -1.
 */
package elvovo;

import java.util.EventListener;

public interface WebuploadsEventListener extends EventListener {

  public void connected(WebuploadsConnectedEvent e);
  public void connectionStatus(WebuploadsConnectionStatusEvent e);
  public void disconnected(WebuploadsDisconnectedEvent e);
  public void endTransfer(WebuploadsEndTransferEvent e);
  public void error(WebuploadsErrorEvent e);
  public void header(WebuploadsHeaderEvent e);
  public void redirect(WebuploadsRedirectEvent e);
  public void setCookie(WebuploadsSetCookieEvent e);
  public void SSLServerAuthentication(WebuploadsSSLServerAuthenticationEvent e);
  public void SSLStatus(WebuploadsSSLStatusEvent e);
  public void startTransfer(WebuploadsStartTransferEvent e);
  public void transfer(WebuploadsTransferEvent e);
  public void uploadProgress(WebuploadsUploadProgressEvent e);

}
