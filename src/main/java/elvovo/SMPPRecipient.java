/*
 * Holds an SMPPRecipientImpl delegate: the public constructor creates a new one, the package
 * constructor adopts a given one, and clone returns a wrapper around a cloned delegate.
 */
package elvovo;

import RalvoTix.SMPPRecipientImpl;

public class SMPPRecipient implements Cloneable {

  private SMPPRecipientImpl delegate = null;

  public SMPPRecipient() {
    super();
    this.delegate = new SMPPRecipientImpl();
  }

  SMPPRecipient(SMPPRecipientImpl delegate) {
    this.delegate = delegate;
  }

  SMPPRecipientImpl getDelegate() {
    return this.delegate;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new SMPPRecipient((SMPPRecipientImpl) this.delegate.clone());
  }

}
