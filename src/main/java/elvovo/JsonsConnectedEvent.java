/*
 * Carries the status code and description reported when a connection opens.
 */
package elvovo;

public class JsonsConnectedEvent extends java.util.EventObject {
  public int statusCode = 0;
  public String description = null;



  JsonsConnectedEvent(Object source) {
    super(source);
  }


}
