package teltetix;

/**
 * The interface for receiving Ftp events.
 */
public interface FtpEventListener extends java.util.EventListener {

	/**
	 * Reports a change in the connection status.
	 * 
	 */
	void connectionStatus(FtpConnectionStatusEvent e);
	/**
	 * A line in the directory listing.
	 * 
	 */
	void dirList(FtpDirListEvent e);
	/**
	 * Fired immediately after a file transfer ends.
	 * 
	 */
	void endTransfer(FtpEndTransferEvent e);
	/**
	 * Information about errors that occur for a particular transaction.
	 * 
	 */
	void error(FtpErrorEvent e);
	/**
	 * Control information that has been sent or received.
	 * 
	 */
	void PITrail(FtpPITrailEvent e);
	/**
	 * Fired immediately when a file transfer has started.
	 * 
	 */
	void startTransfer(FtpStartTransferEvent e);
	/**
	 * Information about the progress of the file transfer process.
	 * 
	 */
	void transfer(FtpTransferEvent e);

}
