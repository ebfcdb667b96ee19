package renbenor;

import core.DelegateList;
import core.HeaderData;

public final class HeaderList
   extends DelegateList<Header, HeaderData>
   implements Cloneable
{
   /** Creates a new <code>HeaderList</code> instance. */
   /*package*/ HeaderList (java.util.List list, boolean readOnly)
   {
      // The backing list holds HeaderData delegates; wrap and unwrap convert between them and
      // Header objects.
      super (list, readOnly);
   }

   /**
    * Returns a new <code>Header</code> object that wraps around the specified data delegate.
    */
   @Override
   protected Header wrap (HeaderData delegate)
   {
      // Each call makes a new wrapper around the same delegate, so changes through it reach the
      // list.
      return new Header (delegate);
   }

   /**
    * Returns the delegate supplied within the constructor of the specified header object.
    */
   @Override
   protected HeaderData unwrap (Header header)
   {
      return header.getData ();
   }

   /**
    * This method clones all the <code>Header</code> objects in the specified
    * collection and adds the clones to the end of this list.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException if this list is read-only
    * @throws java.lang.NullPointerException if <code>collection</code> is <code>null</code>
    */
   @Override
   public boolean addAll (java.util.Collection <? extends Header> collection)
   {
      return addAll (size (), collection);
   }

   /**
    * This method clones all the header objects in the specified collection and adds
    * the clones to this list, starting at the specified index.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException If this list is read-only.
    * @throws java.lang.NullPointerException If <code>collection</code> is <code>null</code>.
    */
   @Override
   public boolean addAll (int index, java.util.Collection <? extends Header> collection)
   {
      // Checked before the collection is touched, so a read-only list throws even for a null or
      // empty collection.
      if (readOnly)  throw new UnsupportedOperationException ("Operation prohibited: list is read-only.");

      boolean ret = false;
      java.util.Iterator <? extends Header> it = collection.iterator ();
      // The index advances with each insertion, so the added headers keep their collection order.
      int i = index;

      // The result reflects only whether the collection has elements, not how many were added.
      if (it.hasNext ())  ret = true;
      while (it.hasNext ()) {
         Header item = it.next ();
         try {
            Header copy = (Header) item.clone ();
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
    * Returns the number of headers within this <code>HeaderList</code> object.
    */
   @Override
   public int size ()
   {
      return super.size ();
   }

   /**
    * Creates and returns a copy of this object.
    *
    * The headers themselves are cloned, so these are not shared between both
    * <code>HeaderList</code> objects.
    *
    * @return a clone of this instance.
    */
   @Override
   public Object clone () throws CloneNotSupportedException
   {
      // Built from cloned delegates, not wrappers, because the backing list stores HeaderData
      // objects.
      java.util.Vector vec = new java.util.Vector ();
      int i = 0;

      while (i < size ())  vec.add (unwrap (get (i++)).clone ());

      // The copy keeps this list's read-only flag.
      return new HeaderList (vec, readOnly);
   }
}
