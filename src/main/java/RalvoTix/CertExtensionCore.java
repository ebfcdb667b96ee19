package RalvoTix;

/**
 * The core record behind elvovo.CertExtension: the public item holds one and copies it with clone().
 */
public class CertExtensionCore implements Cloneable {
  public CertExtensionCore() {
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
