/*
 * Exposes a list of SOAPParamImpl delegates as SOAPParam objects, using wrap on reads and unwrap
 * on writes. addAll inserts clones of the given parameters, using the parameter itself when
 * cloning throws. clone creates a separate list of cloned delegates with the same read-only flag.
 */
package elvovo;

import RalvoTix.SOAPParamImpl;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SOAPParamList extends WrapperList<SOAPParam, SOAPParamImpl> implements Cloneable {

  SOAPParamList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  @Override
  protected SOAPParam wrap(SOAPParamImpl delegate) {
    return new SOAPParam(delegate);
  }

  @Override
  protected SOAPParamImpl unwrap(SOAPParam sibling) {
    return sibling.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends SOAPParam> c) {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends SOAPParam> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = c.iterator();
    // True when the collection had any element, whatever happens during insertion.
    boolean result = (i.hasNext()) ? true : false;

    while (i.hasNext()) {
      SOAPParam param = (SOAPParam) i.next();
      try {
        add(index, (SOAPParam) param.clone());
        // Moving index on keeps the parameters in source order. For example, three parameters
        // added at 1 land at 1, 2 and 3.
        index++;
      }
      catch (CloneNotSupportedException e) {
        add(index, param);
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
    return new SOAPParamList(newVector, this.readOnly);
  }

}
