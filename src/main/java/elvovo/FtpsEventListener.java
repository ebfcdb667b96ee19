package elvovo;

/**
 * The interface for receiving Ftps events.
 */
public interface FtpsEventListener extends java.util.EventListener {

	/**
	 * Reports a change in the connection status.
	 * 
	 */
	void connectionStatus(FtpsConnectionStatusEvent e);
	/**
	 * A line in the directory listing.
	 * 
	 */
	void dirList(FtpsDirListEvent e);
	/**
	 * Fired immediately after a file transfer ends.
	 * 
	 */
	void endTransfer(FtpsEndTransferEvent e);
	/**
	 * Information about errors that occur for a particular transaction.
	 * 
	 */
	void error(FtpsErrorEvent e);
	/**
	 * Control information that has been sent or received.
	 * 
	 */
	void PITrail(FtpsPITrailEvent e);
	/**
	 * Fired with the server certificate so it can be accepted or rejected.
	 * 
	 */
	void SSLServerAuthentication(FtpsSSLServerAuthenticationEvent e);
	/**
	 * Shows the progress of the secure connection.
	 * 
	 */
	void SSLStatus(FtpsSSLStatusEvent e);
	/**
	 * Fired immediately when a file transfer has started.
	 * 
	 */
	void startTransfer(FtpsStartTransferEvent e);
	/**
	 * Information about the progress of the file transfer process.
	 * 
	 */
	void transfer(FtpsTransferEvent e);

}
