package ipworksssh;

/**
 * Fired for each round of custom authentication; packet holds the server's data and receives the reply.
 */
public class SftpSSHCustomAuthEvent extends java.util.EventObject {
	SftpSSHCustomAuthEvent(Object source) {
		super(source);
	}

	public String packet = null;
}
