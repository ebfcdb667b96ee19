package elvovo;

import java.util.EventObject;

/**
  Parameters of the Jsons component's StartElement event.
*/
public class JsonsStartElementEvent extends EventObject
{
  /**
 * The element name.
  */
  public String element;


  // Constructors
  JsonsStartElementEvent(Object source)
  {
    // Only the source is set here; element starts as null.
    super(source);
  }

}
