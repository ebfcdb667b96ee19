/*
 * Carries the name of an element whose parsing has ended.
 */
package elvovo;

public class JsonsEndElementEvent extends java.util.EventObject {
  public String element = null;



  JsonsEndElementEvent(Object source) {
    super(source);
  }


}
