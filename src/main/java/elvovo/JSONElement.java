/*
 * Wraps one JsonNode. The package constructor shares the given node, while clone() wraps a clone
 * of it.
 */
package elvovo;

import RalvoTix.JsonNode;

public class JSONElement implements Cloneable {
  private JsonNode data;

  public JSONElement() {
    super();
    // The public constructor starts from a new, empty node.
    data = new JsonNode();
  }

  JSONElement(JsonNode data) {
    super();
    this.data = data;
  }

  JsonNode getData() {
    return data;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new JSONElement((JsonNode) data.clone());
  }
}
