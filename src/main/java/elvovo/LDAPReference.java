/*
 * Wraps one LDAPReferenceImpl as a public reference object; the list class wraps stored items in
 * it and unwraps them for storage.
 */
package elvovo;

import core.LDAPReferenceImpl;

/** An LDAP reference. */

public class LDAPReference implements Cloneable {
  private LDAPReferenceImpl reference = null;

  public LDAPReference() {
    reference = new LDAPReferenceImpl();
  }

  /**
   * Uses the given implementation object directly, so the wrapper and its creator share it.
   */
  LDAPReference(LDAPReferenceImpl reference) {
    this.reference = reference;
  }

  LDAPReferenceImpl getReference() {
    return this.reference;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new LDAPReference((LDAPReferenceImpl) this.reference.clone());
  }

}
