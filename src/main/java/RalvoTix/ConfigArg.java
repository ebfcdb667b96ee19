package RalvoTix;

/**
 * One configuration setting as given to config(String): "Name=Value" sets, "Name" reads.
 * A name may carry an index, as in "Name[2]".
 */
public class ConfigArg {
  private final String name;
  private final String value;
  private final int index;
  private final boolean get;

  public ConfigArg(String setting) {
    String s = setting == null ? "" : setting;
    int eq = s.indexOf('=');
    get = eq < 0;
    String n = (get ? s : s.substring(0, eq)).trim();
    value = get ? "" : s.substring(eq + 1);
    int br = n.indexOf('[');
    int idx = -1;
    if (br > 0 && n.endsWith("]")) {
      try {
        idx = Integer.parseInt(n.substring(br + 1, n.length() - 1).trim());
      } catch (NumberFormatException e) {
        idx = -1;
      }
      n = n.substring(0, br).trim();
    }
    name = n;
    index = idx;
  }

  public String getName() {
    return name;
  }

  /** Whether this setting has the name given (case-insensitive). */
  public boolean is(String settingName) {
    return name.equalsIgnoreCase(settingName);
  }

  /** True when the setting is read rather than set. */
  public boolean isGet() {
    return get;
  }

  public String getString() {
    return value;
  }

  /** The value with surrounding blanks removed. */
  public String getText() {
    return value.trim();
  }

  public int getInt() {
    String v = value.trim();
    try {
      if (v.startsWith("0x") || v.startsWith("0X"))
        return (int) Long.parseLong(v.substring(2), 16);
      return Integer.parseInt(v);
    } catch (NumberFormatException e) {
      throw new StatusException(e, 800, "Invalid value for configuration setting " + name + ": " + value);
    }
  }

  public boolean getBoolean() {
    String v = value.trim().toLowerCase();
    return v.equals("true") || v.equals("1") || v.equals("on") || v.equals("yes");
  }

  public int getIndex() {
    return index;
  }
}
