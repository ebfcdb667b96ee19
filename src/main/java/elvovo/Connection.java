package elvovo;

import RalvoTix.dV;

public class Connection implements Cloneable {

  private dV connection = null;

  Connection(dV connection) {
    this.connection = connection;
  }

  dV getConnection() {
    return connection;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the wrapped core object; a null one throws NullPointerException here.
    return new Connection((dV) connection.clone());
  }
}
