package RalvoTix;

import java.math.BigInteger;

/**
 * A DSA key as read from its encoding: the domain parameters p, q and g, the public value y and,
 * for a private key, x; with the password it was read with.
 */
class KeyBase {
  protected BigInteger p;
  protected BigInteger q;
  protected BigInteger g;
  protected BigInteger y;
  protected BigInteger x;
  protected String password;

  KeyBase() {
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
