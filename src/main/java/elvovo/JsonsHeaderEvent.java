/*
 * Carries one response header field name and its value.
 */
package elvovo;

public class JsonsHeaderEvent extends java.util.EventObject {
  public String field = null;
  public String value = null;



  JsonsHeaderEvent(Object source) {
    super(source);
  }


}
