package elvovo;

import RalvoTix.DAVPropertyCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DAVPropertyList extends WrapperList<DAVProperty, DAVPropertyCore>
implements Cloneable {

  DAVPropertyList(List wrappedList, boolean readonly) {
    super(wrappedList, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected DAVProperty wrap(DAVPropertyCore _wrapped) {
    return new DAVProperty(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected DAVPropertyCore unwrap(DAVProperty toWrap) {
    return toWrap.getProperty();
  }

  @Override
  public boolean addAll(Collection<? extends DAVProperty> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends DAVProperty> items) {
    // When readOnly is set, the call throws before items is read, so nothing is added.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends DAVProperty> it = items.iterator();
    // The result is true exactly when items was non-empty; a null items throws
    // NullPointerException above.
    boolean ret = it.hasNext();

    while (it.hasNext()) {
      DAVProperty item = (DAVProperty) it.next();
      try {
        // Items are inserted as clones, and index advances so input order is kept.
        add(index, (DAVProperty) item.clone());
      } catch (CloneNotSupportedException e) {
        add(index, item);
      }
      index++;
    }
    return ret;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<DAVPropertyCore> newList = new Vector<DAVPropertyCore>();
    for (int i = 0; i < size(); i++) {
      newList.add((DAVPropertyCore) unwrap(get(i)).clone());
    }
    // The copy is a fresh Vector of cloned core objects, with readOnly passed as its readonly flag.
    return new DAVPropertyList(newList, readOnly);
  }
}
