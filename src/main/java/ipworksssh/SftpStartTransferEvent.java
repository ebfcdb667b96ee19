package ipworksssh;

/**
 * Fired when a file transfer or listing starts; direction 0 is upload, 1 download.
 */
public class SftpStartTransferEvent extends java.util.EventObject {
	SftpStartTransferEvent(Object source) {
		super(source);
	}

	public int direction = 0;
	public String localFile = null;
	public String remoteFile = null;
}
