/*
 * Exposes a list of SMPPRecipientImpl delegates as SMPPRecipient objects via wrap and unwrap. Both
 * addAll forms insert a clone of each given recipient, keeping the order of the source collection.
 * clone builds a new list from cloned delegates and carries over the read-only flag.
 */
package elvovo;

import RalvoTix.SMPPRecipientImpl;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SMPPRecipientList extends WrapperList<SMPPRecipient, SMPPRecipientImpl> implements Cloneable {

  SMPPRecipientList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  @Override
  protected SMPPRecipient wrap(SMPPRecipientImpl delegate) {
    return new SMPPRecipient(delegate);
  }

  @Override
  protected SMPPRecipientImpl unwrap(SMPPRecipient sibling) {
    return sibling.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends SMPPRecipient> c) {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends SMPPRecipient> c) {
    // The read-only check runs before iteration, so a rejected call inserts nothing.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = c.iterator();
    boolean result = (i.hasNext()) ? true : false;

    while (i.hasNext()) {
      SMPPRecipient r = (SMPPRecipient) i.next();
      try {
        add(index, (SMPPRecipient) r.clone());
        index++;
      }
      catch (CloneNotSupportedException e) {
        add(index, r);
        // Increments in both branches, so the next element goes after this one. For example, two
        // recipients added at 0 land at 0 and 1.
        index++;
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
    Vector newVector = new Vector();
    for (int i = 0; i < this.size(); i++) {
      newVector.add(unwrap(this.get(i)).clone());
    }
    return new SMPPRecipientList(newVector, this.readOnly);
  }

}
