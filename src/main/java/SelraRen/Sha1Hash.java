/*
 * Binds HashAlgorithm to the "SHA1" name; the no-argument constructor passes a null key.
 */
package SelraRen;

public class Sha1Hash extends HashAlgorithm
{
	public Sha1Hash() throws CryptoException
	{
		this(null);
	}

	public Sha1Hash(byte[] key) throws CryptoException
	{
		super("SHA1", key);
	}
}
