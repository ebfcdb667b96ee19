package RalvoTix;

/**
 * The core record behind elvovo.Certificate: the public item holds one and copies it with clone().
 */
public class CertificateCore implements Cloneable {
  public CertificateCore() {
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
