package renbenor;

import java.util.EventObject;

// This is the event fired when the server sends its SSL certificate.
public class S3SSLServerAuthenticationEvent extends EventObject
{
	/**
	 * Package-private, so only renbenor code fires this event; accept starts false, so a listener
	 * must set it.
	 */
	S3SSLServerAuthenticationEvent(Object source)
	{
		super(source);
	}

	// Contains the certificate that the remote party uses as authentication.
	public byte[] certEncoded = null;

	// Holds the subject name of the certificate.
	public String certSubject = null;

	// Holds the issuer of the certificate.
	public String certIssuer = null;

	// The status of the authentication.
	public String status = null;

	// The default value is false. Set this to true to accept the connection.
	public boolean accept = false;
};
