package ipworksssh;

/**
 * The SSH host's key, to be accepted or refused through accept.
 */
public class SftpSSHServerAuthenticationEvent extends java.util.EventObject {
	SftpSSHServerAuthenticationEvent(Object source) {
		super(source);
	}

	public byte[] hostKey = null;
	public String fingerprint = null;
	public String keyAlgorithm = null;
	public boolean accept = false;
}
