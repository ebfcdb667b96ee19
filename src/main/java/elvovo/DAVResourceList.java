package elvovo;

import RalvoTix.DAVResourceCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DAVResourceList extends WrapperList<DAVResource, DAVResourceCore>
implements Cloneable {

  DAVResourceList(List wrappedList, boolean readonly) {
    super(wrappedList, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected DAVResource wrap(DAVResourceCore _wrapped) {
    return new DAVResource(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected DAVResourceCore unwrap(DAVResource toWrap) {
    return toWrap.getResource();
  }

  @Override
  public boolean addAll(Collection<? extends DAVResource> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends DAVResource> items) {
    // When readOnly is set, the call throws before items is read, so nothing is added.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends DAVResource> it = items.iterator();
    // The result is true exactly when items was non-empty; a null items throws
    // NullPointerException above.
    boolean ret = it.hasNext();

    while (it.hasNext()) {
      DAVResource item = (DAVResource) it.next();
      try {
        // Items are inserted as clones, and index advances so input order is kept.
        add(index, (DAVResource) item.clone());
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
    Vector<DAVResourceCore> newList = new Vector<DAVResourceCore>();
    for (int i = 0; i < size(); i++) {
      newList.add((DAVResourceCore) unwrap(get(i)).clone());
    }
    // The copy is a fresh Vector of cloned core objects, with readOnly passed as its readonly flag.
    return new DAVResourceList(newList, readOnly);
  }
}
