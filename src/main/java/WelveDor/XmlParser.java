/*
 * Holds one parsed DOM and a current element. parse builds the document and puts the root in
 * current, find walks a slash path from the root step by step, setXPath moves current to the
 * match, and the getX methods read the name, text and child-element count of current. hasXPath
 * lets callers test a path before setXPath, which throws when the path has no match.
 */
package WelveDor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses an XML document into a DOM and walks it by simple XPath: "/A/B" selects the first child
 * element named B of A, "[n]" the n-th child element (from 1), "B[n]" the n-th child named B. A
 * trailing "/" is ignored. Names are compared without namespace prefix.
 */
public class XmlParser {
    private final Object owner;
    private boolean buildDom = true;
    private Document document;
    /**
     * Null before parse or after a failed one; the getters then return "" or 0.
     */
    private Element current;

    public XmlParser(Object listener, Object owner) {
        this.owner = owner;
    }

    public void setBuildDom(boolean buildDom) {
        this.buildDom = buildDom;
    }

    public void parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Not namespace aware, so node names keep any prefix, which localName strips.
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any external DTD or entity the document names is read as empty input instead of
            // being loaded.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = builder.parse(new InputSource(new StringReader(xml)));
            current = document.getDocumentElement();
        } catch (Exception e) {
            // Cleared so a failed parse leaves no earlier document behind; find then returns null
            // for every path.
            document = null;
            current = null;
            throw new S3Exception(e, 606, "XML parse error: " + e.getMessage());
        }
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        // Takes what follows the first colon, e.g. "s3:Key" → "Key".
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static List<Element> children(Element parent) {
        // Element children only, so text and comment nodes don't count toward [n] or
        // getXChildCount.
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private Element find(String path) {
        if (document == null || path == null) {
            return null;
        }
        // Leading, trailing and doubled slashes give empty steps, which are skipped below; a path
        // of only slashes leaves node null.
        String[] steps = path.split("/");
        Element node = null;
        boolean first = true;
        for (String step : steps) {
            if (step.length() == 0) {
                continue;
            }
            String name = step;
            int index = 1;
            int open = step.indexOf('[');
            // "B[2]" → name B, index 2; "[3]" → empty name, the third child of any name; a
            // non-number inside the brackets fails the whole path. Without a closing "]" the step
            // is taken whole as a name.
            if (open >= 0 && step.endsWith("]")) {
                name = step.substring(0, open);
                try {
                    index = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (first) {
                // The first step names the document element.
                first = false;
                Element root = document.getDocumentElement();
                // The document has one root, so this step needs index 1 and either no name or the
                // root's name: "/Root" and "/[1]" match, "/Root[2]" does not.
                if ((name.length() == 0 || localName(root).equals(name)) && index == 1) {
                    node = root;
                    continue;
                }
                return null;
            }
            // Counts matching children in document order until the index-th, so an index of 0 or
            // below never matches.
            int seen = 0;
            Element found = null;
            for (Element child : children(node)) {
                if (name.length() == 0 || localName(child).equals(name)) {
                    seen++;
                    if (seen == index) {
                        found = child;
                        break;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            node = found;
        }
        return node;
    }

    public boolean hasXPath(String path) {
        return find(path) != null;
    }

    /**
     * Makes the element at the path the current one.
     */
    public void setXPath(String path) {
        Element e = find(path);
        if (e == null) {
            throw new S3Exception(607, "XPath not found: " + path);
        }
        current = e;
    }

    /**
     * The name of the current element.
     */
    public String getXElement() {
        return current == null ? "" : localName(current);
    }

    /**
     * The text of the current element.
     */
    public String getXText() {
        return current == null ? "" : current.getTextContent();
    }

    /**
     * The number of child elements of the current element.
     */
    public int getXChildCount() {
        return current == null ? 0 : children(current).size();
    }
}
