package RalvoTix;

/**
 * The core record behind elvovo.CertExtension: the public item holds one and copies it with clone().
 */
public class hC implements Cloneable {
  public hC() {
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
