package RalvoTix;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of the JSON tree: its name, its text, where it ended in the input and its children.
 */
public class JsonNode implements Cloneable {
  private JsonNode parent;
  private String name = "";
  public StringBuffer text = new StringBuffer();
  public int position;
  private Vector<JsonNode> children = new Vector<JsonNode>();

  public JsonNode() {
  }

  /** A named node (an array, or a value); it joins its parent when it closes. */
  public JsonNode(JsonNode parent, String name, int position) {
    this.parent = parent;
    this.name = name == null ? "" : name;
    this.position = position;
  }

  /** An object node, named after the member that holds it when there is one. */
  public JsonNode(JsonNode parent, int position) {
    this(parent, "", position);
  }

  public JsonNode parent() {
    return parent;
  }

  public void addChild(JsonNode child) {
    child.parent = this;
    children.add(child);
  }

  public Vector getChildren() {
    return children;
  }

  public String name() {
    return name;
  }

  public String getName() {
    return name;
  }

  public String value() {
    return text.toString();
  }

  /** The value decoded: a string without its quotes and escapes; other values as written. */
  public String getValue() {
    String t = text.toString();
    if (t.length() < 2 || t.charAt(0) != '"' || t.charAt(t.length() - 1) != '"')
      return t;
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i < t.length() - 1; i++) {
      char c = t.charAt(i);
      if (c != '\\' || i + 1 >= t.length() - 1) {
        sb.append(c);
        continue;
      }
      c = t.charAt(++i);
      switch (c) {
      case 'b': sb.append('\b'); break;
      case 'f': sb.append('\f'); break;
      case 'n': sb.append('\n'); break;
      case 'r': sb.append('\r'); break;
      case 't': sb.append('\t'); break;
      case 'u':
        if (i + 4 < t.length()) {
          sb.append((char) Integer.parseInt(t.substring(i + 1, i + 5), 16));
          i += 4;
        }
        break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Adds the member name the parser read for this node. */
  public void appendName(String s) {
    name = name + (s == null ? "" : s);
  }

  void setName(String s) {
    name = s == null ? "" : s;
  }

  public JsonNode firstChild() {
    return children.isEmpty() ? null : children.get(0);
  }

  /** The next sibling, or null. */
  public JsonNode next() {
    if (parent == null)
      return null;
    int i = parent.children.indexOf(this);
    return i < 0 || i + 1 >= parent.children.size() ? null : parent.children.get(i + 1);
  }

  /**
   * Follows a path of names below this node. A step "name[n]" takes the n-th child of that name
   * (from 1), "[n]" the n-th child, ".." the parent; an absolute path may begin with the root's name.
   */
  public JsonNode find(StringTokenizer steps, boolean absolute) {
    JsonNode node = this;
    boolean first = absolute;
    while (steps.hasMoreTokens()) {
      String step = steps.nextToken();
      if (first) {
        first = false;
        if (step.equals(node.name))
          continue;
      }
      if (step.equals("."))
        continue;
      if (step.equals("..")) {
        node = node.parent;
        if (node == null)
          return null;
        continue;
      }
      String want = step;
      int index = 1;
      int br = step.indexOf('[');
      if (br >= 0 && step.endsWith("]")) {
        want = step.substring(0, br);
        try {
          index = Integer.parseInt(step.substring(br + 1, step.length() - 1).trim());
        } catch (NumberFormatException e) {
          return null;
        }
        if (index < 0) {
          int count = 0;
          for (JsonNode c : node.children)
            if (want.length() == 0 || want.equals("*") || want.equals(c.name))
              count++;
          index = count + index + 1;
        }
      }
      JsonNode found = null;
      int seen = 0;
      for (JsonNode c : node.children) {
        if (want.length() == 0 || want.equals("*") || want.equals(c.name)) {
          if (++seen == index) {
            found = c;
            break;
          }
        }
      }
      if (found == null)
        return null;
      node = found;
    }
    return node;
  }

  @Override
  public Object clone() {
    JsonNode copy = new JsonNode(null, name, position);
    copy.text = new StringBuffer(text);
    for (JsonNode c : children)
      copy.addChild((JsonNode) c.clone());
    return copy;
  }
}
