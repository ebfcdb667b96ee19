package ipworksssh;

/**
 * Fired when the connection to the SSH host is closed.
 */
public class SftpDisconnectedEvent extends java.util.EventObject {
	SftpDisconnectedEvent(Object source) {
		super(source);
	}

	public int statusCode = 0;
	public String description = null;
}
