/*
 * Holds a SOAPParamImpl delegate: the public constructor makes a new one, the package constructor
 * adopts a given one, and clone wraps a clone of the delegate.
 */
package elvovo;

import RalvoTix.SOAPParamImpl;

public class SOAPParam implements Cloneable {

  private SOAPParamImpl delegate = null;

  public SOAPParam() {
    super();
    this.delegate = new SOAPParamImpl();
  }

  SOAPParam(SOAPParamImpl delegate) {
    this.delegate = delegate;
  }

  SOAPParamImpl getDelegate() {
    return this.delegate;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new SOAPParam((SOAPParamImpl) this.delegate.clone());
  }

}
