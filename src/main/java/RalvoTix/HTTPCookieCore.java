/*
 * Holds one cookie's name, value, expires, domain and path strings, each empty by default, plus a
 * secure flag; clone() gives a field-by-field copy, which is enough because strings are immutable.
 */
package RalvoTix;

/**
 * One HTTP cookie as received in Set-Cookie and sent back in Cookie.
 */
public class HTTPCookieCore implements Cloneable {
  String name = "";
  String value = "";
  String expires = "";
  String domain = "";
  String path = "";
  boolean secure;

  public HTTPCookieCore() {
  }

  HTTPCookieCore(String name, String value, String expires, String domain, String path, boolean secure) {
    this.name = name;
    this.value = value;
    this.expires = expires;
    this.domain = domain;
    this.path = path;
    this.secure = secure;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
