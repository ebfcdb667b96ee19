package elvovo;

/**
 * Fired with the server certificate so it can be accepted or rejected.
 * 
 */
public class FtpsSSLServerAuthenticationEvent extends java.util.EventObject {
	/**
	 * Only Ftps creates this event. The accept value left here when the handler returns is written
	 * back to the core.
	 */
	FtpsSSLServerAuthenticationEvent(Object source) {
        super(source);
    }
    
	
	
	  // The certificate being presented by the server.
	public byte[] certEncoded = null;
  // The subject of the certificate presented by the server.
	public String certSubject = null;
  // The issuer of the certificate presented by the server.
	public String certIssuer = null;
  // A short string representing the status of the server certificate.
	public String status = null;
  // Whether the server certificate is accepted.
	public boolean accept = false;
	
}
