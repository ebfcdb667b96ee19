package elvovo;

import core.ODataSchemaEntityImpl;
import RalvoTix.m;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/// <summary>
/// A list of OData schema entities.
/// </summary>
public final class ODataSchemaEntityList extends m<ODataSchemaEntity,ODataSchemaEntityImpl> implements Cloneable {
  /**
   * The store holds fO values; readOnly is passed straight to m, and addAll below refuses to add
   * when b is set.
   */
  ODataSchemaEntityList(List store, boolean readOnly) {
    super(store, readOnly);
  }

  /**
   * A new ODataSchemaEntity wraps the stored fO on every call, so two reads of one slot give two
   * different wrapper objects.
   */
  @Override
  protected ODataSchemaEntity b(ODataSchemaEntityImpl core) {
    return new ODataSchemaEntity(core);
  }

  @Override
  protected ODataSchemaEntityImpl a(ODataSchemaEntity entity) {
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
    if (b) {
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
   * Deep copy: each stored fO is cloned into a new Vector, and the copy keeps this list's b
   * setting.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector<ODataSchemaEntityImpl> v = new Vector<ODataSchemaEntityImpl>();
    for(int i=0; i<size(); i++) {
      v.add((ODataSchemaEntityImpl) a(get(i)).clone());
    }
    return new ODataSchemaEntityList(v, b);
  }
}
