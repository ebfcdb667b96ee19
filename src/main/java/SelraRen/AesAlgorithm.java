/*
 * Holds AES settings and creates encryptor and decryptor objects that receive the key, the IV and
 * the current mode and padding codes. Key and IV generation fill them with random bytes.
 */
package SelraRen;

public class AesAlgorithm extends SymmetricAlgorithm
{
	public AesAlgorithm()
	{
		legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 8) };
		legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 0) };
		keySize = 256; blockSize = 128; ivSize = 128;
		mode = 1; padding = 1;
	}

	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new AesEncryptor(key, iv, mode, padding);
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new AesDecryptor(key, iv, mode, padding);
	}

	@Override
	public void generateKey() throws CryptoException
	{
		// keySize counts bits, so the default of 256 requests 32 bytes.
		setKey(RandomBytes.generate(keySize / 8));
	}

	@Override
	public void generateIV() throws CryptoException
	{
		setIV(RandomBytes.generate(ivSize / 8));
	}

	@Override
	public void setKey(byte[] key) throws CryptoException
	{
		super.setKey(key);
	}
}
