/*
 * Receives every callback a Jsons component fires, with one method per event class. These cover
 * parsing steps, HTTP and connection activity, cookies, redirects and TLS. Jsons calls error()
 * both for core errors and whenever another callback here throws. In the second case the
 * description starts with "External application error: ".
 */
package elvovo;

public interface JsonsEventListener extends java.util.EventListener {
  public void characters(JsonsCharactersEvent e);
  public void connected(JsonsConnectedEvent e);
  public void connectionStatus(JsonsConnectionStatusEvent e);
  public void disconnected(JsonsDisconnectedEvent e);
  public void endElement(JsonsEndElementEvent e);
  public void error(JsonsErrorEvent e);
  public void header(JsonsHeaderEvent e);
  public void ignorableWhitespace(JsonsIgnorableWhitespaceEvent e);
  /**
   * Whatever value e.accept holds when this returns is handed back to the core.
   */
  public void redirect(JsonsRedirectEvent e);
  public void setCookie(JsonsSetCookieEvent e);
  /**
   * As with redirect, the final value of e.accept is copied back to the core.
   */
  public void SSLServerAuthentication(JsonsSSLServerAuthenticationEvent e);
  public void SSLStatus(JsonsSSLStatusEvent e);
  public void startElement(JsonsStartElementEvent e);
  public void status(JsonsStatusEvent e);

}
