package RalvoTix;

/**
 * The WebDAV client's callbacks: those of ClientEvents plus the two TLS events.
 */
public interface cd extends ClientEvents {
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

  public void fireSSLStatus(String message);
}
