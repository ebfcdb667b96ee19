package ipworksssh;

/**
 * Progress of a file transfer; set cancel to stop it.
 */
public class SftpTransferEvent extends java.util.EventObject {
	SftpTransferEvent(Object source) {
		super(source);
	}

	public int direction = 0;
	public String localFile = null;
	public String remoteFile = null;
	public long bytesTransferred = 0;
	public int percentDone = 0;
	public byte[] text = null;
	public boolean cancel = false;
}
