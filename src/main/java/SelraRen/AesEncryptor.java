package SelraRen;

/**
 * AES encryption in the given mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding (0 none, 1 PKCS#7,
 * applied in the block modes CBC and ECB).
 */
class AesEncryptor implements CryptoTransform
{
	private final BlockTransform cipher;
	private final int mode;
	private final int padding;

	AesEncryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		checkParameters(key, iv, mode, padding);
		this.mode = mode;
		this.padding = padding;
		this.cipher = new ForwardCipher(key, iv, mode, padding);
	}

	/**
	 * Refuses what AesCore and the block transform cannot run: keys other than 16, 24 or 32 bytes,
	 * IVs other than 16 bytes in the chained modes, unknown modes and paddings.
	 */
	static void checkParameters(byte[] key, byte[] iv, int mode, int padding) throws CryptoException
	{
		if(key == null || (key.length != 16 && key.length != 24 && key.length != 32))
			throw new CryptoException("Invalid AES key size: the key must be 16, 24 or 32 bytes.");
		if(mode < 1 || mode > 4)
			throw new CryptoException("Unsupported cipher mode: " + mode + ".");
		if(mode != 2 && (iv == null || iv.length != 16))
			throw new CryptoException("Invalid IV size: the IV must be 16 bytes.");
		if(padding != 0 && padding != 1)
			throw new CryptoException("Unsupported padding mode: " + padding + ".");
	}

	@Override
	public int transform(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		return cipher.transform(input, inOff, inLen, output, outOff);
	}

	@Override
	public byte[] transformFinal(byte[] input, int inOff, int inLen) throws Exception
	{
		if(padding == 1 && (mode == 1 || mode == 2))
		{
			// PKCS#7: 1 to 16 bytes, each holding the count, so a whole block of 16s follows
			// input that ends on a block boundary
			int pad = 16 - inLen % 16;
			byte[] padded = new byte[inLen + pad];
			System.arraycopy(input, inOff, padded, 0, inLen);
			for(int i = inLen; i < padded.length; i++)
				padded[i] = (byte) pad;
			return cipher.transformFinal(padded, 0, padded.length);
		}
		return cipher.transformFinal(input, inOff, inLen);
	}

	/**
	 * The forward AES block function in every mode.
	 */
	private static class ForwardCipher extends BlockTransform
	{
		private int[] keySchedule = new int[64];
		private int rounds;

		ForwardCipher(byte[] key, byte[] iv, int mode, int variant)
		{
			super(iv, 16, 16, mode, variant);
			rounds = AesCore.expandKey(key, keySchedule, new int[64]);
			this.encrypting = true;
			this.ready = true; this.done = true;
		}

		@Override
		protected void processBlock() throws Exception
		{
			AesCore.encryptBlock(block, keySchedule, rounds);
		}
	}
}
