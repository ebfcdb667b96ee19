package elvovo;

import java.util.EventObject;

/// <summary>
/// Fired every time a header line comes in.
/// </summary>
public class OauthHeaderEvent extends EventObject {
 
  public String field = null;
  public String value = null;

  OauthHeaderEvent(Object source) {
    super(source);
  }
}
