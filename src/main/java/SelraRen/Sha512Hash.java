/*
 * Binds HashAlgorithm to the "SHA512" name; the no-argument constructor passes a null key.
 */
package SelraRen;

public class Sha512Hash extends HashAlgorithm
{
	public Sha512Hash() throws CryptoException
	{
		this(null);
	}

	public Sha512Hash(byte[] key) throws CryptoException
	{
		super("SHA512", key);
	}
}
