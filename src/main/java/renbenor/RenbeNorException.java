package renbenor;

import core.StatusException;

/**
 * This exception takes its message and status code from a <code>StatusException</code>.
 */
public class RenbeNorException extends Exception
{
   /**
    * Stores the status code.
    */
   private int code;

   /**
    * Walks the cause chain of the supplied <code>Throwable</code> and returns the first
    * element that is not a <code>StatusException</code>.
    *
    * @param e a <code>Throwable</code> instance
    * @return the first cause of <code>e</code> that is not a <code>StatusException</code>,
    * or <code>null</code> if there is none
    */
   private static java.lang.Throwable findRootCause (java.lang.Throwable e)
   {
      while ((e != null) && (e instanceof StatusException))  e = e.getCause ();

      return e;
   }

   /**
    * Creates a new <code>RenbeNorException</code> instance.
    *
    * @param status the status exception of a failed request
    */
   public RenbeNorException (StatusException status)
   {
      // The message comes from the status, but the cause skips every StatusException in the chain,
      // so getCause gives the underlying failure or null.
      super (status.getMessage (), findRootCause (status));

      // A null status fails earlier, on getMessage.
      this.code = status.getCode ();
   }

   /**
    * Provides the status code.
    *
    * @return the status code
    */
   public int getCode ()
   {
      return code;
   }
}
