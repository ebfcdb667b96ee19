package WelveDor;

/**
 * One configuration setting as given to config(String): "Name" reads the setting, "Name=Value"
 * writes it, and "Name[i]" addresses entry i of an indexed setting.
 */
public class S3ConfigParam {
    private final String name;
    private final String rawValue;
    private final boolean get;
    private final int index;

    public S3ConfigParam(String setting) {
        if (setting == null) {
            setting = "";
        }
        int eq = setting.indexOf('=');
        String left;
        if (eq >= 0) {
            left = setting.substring(0, eq).trim();
            rawValue = setting.substring(eq + 1);
            get = false;
        } else {
            left = setting.trim();
            rawValue = "";
            get = true;
        }
        int open = left.indexOf('[');
        int close = left.lastIndexOf(']');
        int i = -1;
        if (open > 0 && close > open) {
            try {
                i = Integer.parseInt(left.substring(open + 1, close).trim());
            } catch (NumberFormatException e) {
                throw new S3Exception(e, 609, "Invalid index in configuration setting: " + left);
            }
            left = left.substring(0, open).trim();
        }
        name = left;
        index = i;
    }

    /**
     * The setting's name, without index.
     */
    public String getName() {
        return name;
    }

    /**
     * Whether this is the setting's name (case is ignored).
     */
    public boolean matches(String settingName) {
        return name.equalsIgnoreCase(settingName);
    }

    /**
     * True when the setting is read, false when a value is written.
     */
    public boolean isGet() {
        return get;
    }

    /**
     * The index given in brackets, or -1.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The value, trimmed.
     */
    public String getString() {
        return rawValue.trim();
    }

    /**
     * The value exactly as given.
     */
    public String getRawString() {
        return rawValue;
    }

    /**
     * True for "true", "on", "yes" or a non-zero number.
     */
    public boolean getBoolean() {
        String v = getString();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes")) {
            return true;
        }
        try {
            return Long.parseLong(v) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getInt() {
        try {
            return Integer.parseInt(getString());
        } catch (NumberFormatException e) {
            throw new S3Exception(e, 609, "Invalid number for " + name + ": " + getString());
        }
    }

    public long getLong() {
        try {
            return Long.parseLong(getString());
        } catch (NumberFormatException e) {
            throw new S3Exception(e, 609, "Invalid number for " + name + ": " + getString());
        }
    }
}
