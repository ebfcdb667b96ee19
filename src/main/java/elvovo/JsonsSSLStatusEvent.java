package elvovo;

import java.util.EventObject;

/**
  Parameters of the Jsons component's SSLStatus event.
*/
public class JsonsSSLStatusEvent extends EventObject
{
  /**
 * The SSL status message.
  */
  public String message;


  // Constructors
  JsonsSSLStatusEvent(Object source)
  {
    // EventObject throws IllegalArgumentException when source is null.
    super(source);
  }

}
