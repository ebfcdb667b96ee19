package RalvoTix;

/**
 * A name/value pair of the OAuth exchange: a query parameter sent with the authorization URL, or
 * a parameter the server returned.
 */
public class OAuthParam {
  private final String name;
  private final String value;
  private final boolean queryParam;

  /** A query parameter. */
  public OAuthParam(String name, String value) {
    this(name, value, true);
  }

  public OAuthParam(String name, String value, boolean queryParam) {
    this.name = name == null ? "" : name;
    this.value = value == null ? "" : value;
    this.queryParam = queryParam;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean isQueryParam() {
    return queryParam;
  }
}
