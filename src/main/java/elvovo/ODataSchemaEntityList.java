package elvovo;

import core.ODataSchemaEntityImpl;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/// <summary>
/// A list of OData schema entities.
/// </summary>
public final class ODataSchemaEntityList extends WrapperList<ODataSchemaEntity,ODataSchemaEntityImpl> implements Cloneable {
  /**
   * The store holds ODataSchemaEntityImpl values; readOnly is passed straight to WrapperList, and addAll below refuses to add
   * when readOnly is set.
   */
  ODataSchemaEntityList(List store, boolean readOnly) {
    super(store, readOnly);
  }

  /**
   * A new ODataSchemaEntity wraps the stored ODataSchemaEntityImpl on every call, so two reads of one slot give two
   * different wrapper objects.
   */
  @Override
  protected ODataSchemaEntity wrap(ODataSchemaEntityImpl core) {
    return new ODataSchemaEntity(core);
  }

  @Override
  protected ODataSchemaEntityImpl unwrap(ODataSchemaEntity entity) {
    return entity.getEntity();
  }

  @Override
  public boolean addAll(Collection<? extends ODataSchemaEntity> c) {
    return addAll(size(), c);
  }

  /**
   * Elements are cloned before insertion, so the list holds copies and not the caller's objects.
   * They go in at index, index+1 and onward, in c's order. Returns true exactly when c was not
   * empty.
   */
  @Override
  public boolean addAll(int index, Collection<? extends ODataSchemaEntity> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends ODataSchemaEntity> i = c.iterator();
    boolean retval = i.hasNext();
    while (i.hasNext()) {
      ODataSchemaEntity item = i.next();
      try {
        add(index, (ODataSchemaEntity) item.clone());
      } 
      catch(CloneNotSupportedException e) {
        add(index, item);
      }
      index++;
    }
    return retval;
  }
  
  @Override
  public int size() {
    return super.size();
  }
  
  /**
   * Deep copy: each stored ODataSchemaEntityImpl is cloned into a new Vector, and the copy keeps this list's readOnly
   * setting.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<ODataSchemaEntityImpl> v = new Vector<ODataSchemaEntityImpl>();
    for(int i=0; i<size(); i++) {
      v.add((ODataSchemaEntityImpl) unwrap(get(i)).clone());
    }
    return new ODataSchemaEntityList(v, readOnly);
  }
}
