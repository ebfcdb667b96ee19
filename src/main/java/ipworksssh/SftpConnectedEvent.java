package ipworksssh;

/**
 * Fired when the connection to the SSH host is made.
 */
public class SftpConnectedEvent extends java.util.EventObject {
	SftpConnectedEvent(Object source) {
		super(source);
	}

	public int statusCode = 0;
	public String description = null;
}
