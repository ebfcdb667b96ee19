package ipworksssh;

/**
 * A status message of the SSH session.
 */
public class SftpSSHStatusEvent extends java.util.EventObject {
	SftpSSHStatusEvent(Object source) {
		super(source);
	}

	public String message = null;
}
