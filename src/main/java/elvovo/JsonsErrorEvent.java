/*
 * Carries an error code and description; listener failures arrive here too.
 */
package elvovo;

public class JsonsErrorEvent extends java.util.EventObject {
  public int errorCode = 0;
  public String description = null;



  JsonsErrorEvent(Object source) {
    super(source);
  }


}
