package ipworksssh;

/**
 * Reports a change in the connection status.
 */
public class SftpConnectionStatusEvent extends java.util.EventObject {
	SftpConnectionStatusEvent(Object source) {
		super(source);
	}

	public String connectionEvent = null;
	public int statusCode = 0;
	public String description = null;
}
