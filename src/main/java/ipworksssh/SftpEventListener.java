/*
 * Callbacks for every Sftp event; Sftp holds one implementation and calls the matching method from
 * each fire method.
 */
package ipworksssh;

/**
 * The interface for receiving Sftp events.
 */
public interface SftpEventListener extends java.util.EventListener {
	void connected(SftpConnectedEvent e);

	void connectionStatus(SftpConnectionStatusEvent e);

	void dirList(SftpDirListEvent e);

	void disconnected(SftpDisconnectedEvent e);

	void endTransfer(SftpEndTransferEvent e);

	/**
	 * Also receives handler failures as code -1; exceptions thrown here are dropped.
	 */
	void error(SftpErrorEvent e);

	void SSHCustomAuth(SftpSSHCustomAuthEvent e);

	void SSHKeyboardInteractive(SftpSSHKeyboardInteractiveEvent e);

	void SSHServerAuthentication(SftpSSHServerAuthenticationEvent e);

	void SSHStatus(SftpSSHStatusEvent e);

	void startTransfer(SftpStartTransferEvent e);

	void transfer(SftpTransferEvent e);
}
