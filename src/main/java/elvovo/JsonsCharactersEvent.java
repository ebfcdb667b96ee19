/*
 * Carries a run of parsed character data as raw bytes.
 */
package elvovo;

public class JsonsCharactersEvent extends java.util.EventObject {
  public byte[] text = null;



  JsonsCharactersEvent(Object source) {
    super(source);
  }


}
