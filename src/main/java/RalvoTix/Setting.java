package RalvoTix;

/**
 * A parser setting as given to config: "Name=Value" sets it, "Name" reads it.
 */
public class Setting extends ConfigArg {
  public Setting(String setting) {
    super(setting);
  }

  /** Whether this is the setting named. */
  public boolean has(String name) {
    return is(name);
  }

  /** True when the setting is read rather than set. */
  public boolean enabled() {
    return isGet();
  }

  /** The value as a flag. */
  public boolean flag() {
    return getBoolean();
  }
}
