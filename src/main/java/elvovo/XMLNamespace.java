/*
 * Wraps one NamespaceData so it can be stored in XMLNamespaceList. clone gives a new wrapper
 * around the data's clone rather than sharing the original data object.
 */
package elvovo;

import RalvoTix.NamespaceData;

public class XMLNamespace implements Cloneable {

  private NamespaceData namespace;

  public XMLNamespace() {

    namespace = new NamespaceData();
  }

  XMLNamespace(NamespaceData namespace) {

    this.namespace = namespace;
  }

  NamespaceData getNamespace() {
    return namespace;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new XMLNamespace((NamespaceData) namespace.clone());
  }

}
