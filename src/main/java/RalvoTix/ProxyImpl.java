package RalvoTix;

/**
 * The core record behind elvovo.Proxy: the public item holds one and copies it with clone().
 */
public class ProxyImpl implements Cloneable {
  public ProxyImpl() {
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
