package elvovo;

import RalvoTix.CertificateCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Each item is a public wrapper around a core object; the overrides below convert between the two
 * forms.
 */
public final class CertificateList extends WrapperList<Certificate, CertificateCore>
implements Cloneable {

  CertificateList(List wrappedList, boolean readonly) {
    super(wrappedList, readonly);
  }

  // wraps a core object in its public type
  @Override
  protected Certificate wrap(CertificateCore _wrapped) {
    return new Certificate(_wrapped);
  }

  // returns the core object behind a public item
  @Override
  protected CertificateCore unwrap(Certificate toWrap) {
    return toWrap.getWrapped();
  }

  @Override
  public boolean addAll(Collection<? extends Certificate> items) {
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, Collection<? extends Certificate> items) {
    // When readOnly is set, the call throws before items is read, so nothing is added.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends Certificate> it = items.iterator();
    // The result is true exactly when items was non-empty; a null items throws
    // NullPointerException above.
    boolean ret = it.hasNext();

    while (it.hasNext()) {
      Certificate item = (Certificate) it.next();
      try {
        // Items are inserted as clones, and index advances so input order is kept.
        add(index, (Certificate) item.clone());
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
    Vector<CertificateCore> newList = new Vector<CertificateCore>();
    for (int i = 0; i < size(); i++) {
      newList.add((CertificateCore) unwrap(get(i)).clone());
    }
    // The copy is a fresh Vector of cloned core objects, with readOnly passed as its readonly flag.
    return new CertificateList(newList, readOnly);
  }
}
