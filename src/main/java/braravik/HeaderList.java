package braravik;

import SelraRen.HeaderCore;
import SelraRen.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** 
 * <p>A list of {@link Header} items.</p>
 * */
public final class HeaderList extends WrapperList<Header, HeaderCore> implements Cloneable {

 ////////////////////////////////////////
 // Constructors                       //
 ////////////////////////////////////////

 HeaderList(List list, boolean readOnly) {
  super(list, readOnly);
 }

 /*
  * Methods to conform to the superclasses' implementation.
  */
 protected Header wrap(HeaderCore item) {
  // Wraps the stored object without copying, so changes made through the wrapper reach the list.
  return new Header(item);
 }
 protected HeaderCore unwrap(Header item) {
  // Inverse of wrap(): returns the object held by the wrapper.
  return item.getHeader();
 }

 ////////////////////////////////////////////////////////////////////////////
 // Methods to act on the vector as a whole in the user's desired sense.   //
 ////////////////////////////////////////////////////////////////////////////

 /**
  * Add the items in the specified collection to the end of this list.
  * @param c The collection of items to be added.
  * @return True if the list changed as a result of this invocation, false otherwise.
  */
 public boolean addAll(Collection<? extends Header> c) {
  // Appending is an insert at the current size.
  return addAll(size(), c);
 }

 /**
  * Add the items in the specified collection to this list, in the order that they
  * are returned by the specified collection's itertor, at the specified position.
  * The subsequent items (if there are any) are shifted in the list.
  * @param c The collection of items to be added.
  * @param start The index at which to add the first item.
  */
 public boolean addAll(int start, Collection<? extends Header> c) {
     // When readOnly is true the call throws before any item is added.
     if (readOnly) { throw new UnsupportedOperationException("Operation prohibited: list is read-only."); }
  // The result is true whenever c had an item. A null c throws NullPointerException.
  boolean nonEmpty = false;
  Iterator<? extends Header> iter = c.iterator();
  // Keep track of whether c is empty.
  if (iter.hasNext()) { nonEmpty = true; }
  // The call to iter.next() below assumes the user has followed the contract: not modified c as we call next().
  while (iter.hasNext()) {
   Header item = iter.next();
   try {
    // Items are cloned before insertion. Incrementing start keeps c's iteration order.
    Header copy = (Header)item.clone();
    add(start++, copy);
   } catch (CloneNotSupportedException e) {
    add(start++, item);
   }
  }
  return nonEmpty;
 }

 /**
  * Returns the number of items in this list.
  * @return The number of items in this list.
  */
 public int size() {
  return super.size();
 }
   
 /**
  * <p>Creates and returns a copy of this list with each item cloned.</p>
  * @return A clone of the object.
  */
 public Object clone() throws CloneNotSupportedException {
  Vector<HeaderCore> clone = new Vector<HeaderCore>();
  for (int i = 0; i < size(); ++i) {
   // Each inner object is cloned, and the copy keeps this list's readOnly value.
   clone.add((HeaderCore)unwrap(get(i)).clone());
  }
  return new HeaderList(clone, readOnly);
 }

}
