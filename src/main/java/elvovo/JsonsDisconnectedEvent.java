/*
 * Carries the status code and description reported when a connection closes.
 */
package elvovo;

public class JsonsDisconnectedEvent extends java.util.EventObject {
  public int statusCode = 0;
  public String description = null;



  JsonsDisconnectedEvent(Object source) {
    super(source);
  }


}
