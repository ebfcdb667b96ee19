package renbenor;

import core.DelegateList;
import core.ProxyData;

public final class ProxyList
   extends DelegateList<Proxy, ProxyData>
   implements Cloneable
{
   /** Creates a new <code>ProxyList</code> instance. */
   /*package*/ ProxyList (java.util.List list, boolean readOnly)
   {
      // The backing list holds ProxyData delegates; wrap and unwrap convert between them and Proxy
      // objects.
      super (list, readOnly);
   }

   /**
    * Returns a new <code>Proxy</code> object that wraps around the specified proxy
    * delegate.
    */
   @Override
   protected Proxy wrap (ProxyData delegate)
   {
      // Each call makes a new wrapper around the same delegate, so changes through it reach the
      // list.
      return new Proxy (delegate);
   }

   /**
    * Returns the delegate supplied within the constructor of the specified proxy object.
    */
   @Override
   protected ProxyData unwrap (Proxy proxy)
   {
      return proxy.getData ();
   }

   /**
    * This method clones all the <code>Proxy</code> objects in the specified
    * collection and adds the clones to the end of this list.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException if this list is read-only
    * @throws java.lang.NullPointerException if <code>collection</code> is <code>null</code>
    */
   @Override
   public boolean addAll (java.util.Collection <? extends Proxy> collection)
   {
      return addAll (size (), collection);
   }

   /**
    * This method clones all the proxy objects in the specified collection and adds
    * the clones to this list, starting at the specified index.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException If this list is read-only.
    * @throws java.lang.NullPointerException If <code>collection</code> is <code>null</code>.
    */
   @Override
   public boolean addAll (int index, java.util.Collection <? extends Proxy> collection)
   {
      // Checked before the collection is touched, so a read-only list throws even for a null or
      // empty collection.
      if (readOnly)  throw new UnsupportedOperationException ("Operation prohibited: list is read-only.");

      boolean ret = false;
      java.util.Iterator <? extends Proxy> it = collection.iterator ();
      // The index advances with each insertion, so the added proxies keep their collection order.
      int i = index;

      // The result reflects only whether the collection has elements, not how many were added.
      if (it.hasNext ())  ret = true;
      while (it.hasNext ()) {
         Proxy p = it.next ();
         try {
            p = (Proxy) p.clone ();
         }
         catch (CloneNotSupportedException cnse) {
            /* an uncloneable element is added as is */
         }
         add (i++, p);
      }

      return ret;
   }

   /**
    * Returns the number of proxies within this <code>ProxyList</code> object.
    */
   @Override
   public int size ()
   {
      return super.size ();
   }

   /**
    * Creates and returns a copy of this object.
    *
    * The proxies themselves are cloned, so these are not shared between both
    * <code>ProxyList</code> objects.
    *
    * @return a clone of this instance.
    */
   @Override
   public Object clone () throws CloneNotSupportedException
   {
      // Built from cloned delegates, not wrappers, because the backing list stores ProxyData
      // objects.
      java.util.Vector vec = new java.util.Vector ();
      int i = 0;

      while (i < size ())  vec.add (unwrap (get (i++)).clone ());

      // The copy keeps this list's read-only flag.
      return new ProxyList (vec, readOnly);
   }
}
