/*
 * Wraps one OAuthParamImpl as a public parameter object; the list class wraps stored items in it
 * and unwraps them again.
 */
package elvovo;

import core.OAuthParamImpl;

/** An OAuth parameter. */

public class OAuthParam implements Cloneable {
  private OAuthParamImpl param = null;

  public OAuthParam() {
    param = new OAuthParamImpl();
  }

  /**
   * Shares the given implementation rather than copying it.
   */
  OAuthParam(OAuthParamImpl param) {
    this.param = param;
  }

  OAuthParamImpl getParam() {
    return this.param;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new OAuthParam((OAuthParamImpl) this.param.clone());
  }

}
