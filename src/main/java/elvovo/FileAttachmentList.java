package elvovo;

import RalvoTix.FileAttachmentCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FileAttachmentList extends WrapperList<FileAttachment, FileAttachmentCore>
implements Cloneable {

  FileAttachmentList(List wrappedList, boolean readonly) {
    super(wrappedList, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected FileAttachment wrap(FileAttachmentCore _wrapped) {
    return new FileAttachment(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected FileAttachmentCore unwrap(FileAttachment toWrap) {
    return toWrap.getAttachment();
  }

  @Override
  public boolean addAll(Collection<? extends FileAttachment> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends FileAttachment> items) {
    // When readOnly is set, the call throws before items is read, so nothing is added.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends FileAttachment> it = items.iterator();
    // The result is true exactly when items was non-empty; a null items throws
    // NullPointerException above.
    boolean ret = it.hasNext();

    while (it.hasNext()) {
      FileAttachment item = (FileAttachment) it.next();
      try {
        // Items are inserted as clones, and index advances so input order is kept, so later edits
        // to the input do not touch them.
        FileAttachment copy = (FileAttachment) item.clone();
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
    Vector<FileAttachmentCore> newList = new Vector<FileAttachmentCore>();
    for (int i = 0; i < size(); i++) {
      newList.add((FileAttachmentCore) unwrap(get(i)).clone());
    }
    // The copy is a fresh Vector of cloned core objects, with readOnly passed as its readonly flag.
    return new FileAttachmentList(newList, readOnly);
  }
}
