/*
 * Server certificate bytes, subject, issuer and status for the listener.
 * fireSSLServerAuthentication writes the final accept value back to its caller's array.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsSSLServerAuthenticationEvent extends EventObject { 

	public byte[] certEncoded;

	public String certSubject;

	public String certIssuer;

	public String status;

	public boolean accept;


	WebdavsSSLServerAuthenticationEvent(Object source) {
		super(source);

		certEncoded = null;
		certSubject = null;
		certIssuer = null;
		status = null;
		accept = false;
	}
}
