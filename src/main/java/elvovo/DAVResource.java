/*
 * A public resource wrapper whose only state is one core object, either built empty or passed in
 * by package code.
 */
package elvovo;

import RalvoTix.DAVResourceCore;

public class DAVResource implements Cloneable {

  private DAVResourceCore resource = null;

  public DAVResource() {
    resource = new DAVResourceCore();
  }

  DAVResource(DAVResourceCore resource) {
    this.resource = resource;
  }

  DAVResourceCore getResource() {
    return resource;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Wraps the core's clone rather than sharing this core reference.
    return new DAVResource((DAVResourceCore) resource.clone());
  }
}
