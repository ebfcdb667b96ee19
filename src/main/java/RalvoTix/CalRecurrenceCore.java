package RalvoTix;

/**
 * The core record behind elvovo.CalRecurrence: the public item holds one and copies it with clone().
 */
public class CalRecurrenceCore implements Cloneable {
  public CalRecurrenceCore() {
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
