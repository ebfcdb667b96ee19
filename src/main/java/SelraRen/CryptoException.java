package SelraRen;

/**
 * A failure of a cryptographic operation: a bad key or IV size, bad input length or padding, or
 * an algorithm the platform lacks.
 */
public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}

	public CryptoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
