/*
 * A listener whose every callback, covering parsing events and connection events alike, does
 * nothing with its event. A subclass overrides only the callbacks it needs.
 */
package elvovo;

public class DefaultJsonsEventListener implements JsonsEventListener {

  /**
   * Parsing callbacks such as characters, startElement and endElement are ignored here just like
   * the connection ones.
   */
  @Override
  public void characters(JsonsCharactersEvent e) { }

  @Override
  public void connected(JsonsConnectedEvent e) { }

  @Override
  public void connectionStatus(JsonsConnectionStatusEvent e) { }

  @Override
  public void disconnected(JsonsDisconnectedEvent e) { }

  @Override
  public void endElement(JsonsEndElementEvent e) { }

  @Override
  public void error(JsonsErrorEvent e) { }

  @Override
  public void header(JsonsHeaderEvent e) { }

  @Override
  public void ignorableWhitespace(JsonsIgnorableWhitespaceEvent e) { }

  @Override
  public void redirect(JsonsRedirectEvent e) { }

  @Override
  public void setCookie(JsonsSetCookieEvent e) { }

  @Override
  public void SSLServerAuthentication(JsonsSSLServerAuthenticationEvent e) { }

  @Override
  public void SSLStatus(JsonsSSLStatusEvent e) { }

  @Override
  public void startElement(JsonsStartElementEvent e) { }

  @Override
  public void status(JsonsStatusEvent e) { }

}
