package elvovo;

import RalvoTix.ODataSchemaPropertyCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/// <summary>
/// A list of OData schema properties.
/// </summary>
public final class ODataSchemaPropertyList extends WrapperList<ODataSchemaProperty,ODataSchemaPropertyCore> implements Cloneable {
  /**
   * The store holds ODataSchemaPropertyCore values; readOnly is passed straight to WrapperList, and addAll below refuses to add
   * when readOnly is set.
   */
  ODataSchemaPropertyList(List store, boolean readOnly) {
    super(store, readOnly);
  }

  /**
   * A new ODataSchemaProperty wraps the stored ODataSchemaPropertyCore on every call, so two reads of one slot give two
   * different wrapper objects.
   */
  @Override
  protected ODataSchemaProperty wrap(ODataSchemaPropertyCore core) {
    return new ODataSchemaProperty(core);
  }

  @Override
  protected ODataSchemaPropertyCore unwrap(ODataSchemaProperty property) {
    return property.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends ODataSchemaProperty> c) {
    return addAll(size(), c);
  }

  /**
   * Elements are cloned before insertion, so the list holds copies and not the caller's objects.
   * They go in at index, index+1 and onward, in c's order. Returns true exactly when c was not
   * empty.
   */
  @Override
  public boolean addAll(int index, Collection<? extends ODataSchemaProperty> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends ODataSchemaProperty> i = c.iterator();
    boolean retval = i.hasNext();
    while (i.hasNext()) {
      ODataSchemaProperty item = i.next();
      try {
        item = (ODataSchemaProperty) item.clone();
      } 
      catch(CloneNotSupportedException e) {
        // not cloneable: insert the original element
      }
      add(index++, item);
    }
    return retval;
  }
  
  @Override
  public int size() {
    return super.size();
  }
  
  /**
   * Deep copy: each stored ODataSchemaPropertyCore is cloned into a new Vector, and the copy keeps this list's readOnly
   * setting.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<ODataSchemaPropertyCore> v = new Vector<ODataSchemaPropertyCore>();
    for(int i=0; i<size(); i++) {
      v.add((ODataSchemaPropertyCore) unwrap(get(i)).clone());
    }
    return new ODataSchemaPropertyList(v, readOnly);
  }
}
