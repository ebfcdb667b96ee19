/*
 * Event for one response header, holding its field name and value.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsHeaderEvent extends EventObject {

  public String field;
  public String value;

  WebuploadsHeaderEvent(Object source) {
    super(source);

    field = null;
    value = null;
  }

}
