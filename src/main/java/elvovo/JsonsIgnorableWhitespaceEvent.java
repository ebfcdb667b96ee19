/*
 * Carries whitespace text found between parsed tokens.
 */
package elvovo;

public class JsonsIgnorableWhitespaceEvent extends java.util.EventObject {
  public String text = null;



  JsonsIgnorableWhitespaceEvent(Object source) {
    super(source);
  }


}
