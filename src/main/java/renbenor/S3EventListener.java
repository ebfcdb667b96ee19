/*
 * Callbacks for one S3 component's events, one method per event class. S3 invokes them from its
 * fire methods, and when any callback throws, S3 reports it through error() before passing it to
 * the engine.
 */
package renbenor;

import java.util.EventListener;

public interface S3EventListener extends EventListener {

  //events
  public void bucketList(S3BucketListEvent e);
  public void connected(S3ConnectedEvent e);
  public void disconnected(S3DisconnectedEvent e);
  public void endTransfer(S3EndTransferEvent e);
  public void error(S3ErrorEvent e);
  public void header(S3HeaderEvent e);
  public void objectList(S3ObjectListEvent e);
  public void prefixList(S3PrefixListEvent e);
  public void SSLServerAuthentication(S3SSLServerAuthenticationEvent e);
  public void SSLStatus(S3SSLStatusEvent e);
  public void startTransfer(S3StartTransferEvent e);
  public void status(S3StatusEvent e);
  public void transfer(S3TransferEvent e);
}
