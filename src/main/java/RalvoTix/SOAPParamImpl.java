package RalvoTix;

/**
 * The core record behind elvovo.SOAPParam: the public item holds one and copies it with clone().
 */
public class SOAPParamImpl implements Cloneable {
  public SOAPParamImpl() {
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
