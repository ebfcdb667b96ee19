/*
 * Parses one configuration string once into a trimmed name and an optional value, then offers that
 * value as text, as a boolean or as an int; a null string is treated as empty.
 */
package ObnoLin;

/**
 * One configuration request: "Name" reads a setting, "Name=value" sets it.
 */
public class ConfigEntry {

    private final String name;
    private final String value;

    public ConfigEntry(String configuration) {
        String s = configuration == null ? "" : configuration;
        // Split at the first '=' only: "A = b=c" gives name "A" and value "b=c".
        int eq = s.indexOf('=');
        this.name = (eq < 0 ? s : s.substring(0, eq)).trim();
        this.value = eq < 0 ? null : s.substring(eq + 1).trim();
    }

    public String getName() {
        return name;
    }

    public boolean isNamed(String n) {
        return name.equalsIgnoreCase(n);
    }

    /** True for a read ("Name" without "="). */
    public boolean isGet() {
        return value == null;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public boolean getBooleanValue() {
        String v = getValue();
        // Only true, 1, on and yes count as true, case aside; any other text, empty included, is
        // false.
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes");
    }

    public int getIntValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            // An empty or non-numeric value throws code 103 naming the setting.
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid value for " + name + ": " + getValue());
        }
    }

    static final int ERR_BAD_VALUE = 103;
}
