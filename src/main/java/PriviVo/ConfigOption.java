/*
 * Turns one config() request into a setting name, an optional bracketed connection id, a raw value
 * and a read/write flag. All splitting happens once, in the constructor. The getters return the
 * stored fields, and the typed getters convert the raw value on each call. Name comparison ignores
 * case. getInt and getLong throw SftpException code 201 when the value isn't a number, while
 * getBoolean answers false instead.
 */
package PriviVo;

/**
 * One config() request: "Name" reads a setting, "Name=Value" writes it.
 */
public class ConfigOption {
    private final String name;
    private final String value;
    private final boolean read;
    // "Name[ConnectionId]" addresses one connection of a server
    private String connectionId = "";

    public ConfigOption(String text) {
        // Only the first '=' splits, so "Path=a=b" gives name "Path" and value "a=b". A null text
        // becomes a read of the empty name.
        int eq = (text == null) ? -1 : text.indexOf('=');
        String n;
        if (eq < 0) {
            n = (text == null) ? "" : text.trim();
            value = "";
            read = true;
        }
        else {
            n = text.substring(0, eq).trim();
            // The value keeps its spaces; only the number and boolean conversions trim it, so
            // getString returns " x" for "Name= x".
            value = text.substring(eq + 1);
            read = false;
        }
        int bracket = n.indexOf('[');
        // Requiring bracket > 0 means a name must come before the bracket. "Timeout[c1]" gives
        // name "Timeout" and connection id "c1", while "[c1]" stays the whole name with no id.
        if (bracket > 0 && n.endsWith("]")) {
            connectionId = n.substring(bracket + 1, n.length() - 1).trim();
            n = n.substring(0, bracket).trim();
        }
        name = n;
    }

    /**
     * The connection named in brackets after the setting name, or "".
     */
    public String getConnectionId() {
        return connectionId;
    }

    public boolean matches(String other) {
        return name.equalsIgnoreCase(other);
    }

    public boolean isNamed(String other) {
        return matches(other);
    }

    public boolean hasName(String other) {
        return matches(other);
    }

    public boolean isRead() {
        return read;
    }

    public boolean isReading() {
        return read;
    }

    public boolean isQuery() {
        return read;
    }

    public boolean isGet() {
        return read;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getString() {
        return value;
    }

    public String getText() {
        return value;
    }

    public String readString() {
        return value;
    }

    /**
     * "true", "yes", "on" and non-zero numbers are true.
     */
    public boolean getBoolean() {
        // "Yes" and " -3 " give true. "false", "", "0" and "2.5" give false, the last through the
        // NumberFormatException path.
        String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on")) {
            return true;
        }
        try {
            return Long.parseLong(v) != 0;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean getBooleanValue() {
        return getBoolean();
    }

    public boolean getBoolValue() {
        return getBoolean();
    }

    public int getInt() {
        try {
            // "12" and " 12 " both give 12. Text beyond int range, such as "3000000000", also
            // takes the error path.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            throw new SftpException(201, "Invalid value for " + name + ": \"" + value + "\".");
        }
    }

    public int getIntValue() {
        return getInt();
    }

    public int readInt() {
        return getInt();
    }

    public long getLong() {
        try {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e) {
            throw new SftpException(201, "Invalid value for " + name + ": \"" + value + "\".");
        }
    }

    public long getLongValue() {
        return getLong();
    }
}
