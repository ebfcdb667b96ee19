package elvovo;

import RalvoTix.HeaderCore;

// Holds one HTTP header field and its value.
public class Header implements Cloneable {
    /**
     * The package constructor keeps the given core itself, so a Header made by HeaderList reads
     * that list's own entry.
     */
    private HeaderCore headerData = null;

    // This creates a new Header instance with an empty core component.
    public Header() {
        headerData = new HeaderCore();
    }

    // This creates a new Header instance with an existing core component.
    Header(HeaderCore header) {
        headerData = header;
    }

    HeaderCore getHeaderData() {
        return headerData;
    }

    // Returns the header field name.
    public String getField() {
        // Field and value are read from the core on each call, so later changes to the core show
        // up here.
        return headerData.getField();
    }

    // Returns the header value.
    public String getValue() {
        return headerData.getValue();
    }


    // Makes a deep copy.
    public Object clone() throws CloneNotSupportedException {
        return new Header((HeaderCore) headerData.clone());
    }
}
