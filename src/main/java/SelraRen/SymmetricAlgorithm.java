package SelraRen;

/**
 * Base of the symmetric algorithms: legal sizes, the current sizes in bits, the cipher mode
 * (1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS), the padding (0 none, 1 PKCS#7) and the key and IV, which
 * the setters check against the legal sizes.
 */
public abstract class SymmetricAlgorithm
{
	protected SizeRange[] legalKeySizes = new SizeRange[0];
	protected SizeRange[] legalBlockSizes = new SizeRange[0];
	protected int keySize = 0, blockSize = 0, ivSize = 0;
	protected int mode = 1, padding = 1;
	protected byte[] key = null;
	protected byte[] iv = null;

	public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract void generateKey() throws CryptoException;

	public abstract void generateIV() throws CryptoException;

	public void setKey(byte[] key) throws CryptoException
	{
		if(key == null)
			throw new CryptoException("The key is null.");

		int bits = key.length * 8;
		boolean legal = false;
		for(SizeRange range : legalKeySizes)
			legal |= range.contains(bits);
		if(!legal)
			throw new CryptoException("Invalid key size: " + bits + " bits.");

		this.key = key.clone();
		keySize = bits;
	}

	public void setIV(byte[] iv) throws CryptoException
	{
		if(iv == null || iv.length * 8 != ivSize)
			throw new CryptoException("Invalid IV size: the IV must be " + ivSize / 8 + " bytes.");

		this.iv = iv.clone();
	}
}
