/*
 * Carries a redirect location and an accept flag the listener may change.
 */
package elvovo;

public class JsonsRedirectEvent extends java.util.EventObject {
  public String location = null;
  /**
   * Preset from the core's value before the listener runs, then read back afterwards.
   */
  public boolean accept = false;



  JsonsRedirectEvent(Object source) {
    super(source);
  }


}
