/*
 * Both parts are set only by the constructors and never changed afterwards; the getters read them,
 * and clone builds a new pair sharing the same two strings.
 */
package core;

/**
 * One HTTP header: a field name and its value.
 */
public class HeaderData implements Cloneable {
    private String field;
    private String value;

    /**
     * A default header holds empty strings, not null, so its getters return "".
     */
    public HeaderData() {
        this("", "");
    }

    public HeaderData(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object clone() {
        // Copies through the constructor, so no CloneNotSupportedException can arise here.
        return new HeaderData(field, value);
    }
}
