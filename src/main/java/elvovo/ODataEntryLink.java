/*
 * Wraps one ODataEntryLinkImpl as a public link object; the list class creates these wrappers
 * around stored items and unwraps them back.
 */
package elvovo;

import core.ODataEntryLinkImpl;

/** A link of an OData entry. */

public class ODataEntryLink implements Cloneable {
  private ODataEntryLinkImpl link = null;

  public ODataEntryLink() {
    link = new ODataEntryLinkImpl();
  }

  /**
   * Holds the given implementation object directly, without copying it.
   */
  ODataEntryLink(ODataEntryLinkImpl link) {
    this.link = link;
  }

  ODataEntryLinkImpl getLink() {
    return this.link;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new ODataEntryLink((ODataEntryLinkImpl) this.link.clone());
  }

}
