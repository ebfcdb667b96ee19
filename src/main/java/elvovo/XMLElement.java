/*
 * Wraps one ElementData for use in XMLElementList. clone returns a new wrapper holding the data's
 * clone instead of the same object.
 */
package elvovo;

import RalvoTix.ElementData;

public class XMLElement implements Cloneable {

  private ElementData element;

  public XMLElement() {

    element = new ElementData();
  }

  XMLElement(ElementData element) {

    this.element = element;
  }

  ElementData getElement() {
    return element;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new XMLElement((ElementData) element.clone());
  }

}
