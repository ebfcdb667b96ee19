/*
 * Wraps a HeaderData delegate and forwards field and value reads to it; the package constructor
 * and getData let HeaderList store bare delegates and rewrap them on access.
 */
package renbenor;

import core.HeaderData;

public class Header implements Cloneable
{
   private HeaderData data = null;


   public Header ()
   {
      data = new HeaderData ();
   }

   /*package*/ Header (HeaderData data)
   {
      this.data = data;
   }

   /*package*/ HeaderData getData ()
   {
      return data;
   }

   public java.lang.String getField ()
   {
      return data.getField ();
   }

   public java.lang.String getValue ()
   {
      return data.getValue ();
   }

   @Override
   public Object clone () throws CloneNotSupportedException
   {
      // Wraps a clone of the delegate rather than the delegate itself.
      return new Header ((HeaderData) data.clone ());
   }
}
