/*
 * Converts a NativeIpException into a checked exception with the same message and error code.
 */
package teltetix;

import ObnoLin.NativeIpException;

public class TelteTixException extends java.lang.Exception
{
	static private Throwable unwrapCause(Throwable t)
	{
		// Starting from e itself, a chain of native, native, then IOException yields the
		// IOException; a chain made only of native exceptions yields null.
		while (t != null && t instanceof NativeIpException)
			t = t.getCause();

		return t;
	}
	
	public TelteTixException(NativeIpException e) 
	{
		super(e.getMessage(), unwrapCause(e));
		errorCode = e.getCode();
	}

	public int getCode()
	{
		return errorCode;
	}

	private int errorCode;
}
