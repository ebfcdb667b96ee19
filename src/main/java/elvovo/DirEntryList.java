package elvovo;

import RalvoTix.DirEntryCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DirEntryList extends WrapperList<DirEntry, DirEntryCore>
implements Cloneable {

  DirEntryList(List wrappedList, boolean readonly) {
    super(wrappedList, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected DirEntry wrap(DirEntryCore _wrapped) {
    return new DirEntry(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected DirEntryCore unwrap(DirEntry toWrap) {
    return toWrap.getRecord();
  }

  /**
   * Indexed access identical to get(i), with the same bounds rules.
   */
  public DirEntry item(int i) {
    return get(i);
  }

  @Override
  public boolean addAll(Collection<? extends DirEntry> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends DirEntry> items) {
    // When readOnly is set, the call throws before items is read, so nothing is added.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends DirEntry> it = items.iterator();
    // The result is true exactly when items was non-empty; a null items throws
    // NullPointerException above.
    boolean ret = it.hasNext();

    while (it.hasNext()) {
      DirEntry item = (DirEntry) it.next();
      try {
        // Items are inserted as clones, and index advances so input order is kept.
        DirEntry copy = (DirEntry) item.clone();
        add(index++, copy);
      } catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return ret;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<DirEntryCore> newList = new Vector<DirEntryCore>();
    for (int i = 0; i < size(); i++) {
      newList.add((DirEntryCore) unwrap(get(i)).clone());
    }
    // The copy is a fresh Vector of cloned core objects, with readOnly passed as its readonly flag.
    return new DirEntryList(newList, readOnly);
  }
}
