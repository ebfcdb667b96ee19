/*
 * Holds a ProxyImpl delegate: the public constructor makes a new one, the package constructor
 * adopts a given one, and clone wraps a clone of it.
 */
package elvovo;

import RalvoTix.ProxyImpl;

public class Proxy implements Cloneable {

  private ProxyImpl delegate = null;

  public Proxy() {
    super();
    this.delegate = new ProxyImpl();
  }

  Proxy(ProxyImpl delegate) {
    this.delegate = delegate;
  }

  ProxyImpl getDelegate() {
    return this.delegate;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new Proxy((ProxyImpl) this.delegate.clone());
  }

}
