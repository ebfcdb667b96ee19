package renbenor;

import WelveDor.BucketInfo;
import WelveDor.HandleList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A List Containing S3Bucket Objects.
 *
 */
public final class S3BucketList extends HandleList<S3Bucket, BucketInfo> implements Cloneable {


  /**
   * readOnly makes every addAll call throw UnsupportedOperationException.
   */
  S3BucketList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wraps the handle in an S3Bucket object and returns the wrapping object.
   * @param handle - the handle to be wrapped
   */
  protected S3Bucket wrap(BucketInfo handle) {
    return new S3Bucket(handle);
  }

  /**
   * Returns the handle associated with the S3Bucket object.
   * @param object - the object whose handle will be returned.
   */
  protected BucketInfo unwrap(S3Bucket object) {
    return object.getHandle();
  }

  /**
   * Appends all of the objects in the specified collection to the end of this list, in the order that they are returned by the specified collection's iterator.
   * @param collection - collection containing objects to be added to the list
   */
  public boolean addAll(Collection<? extends S3Bucket> collection) {
    // Appends at the end by inserting at size().
    return addAll(size(), collection);
  }

  /**
   * Inserts all of the objects in the specified collection into this list at the specified position.
   * An UnsupportedOperationException is thrown for read-only lists.
   * @param index - position in the list where the new objects will be placed
   * @param collection - collection containing objects to be added to the list
   */
  public boolean addAll(int index, Collection<? extends S3Bucket> collection) {
    if(readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator<? extends S3Bucket> i = collection.iterator();
    boolean result = i.hasNext();
    while(i.hasNext()) {
      S3Bucket bucket = i.next();
      try {
        bucket = (S3Bucket) bucket.clone();
      } catch(CloneNotSupportedException e) {
        // the original bucket is added when it cannot be cloned
      }
      add(index++, bucket);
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
   * Deep copy: every handle is cloned into a new Vector, and the read-only flag is kept. Example:
   * a 3-bucket read-only list yields a new read-only list with 3 independent handles.
   */
  public Object clone() throws CloneNotSupportedException{
    Vector<BucketInfo> newList = new Vector<BucketInfo>();
    for(int i = 0; i < size(); i++) {
      newList.add((BucketInfo) unwrap(get(i)).clone());
    }
    return new S3BucketList(newList, readOnly);
  }
}
