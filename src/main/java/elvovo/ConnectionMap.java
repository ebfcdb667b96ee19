package elvovo;

import RalvoTix.WrapperMap;
import RalvoTix.ConnectionCore;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class ConnectionMap extends WrapperMap<Connection, ConnectionCore>
implements Cloneable {

  ConnectionMap(Map wrappedMap, boolean readonly) {
    super(wrappedMap, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected Connection wrap(ConnectionCore _wrapped) {
    return new Connection(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected ConnectionCore unwrap(Connection toWrap) {
    return toWrap.getConnection();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Hashtable rejects null keys and values, so a null entry makes clone throw
    // NullPointerException.
    Hashtable<Object, Object> newMap = new Hashtable<Object, Object>();
    Iterator<?> it = keySet().iterator();
    while (it.hasNext()) {
      Object curKey = it.next();
      // The map stores the cloned core object, not a Connection wrapper.
      newMap.put(curKey, unwrap(get(curKey)).clone());
    }
    // The copy gets this map's readOnly flag.
    return new ConnectionMap(newMap, readOnly);
  }
}
