/*
 * Carries the HTTP version, status code and description of a response.
 */
package elvovo;

public class HttpsStatusEvent extends java.util.EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;



  HttpsStatusEvent(Object source) {
    super(source);
  }


}
