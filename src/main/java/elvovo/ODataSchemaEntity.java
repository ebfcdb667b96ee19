/*
 * Wraps one ODataSchemaEntityImpl as a public entity object; clone copies the wrapped
 * implementation into a new wrapper.
 */
package elvovo;

import core.ODataSchemaEntityImpl;

/** Contains information about an entity. */

public class ODataSchemaEntity implements Cloneable {
  private ODataSchemaEntityImpl entity = null;

  public ODataSchemaEntity() {
    entity = new ODataSchemaEntityImpl();
  }

  /**
   * Shares the given implementation object rather than copying it.
   */
  ODataSchemaEntity(ODataSchemaEntityImpl entity) {
    this.entity = entity;
  }

  ODataSchemaEntityImpl getEntity() {
    return this.entity;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new ODataSchemaEntity((ODataSchemaEntityImpl) this.entity.clone());
  }

}
