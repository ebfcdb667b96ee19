package SelraRen;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A hash named as SHA1, SHA512, ..., handed on to the platform. With a key it is the HMAC of that
 * hash, without one (null) the plain digest.
 */
public abstract class HashAlgorithm
{
	private final String name;
	private final byte[] key;

	protected HashAlgorithm(String name, byte[] key) throws CryptoException
	{
		this.name = name;
		this.key = key != null ? key.clone() : null;
		// fails here, not at the first use, when the platform lacks the algorithm
		computeHash(new byte[0]);
	}

	public byte[] computeHash(byte[] data) throws CryptoException
	{
		try
		{
			if(key == null)
				return MessageDigest.getInstance(name.startsWith("SHA") && !name.startsWith("SHA-") ? "SHA-" + name.substring(3) : name).digest(data);

			Mac mac = Mac.getInstance("Hmac" + name.replace("-", ""));
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
			return mac.doFinal(data);
		}
		catch(GeneralSecurityException e)
		{
			throw new CryptoException("Hash " + name + " is not available: " + e.getMessage(), e);
		}
	}
}
