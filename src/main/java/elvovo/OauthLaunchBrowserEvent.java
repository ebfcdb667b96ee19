package elvovo;

import java.util.EventObject;

/**
 * Fired when the component needs to launch a browser.
 */
public class OauthLaunchBrowserEvent extends EventObject {

  /**
   * The URL to be opened.
   */
  public String URL = null;

  /**
   * The browser command.
   */
  public String command = null;

  /**
   * command may be changed by the handler, and Oauth copies it back to the engine.
   */
  OauthLaunchBrowserEvent(Object source) {
    super(source);
  }
}
