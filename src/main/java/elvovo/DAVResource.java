package elvovo;

import RalvoTix.bq;

public class DAVResource implements Cloneable {

  private bq resource = null;

  /**
   * With no argument a new core object is created; otherwise the given one is wrapped.
   */
  public DAVResource() {
    resource = new bq();
  }

  DAVResource(bq resource) {
    this.resource = resource;
  }

  bq getResource() {
    return resource;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the core object and wraps the result in a new DAVResource.
    return new DAVResource((bq) resource.clone());
  }
}
