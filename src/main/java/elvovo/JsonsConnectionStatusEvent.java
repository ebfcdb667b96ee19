/*
 * Carries a connection-stage label together with its status code and description.
 */
package elvovo;

public class JsonsConnectionStatusEvent extends java.util.EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;



  JsonsConnectionStatusEvent(Object source) {
    super(source);
  }


}
