/*
 * A listener whose every callback ignores its event. Subclass it and override only the events you
 * need.
 */
package elvovo;

public class DefaultFtpsEventListener implements FtpsEventListener {

  @Override
  public void connectionStatus(FtpsConnectionStatusEvent e) { }

  @Override
  public void dirList(FtpsDirListEvent e) { }

  @Override
  public void endTransfer(FtpsEndTransferEvent e) { }

  @Override
  public void error(FtpsErrorEvent e) { }

  /**
   * Some overrides keep capitalised names such as this one, so a subclass override must match the
   * case exactly.
   */
  @Override
  public void PITrail(FtpsPITrailEvent e) { }

  @Override
  public void SSLServerAuthentication(FtpsSSLServerAuthenticationEvent e) { }

  @Override
  public void SSLStatus(FtpsSSLStatusEvent e) { }

  @Override
  public void startTransfer(FtpsStartTransferEvent e) { }

  @Override
  public void transfer(FtpsTransferEvent e) { }

}
