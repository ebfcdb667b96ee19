/*
 * Wraps a ProxyData delegate that ProxyList stores and rewraps; the no-argument constructor starts
 * from a new delegate, and clone wraps a cloned one.
 */
package renbenor;

import core.ProxyData;

public class Proxy implements Cloneable
{
   private ProxyData data = null;


   public Proxy ()
   {
      data = new ProxyData ();
   }

   /*package*/ Proxy (ProxyData data)
   {
      this.data = data;
   }

   /*package*/ ProxyData getData ()
   {
      return data;
   }

   @Override
   public Object clone () throws CloneNotSupportedException
   {
      return new Proxy ((ProxyData) data.clone ());
   }
}
