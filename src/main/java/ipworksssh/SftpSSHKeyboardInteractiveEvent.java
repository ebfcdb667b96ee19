package ipworksssh;

/**
 * A keyboard-interactive prompt from the SSH host; set response to answer it.
 */
public class SftpSSHKeyboardInteractiveEvent extends java.util.EventObject {
	SftpSSHKeyboardInteractiveEvent(Object source) {
		super(source);
	}

	public String name = null;
	public String instructions = null;
	public String prompt = null;
	public String response = null;
	public boolean echoResponse = false;
}
