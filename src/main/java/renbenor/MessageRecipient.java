/*
 * Wraps a RecipientData delegate that MessageRecipientList stores directly; getData exposes it,
 * and clone wraps a cloned delegate instead of sharing this one.
 */
package renbenor;

import core.RecipientData;

public class MessageRecipient implements Cloneable
{
   private RecipientData data = null;


   public MessageRecipient ()
   {
      data = new RecipientData ();
   }

   /*package*/ MessageRecipient (RecipientData data)
   {
      this.data = data;
   }

   /*package*/ RecipientData getData ()
   {
      return data;
   }

   @Override
   public Object clone () throws CloneNotSupportedException
   {
      return new MessageRecipient ((RecipientData) data.clone ());
   }
}
