/*
 * Wraps one LDAPAttributeImpl as a public attribute object; the list class builds these wrappers
 * around stored items and unwraps them again.
 */
package elvovo;

import core.LDAPAttributeImpl;

/** An LDAP attribute. */

public class LDAPAttribute implements Cloneable {
  private LDAPAttributeImpl attribute = null;

  public LDAPAttribute() {
    attribute = new LDAPAttributeImpl();
  }

  /**
   * Keeps the given implementation object itself, without copying it.
   */
  LDAPAttribute(LDAPAttributeImpl attribute) {
    this.attribute = attribute;
  }

  LDAPAttributeImpl getAttribute() {
    return this.attribute;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new LDAPAttribute((LDAPAttributeImpl) this.attribute.clone());
  }

}
