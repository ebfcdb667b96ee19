/*
 * A name matched case-insensitively with a text value that can grow in pieces; appendValue puts
 * one space between pieces, so "a" then "b" gives "a b", and adds no space to an empty value.
 */
package ObnoLin;

public class NameValuePair extends ListEntry {

    private String name = "";
    private String value = "";

    public NameValuePair(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public NameValuePair() {
        super();
        this.name = "";
        this.value = "";
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void appendValue(String s) {
        if (this.value.length() > 0) {
            this.value += " ";
        }
        this.value += s;
    }

    public boolean equalsName(String s) {
        return s.equalsIgnoreCase(this.name);
    }
}
