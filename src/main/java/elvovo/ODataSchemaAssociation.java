/*
 * Wraps one ODataSchemaAssociationImpl as a public association object; the list class creates
 * these wrappers around stored items and unwraps them back, and clone copies the wrapped
 * implementation.
 */
package elvovo;

import core.ODataSchemaAssociationImpl;

/** Information about an association. */

public class ODataSchemaAssociation implements Cloneable {
  private ODataSchemaAssociationImpl association = null;

  public ODataSchemaAssociation() {
    association = new ODataSchemaAssociationImpl();
  }

  /**
   * Keeps the given implementation object itself, without copying it.
   */
  ODataSchemaAssociation(ODataSchemaAssociationImpl association) {
    this.association = association;
  }

  ODataSchemaAssociationImpl getAssociation() {
    return this.association;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new ODataSchemaAssociation((ODataSchemaAssociationImpl) this.association.clone());
  }

}
