package ipworksssh;

/**
 * Information about an error during a transfer or in the connection.
 */
public class SftpErrorEvent extends java.util.EventObject {
	SftpErrorEvent(Object source) {
		super(source);
	}

	public int errorCode = 0;
	public String description = null;
	public String localFile = null;
	public String remoteFile = null;
}
