package ObnoLin;

/**
 * A WebDAV property: its (namespace-qualified) name and its value.
 */
public class DAVPropertyImpl extends NameValuePair {

    public DAVPropertyImpl() {
        super();
    }

    public DAVPropertyImpl(String name) {
        super(name, "");
    }

    DAVPropertyImpl(String name, String value) {
        super(name, value);
    }
}
