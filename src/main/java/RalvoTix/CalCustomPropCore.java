package RalvoTix;

/**
 * The core record behind elvovo.CalCustomProp: the public item holds one and copies it with clone().
 */
public class CalCustomPropCore implements Cloneable {
  public CalCustomPropCore() {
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
