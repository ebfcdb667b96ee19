package renbenor;

import WelveDor.HandleList;
import WelveDor.ObjectInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A List Containing S3Object Objects.
 *
 */
public final class S3ObjectList extends HandleList<S3Object, ObjectInfo> implements Cloneable {


  /**
   * readOnly makes every addAll call throw UnsupportedOperationException.
   */
  S3ObjectList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wraps the handle in an S3Object object and returns the wrapping object.
   * @param handle - the handle to be wrapped
   */
  protected S3Object wrap(ObjectInfo handle) {
    return new S3Object(handle);
  }

  /**
   * Returns the handle associated with the S3Object object.
   * @param object - the object whose handle will be returned.
   */
  protected ObjectInfo unwrap(S3Object object) {
    return object.getHandle();
  }

  /**
   * Appends all of the objects in the specified collection to the end of this list, in the order that they are returned by the specified collection's iterator.
   * @param collection - collection containing objects to be added to the list
   */
  public boolean addAll(Collection<? extends S3Object> collection) {
    // Appends at the end by inserting at size().
    return addAll(size(), collection);
  }

  /**
   * Inserts all of the objects in the specified collection into this list at the specified position.
   * An UnsupportedOperationException is thrown for read-only lists.
   * @param index - position in the list where the new objects will be placed
   * @param collection - collection containing objects to be added to the list
   */
  public boolean addAll(int index, Collection<? extends S3Object> collection) {
    if(readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator<? extends S3Object> i = collection.iterator();
    boolean result = i.hasNext();
    while(i.hasNext()) {
      S3Object o = i.next();
      try {
        add(index, (S3Object) o.clone());
      } catch(CloneNotSupportedException e) {
        add(index, o);
      }
      index++;
    }
    return result;
  }


  /**
   * Returns the number of objects in the list.
   */
  public int size() {
    return super.size();
  }

  /**
   * Deep copy: each handle is cloned and the read-only flag is kept. Example: a 2-object list
   * gives a new list with 2 independent handles.
   */
  public Object clone() throws CloneNotSupportedException{
    Vector<ObjectInfo> newList = new Vector<ObjectInfo>();
    for(int i = 0; i < size(); i++) {
      newList.add((ObjectInfo) unwrap(get(i)).clone());
    }
    return new S3ObjectList(newList, readOnly);
  }
}
