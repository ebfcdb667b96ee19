/*
 * A public handle that holds one core connection object, which code in this package can read back
 * through the getter.
 */
package elvovo;

import RalvoTix.ConnectionCore;

public class Connection implements Cloneable {

  private ConnectionCore connection = null;

  Connection(ConnectionCore connection) {
    this.connection = connection;
  }

  ConnectionCore getConnection() {
    return connection;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Wraps a clone of the core rather than this handle's own core reference.
    return new Connection((ConnectionCore) connection.clone());
  }
}
