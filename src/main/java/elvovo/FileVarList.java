package elvovo;

import RalvoTix.FileVarCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FileVarList extends WrapperList<FileVar, FileVarCore>
implements Cloneable {

  FileVarList(List wrappedList, boolean readonly) {
    super(wrappedList, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected FileVar wrap(FileVarCore _wrapped) {
    return new FileVar(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected FileVarCore unwrap(FileVar toWrap) {
    return toWrap.getFileVar();
  }

  @Override
  public boolean addAll(Collection<? extends FileVar> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends FileVar> items) {
    // When readOnly is set, the call throws before items is read, so nothing is added.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends FileVar> it = items.iterator();
    // The result is true exactly when items was non-empty; a null items throws
    // NullPointerException above.
    boolean ret = it.hasNext();

    while (it.hasNext()) {
      FileVar item = (FileVar) it.next();
      try {
        // Items are inserted as clones, and index advances so input order is kept.
        FileVar copy = (FileVar) item.clone();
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
    Vector<FileVarCore> newList = new Vector<FileVarCore>();
    for (int i = 0; i < size(); i++) {
      newList.add((FileVarCore) unwrap(get(i)).clone());
    }
    // The copy is a fresh Vector of cloned core objects, with readOnly passed as readonly.
    return new FileVarList(newList, readOnly);
  }
}
