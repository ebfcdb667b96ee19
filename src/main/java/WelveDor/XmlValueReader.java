package WelveDor;

/**
 * Reads the text at an XPath whose "%i" places take the given 0-based indexes (written 1-based,
 * as XPath counts). A path that is not in the document reads as "".
 */
public class XmlValueReader {

    public XmlValueReader() {
    }

    public String read(XmlParser xml, String path) {
        if (!xml.hasXPath(path)) {
            return "";
        }
        xml.setXPath(path);
        return xml.getXText();
    }

    public String read(XmlParser xml, String path, int i) {
        return read(xml, path.replaceFirst("%i", Integer.toString(i + 1)));
    }

    public String read(XmlParser xml, String path, int i, int j) {
        return read(xml, path.replaceFirst("%i", Integer.toString(i + 1)), j);
    }
}
