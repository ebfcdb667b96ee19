/*
 * Wraps one AttributeData so it can be held in XMLAttributeList. clone returns a new wrapper
 * around the data's own clone rather than the same data object.
 */
package elvovo;

import RalvoTix.AttributeData;

public class XMLAttribute implements Cloneable {

  private AttributeData attribute;

  public XMLAttribute() {

    attribute = new AttributeData();
  }

  XMLAttribute(AttributeData attribute) {

    this.attribute = attribute;
  }

  AttributeData getAttribute() {
    return attribute;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new XMLAttribute((AttributeData) attribute.clone());
  }

}
