package RalvoTix;

/**
 * The core record behind elvovo.CalAlarm: the public item holds one and copies it with clone().
 */
public class CalAlarmCore implements Cloneable {
  public CalAlarmCore() {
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
