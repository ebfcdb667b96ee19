package RalvoTix;

/**
 * The core record behind elvovo.CalLock: the public item holds one and copies it with clone().
 */
public class CalLockCore implements Cloneable {
  public CalLockCore() {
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
