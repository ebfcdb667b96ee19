package core;

/**
 * The core record behind elvovo.OAuthParam: the public item holds one and copies it with clone().
 */
public class OAuthParamImpl implements Cloneable {
  public OAuthParamImpl() {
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
