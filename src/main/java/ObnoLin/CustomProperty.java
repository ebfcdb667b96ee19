package ObnoLin;

/**
 * An extra iCalendar property: name, value and its parameters ("NAME;PARAMS:value").
 */
public class CustomProperty extends NameValuePair {

    private String parameters = "";

    public CustomProperty(String name, String value, String parameters) {
        super(name, value);
        this.parameters = parameters == null ? "" : parameters;
    }

    public String getParameters() {
        return parameters;
    }
}
