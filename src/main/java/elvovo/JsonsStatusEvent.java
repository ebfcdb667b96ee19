package elvovo;

import java.util.EventObject;

/**
  Parameters of the Jsons component's Status event: the parts of an HTTP
  status line.
*/
public class JsonsStatusEvent extends EventObject
{
  /**
 * The HTTP version being used.
  */
  public String HTTPVersion;

  /**
 * The status of the request.
  */
  public int statusCode;

  /**
 * A text detailing the status of the request.
  */
  public String description;


  // Constructors
  JsonsStatusEvent(Object source)
  {
    // statusCode stays 0 and the strings stay null until the raiser assigns them.
    super(source);
  }

}
