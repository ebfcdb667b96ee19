/*
 * Presents a List of JsonNode values as JSONElement objects by supplying ElementList's wrap and
 * unwrap hooks. Wrapping shares each node, while addAll inserts copies and clone builds a list of
 * cloned nodes. A list created with readOnly set rejects addAll with
 * UnsupportedOperationException.
 */
package elvovo;

import RalvoTix.ElementList;
import RalvoTix.JsonNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The element list.
 */
public final class JSONElementList extends ElementList<JSONElement, JsonNode>
    implements Cloneable {

  JSONElementList(List<JsonNode> items, boolean readOnly) {
    super(items, readOnly);
  }

  @Override
  protected JSONElement wrap(JsonNode element) {
    // The node is shared with the list, not copied.
    return new JSONElement(element);
  }

  @Override
  protected JsonNode unwrap(JSONElement wrapper) {
    return wrapper.getData();
  }

  @Override
  public boolean addAll(Collection<? extends JSONElement> collection) {
    return addAll(size(), collection);
  }

  @Override
  public boolean addAll(int index, Collection<? extends JSONElement> collection) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends JSONElement> iterator = collection.iterator();
    // True exactly when the collection is non-empty, and that is the value returned; an empty
    // collection yields false.
    boolean modified = iterator.hasNext();
    while (iterator.hasNext()) {
      // The position advances by one per element, so order is kept: inserting A, B at index 2 puts
      // A at 2 and B at 3.
      int next = index + 1;
      JSONElement element = iterator.next();
      try {
        // Elements are added as copies.
        add(index, (JSONElement) element.clone());
        index = next;
      } catch (CloneNotSupportedException e) {
        // If cloning fails, the caller's own element is inserted instead.
        add(index, element);
        index = next;
      }
    }
    return modified;
  }

  @Override
  public int size() {
    return super.size();
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Each node is cloned into a new Vector, and the copy keeps this list's readOnly flag.
    Vector<JsonNode> tmp = new Vector<JsonNode>();
    for (int i = 0; i < this.size(); i++) {
      tmp.add((JsonNode) unwrap(this.get(i)).clone());
    }
    return new JSONElementList(tmp, readOnly);
  }
}
