package renbenor;

import core.DelegateList;
import core.RecipientData;

public final class MessageRecipientList
   extends DelegateList<MessageRecipient, RecipientData>
   implements Cloneable
{
   /** Creates a new <code>MessageRecipientList</code> instance. */
   /*package*/ MessageRecipientList (java.util.List list, boolean readOnly)
   {
      // The backing list holds RecipientData delegates; wrap and unwrap convert between them and
      // MessageRecipient objects.
      super (list, readOnly);
   }

   /**
    * Returns a new <code>MessageRecipient</code> object that wraps around the specified recipient
    * delegate.
    */
   @Override
   protected MessageRecipient wrap (RecipientData delegate)
   {
      // Each call makes a new wrapper around the same delegate, so changes through it reach the
      // list.
      return new MessageRecipient (delegate);
   }

   /**
    * Returns the delegate supplied within the constructor of the specified recipient object.
    */
   @Override
   protected RecipientData unwrap (MessageRecipient recipient)
   {
      return recipient.getData ();
   }

   /**
    * This method clones all the <code>MessageRecipient</code> objects in the specified
    * collection and adds the clones to the end of this list.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException if this list is read-only
    * @throws java.lang.NullPointerException if <code>collection</code> is <code>null</code>
    */
   @Override
   public boolean addAll (java.util.Collection <? extends MessageRecipient> collection)
   {
      // Appending is inserting at the current size.
      return addAll (size (), collection);
   }

   /**
    * This method clones all the recipient objects in the specified collection and adds the
    * clones to this list, starting at the specified index.
    *
    * @return <code>true</code> when the specified collection is not empty.
    *
    * @throws java.lang.UnsupportedOperationException If this list is read-only.
    * @throws java.lang.NullPointerException If <code>collection</code> is <code>null</code>.
    */
   @Override
   public boolean addAll (int index, java.util.Collection <? extends MessageRecipient> collection)
   {
      // Checked before the collection is touched, so a read-only list throws even for a null or
      // empty collection.
      if (readOnly)  throw new UnsupportedOperationException ("Operation prohibited: list is read-only.");

      boolean ret = false;
      java.util.Iterator <? extends MessageRecipient> it = collection.iterator ();
      // The index advances with each insertion, so the added recipients keep their collection
      // order.
      int i = index;

      // The result reflects only whether the collection has elements, not how many were added.
      if (it.hasNext ())  ret = true;
      while (it.hasNext ()) {
         MessageRecipient item = it.next ();
         try {
            MessageRecipient copy = (MessageRecipient) item.clone ();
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
    * Returns the number of recipients within this recipient list.
    */
   @Override
   public int size ()
   {
      return super.size ();
   }

   /**
    * Creates and returns a copy of this object.
    *
    * The recipients themselves are cloned, so these are not shared between both
    * <code>MessageRecipientList</code> objects.
    *
    * @return a clone of this instance.
    */
   @Override
   public Object clone () throws CloneNotSupportedException
   {
      // Built from cloned delegates, not wrappers, because the backing list stores RecipientData
      // objects.
      java.util.Vector vec = new java.util.Vector ();
      int i = 0;

      while (i < size ())  vec.add (unwrap (get (i++)).clone ());

      // The copy keeps this list's read-only flag.
      return new MessageRecipientList (vec, readOnly);
   }
}
