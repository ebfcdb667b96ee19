package braravik;

import SelraRen.CertExtensionCore;
import SelraRen.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** 
 * <p>A list of {@link CertExtension} items.</p>
 * */
public final class CertExtensionList extends WrapperList<CertExtension, CertExtensionCore> implements Cloneable {

 ////////////////////////////////////////
 // Constructors                       //
 ////////////////////////////////////////

 CertExtensionList(List list, boolean readOnly) {
  super(list, readOnly);
 }

 /*
  * Methods to conform to the superclasses' implementation.
  */
 protected CertExtension wrap(CertExtensionCore item) {
  // Wraps the stored object without copying it, so changes made through the wrapper reach the
  // list.
  return new CertExtension(item);
 }
 protected CertExtensionCore unwrap(CertExtension item) {
  // Inverse of wrap(): returns the object held by the wrapper.
  return item.getExtension();
 }

 ////////////////////////////////////////////////////////////////////////////
 // Methods to act on the vector as a whole in the user's desired sense.   //
 ////////////////////////////////////////////////////////////////////////////

 /**
  * Add the items in the specified collection to the end of this list.
  * @param c The collection of items to be added.
  * @return True if the list changed as a result of this invocation, false otherwise.
  */
 public boolean addAll(Collection<? extends CertExtension> c) {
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
 public boolean addAll(int start, Collection<? extends CertExtension> c) {
     // When readOnly is true the call throws before any item is added, leaving the list unchanged.
     if (readOnly) { throw new UnsupportedOperationException("Operation prohibited: list is read-only."); }
  // The result is set before the loop and is true whenever c had at least one item. A null c
  // throws NullPointerException.
  boolean nonEmpty = false;
  Iterator<? extends CertExtension> iter = c.iterator();
  // Keep track of whether c is empty.
  if (iter.hasNext()) { nonEmpty = true; }
  // The call to iter.next() below assumes the user has followed the contract: not modified c as we call next().
  while (iter.hasNext()) {
   CertExtension item = iter.next();
   try {
    // Items are cloned so the list does not share the caller's objects. start advances, keeping
    // c's order. A null item throws NullPointerException.
    item = (CertExtension)item.clone();
   } catch (CloneNotSupportedException e) {
   }
   add(start++, item);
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
  Vector<CertExtensionCore> clone = new Vector<CertExtensionCore>();
  for (int i = 0; i < size(); ++i) {
   // Each inner object is cloned, and the copy keeps this list's readOnly value.
   clone.add((CertExtensionCore)unwrap(get(i)).clone());
  }
  return new CertExtensionList(clone, readOnly);
 }

}
