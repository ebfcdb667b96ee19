package RalvoTix;

/**
 * The core record behind elvovo.XMLNamespace: the public item holds one and copies it with clone().
 */
public class NamespaceData implements Cloneable {
  public NamespaceData() {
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
