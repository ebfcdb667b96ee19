/*
 * Decrypts AES data: the constructor validates key, IV, mode and padding through
 * AesEncryptor.checkParameters and builds an AesBlockCipher, which transform calls directly.
 * transformFinal decrypts the rest and, for PKCS#7 in CBC or ECB, checks and strips the padding.
 */
package SelraRen;

/**
 * AES decryption in the given mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding (0 none, 1 PKCS#7,
 * removed and checked in the block modes CBC and ECB), on AesBlockCipher.
 */
class AesDecryptor implements CryptoTransform
{
	private final AesBlockCipher cipher;
	private final int mode;
	private final int padding;

	AesDecryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		AesEncryptor.checkParameters(key, iv, mode, padding);
		this.mode = mode;
		this.padding = padding;
		this.cipher = new AesBlockCipher(key, iv, mode, padding);
	}

	@Override
	public int transform(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		return cipher.transform(input, inOff, inLen, output, outOff);
	}

	@Override
	public byte[] transformFinal(byte[] input, int inOff, int inLen) throws Exception
	{
		byte[] plain = cipher.transformFinal(input, inOff, inLen);
		if(padding != 1 || (mode != 1 && mode != 2))
			return plain;

		// The last byte gives the pad count, and empty output gives 0, which is rejected. For
		// example, a last byte of 4 requires the final four bytes to all be 4 and drops them.
		int pad = plain.length == 0 ? 0 : plain[plain.length - 1] & 0xFF;
		if(pad < 1 || pad > 16)
			throw new CryptoException("Invalid padding: the key may be wrong or the data damaged.");
		for(int i = plain.length - pad; i < plain.length; i++)
		{
			if((plain[i] & 0xFF) != pad)
				throw new CryptoException("Invalid padding: the key may be wrong or the data damaged.");
		}
		byte[] result = new byte[plain.length - pad];
		System.arraycopy(plain, 0, result, 0, result.length);
		return result;
	}
}
