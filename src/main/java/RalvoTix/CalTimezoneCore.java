package RalvoTix;

/**
 * The core record behind elvovo.CalTimezone: the public item holds one and copies it with clone().
 */
public class CalTimezoneCore implements Cloneable {
  public CalTimezoneCore() {
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
