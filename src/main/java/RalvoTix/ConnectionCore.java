package RalvoTix;

/**
 * The core record behind elvovo.Connection: the public item holds one and copies it with clone().
 */
public class ConnectionCore implements Cloneable {
  public ConnectionCore() {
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
