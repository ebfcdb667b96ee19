package ipworksssh;

/**
 * Fired when a file transfer or listing ends; direction 0 is upload, 1 download.
 */
public class SftpEndTransferEvent extends java.util.EventObject {
	SftpEndTransferEvent(Object source) {
		super(source);
	}

	public int direction = 0;
	public String localFile = null;
	public String remoteFile = null;
}
