/*
 * Shows a list of OAuthParamImpl items as OAuthParam wrappers, converting with wrap and unwrap;
 * the other list operations come from WrappedList.
 */
package elvovo;

import core.OAuthParamImpl;
import core.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** The list of OAuth parameters. */

public final class OAuthParamList extends WrappedList<OAuthParam, OAuthParamImpl> implements Cloneable {
  OAuthParamList(List l, boolean isRO) {
    super(l, isRO);
  }

  @Override
  protected OAuthParam wrap(OAuthParamImpl item) {
    return new OAuthParam(item);
  }

  @Override
  protected OAuthParamImpl unwrap(OAuthParam item) {
    return item.getParam();
  }

  @Override
  public boolean addAll(Collection<? extends OAuthParam> items) {
    // Appending is done by inserting at the current end of the list.
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends OAuthParam> items) {
    // Insertion is refused on a read-only list.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends OAuthParam> iter = items.iterator();
    // Taken before the loop, so the result is true only when the source has items.
    boolean result = iter.hasNext();
    OAuthParam item = null;
    while (iter.hasNext()) {
      item = iter.next();
      try {
        // Each added item is a clone held by the list; if cloning is refused, the original object
        // is added.
        OAuthParam copy = (OAuthParam) item.clone();
        // Incrementing index keeps source order: addAll(0, [a, b]) places copies at 0 and 1.
        add(index++, copy);
      } catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return result;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones each underlying implementation into a new list that keeps the read-only flag.
    Vector l = new Vector();
    for (int i = 0; i < size(); i++)
      l.add(unwrap(get(i)).clone());
    return new OAuthParamList(l, readOnly);
  }

}
