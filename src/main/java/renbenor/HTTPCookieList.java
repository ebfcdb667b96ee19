package renbenor;

import core.HTTPCookieImpl;
import core.DelegateList;

/**
 * This class is used for HTTP cookie collections.
 */
public final class HTTPCookieList
   extends DelegateList<HTTPCookie, HTTPCookieImpl>
   implements Cloneable
{
   /** Creates a new <code>HTTPCookieList</code> instance. */
   HTTPCookieList (java.util.List list, boolean readOnly)
   {
      // The backing list holds HTTPCookieImpl delegates; wrap and unwrap convert between them and
      // HTTPCookie objects.
      super (list, readOnly);
   }

   /**
    * Returns a new <code>HTTPCookie</code> object that wraps around the specified cookie delegate.
    */
   @Override
   protected HTTPCookie wrap (HTTPCookieImpl delegate)
   {
      // Each call makes a new wrapper around the same delegate, so changes through it reach the
      // list.
      return new HTTPCookie (delegate);
   }

   /**
    * Returns the delegate supplied within the constructor of the specified cookie object.
    */
   @Override
   protected HTTPCookieImpl unwrap (HTTPCookie cookie)
   {
      return cookie.getDelegate ();
   }

   /**
    * This method clones all the cookie objects in the specified collection and adds the
    * clones to the end of this list.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException if this list is read-only
    * @throws java.lang.NullPointerException if <code>collection</code> is <code>null</code>
    */
   @Override
   public boolean addAll (java.util.Collection <? extends HTTPCookie> collection)
   {
      return addAll (size (), collection);
   }

   /**
    * This method clones all the cookie objects in the specified collection and adds the clones
    * to this list, starting at the specified index.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException If this list is read-only.
    * @throws java.lang.NullPointerException If <code>collection</code> is <code>null</code>.
    */
   @Override
   public boolean addAll (int index, java.util.Collection <? extends HTTPCookie> collection)
   {
      // Checked before the collection is touched, so a read-only list throws even for a null or
      // empty collection.
      if (readOnly)  throw new UnsupportedOperationException ("Operation prohibited: list is read-only.");

      boolean ret = false;
      java.util.Iterator <? extends HTTPCookie> it = collection.iterator ();
      // The index advances with each insertion, so the added cookies keep their collection order.
      int i = index;

      // The result reflects only whether the collection has elements, not how many were added.
      if (it.hasNext ())  ret = true;
      while (it.hasNext ()) {
         HTTPCookie item = it.next ();
         try {
            HTTPCookie copy = (HTTPCookie) item.clone ();
            add (i++, copy);
         }
         catch (CloneNotSupportedException cnse) {
            /* the uncloneable element is added as is */
            add (i++, item);
         }
      }

      return ret;
   }

   /**
    * Returns the number of cookies within this cookie list.
    */
   @Override
   public int size ()
   {
      return super.size ();
   }

   /**
    * Creates and returns a copy of this object.
    *
    * The cookies themselves are cloned, so these are not shared between both
    * <code>HTTPCookieList</code> objects.
    *
    * @return a clone of this instance.
    */
   @Override
   public Object clone () throws CloneNotSupportedException
   {
      // Built from cloned delegates, not wrappers, because the backing list stores HTTPCookieImpl
      // objects.
      java.util.Vector vec = new java.util.Vector ();
      int i = 0;

      while (i < size ())  vec.add (unwrap (get (i++)).clone ());

      // The copy keeps this list's read-only flag.
      return new HTTPCookieList (vec, readOnly);
   }
}
