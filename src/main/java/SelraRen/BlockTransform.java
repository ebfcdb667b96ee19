package SelraRen;

/**
 * Runs a block function over the chaining modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (full-block
 * feedback). The subclass keys its block function and implements processBlock, which works in
 * place on block. encrypting tells the modes that chain on the ciphertext (CBC, CFB) which side
 * holds it; a subclass that runs the inverse cipher leaves it false.
 */
abstract class BlockTransform extends BlockCipherBase
{
	protected boolean encrypting = false;

	/** The feedback register: the IV, then the last ciphertext block (CBC, CFB) or keystream (OFB). */
	private byte[] chain;

	/** The keystream of the stream modes and how much of it has been used. */
	private byte[] keystream;
	private int used;

	protected BlockTransform(byte[] iv, int bsize, int ksize, int mode, int variant)
	{
		super(iv, bsize, ksize, mode, variant);

		chain = new byte[bsize];
		if(this.iv != null)
			System.arraycopy(this.iv, 0, chain, 0, Math.min(this.iv.length, bsize));
		keystream = new byte[bsize];
		used = bsize;
	}

	protected abstract void processBlock() throws Exception;

	/**
	 * The rest of the input: whole blocks in CBC and ECB, any length in OFB and CFB.
	 */
	public byte[] transformFinal(byte[] input, int inOff, int inLen) throws Exception
	{
		if(mode != 3 && mode != 4 && inLen % blockSize != 0)
			throw new CryptoException("The input length is not a multiple of the block size.");

		byte[] output = new byte[inLen];
		if(inLen > 0)
			transform(input, inOff, inLen, output, 0);
		return output;
	}

	@Override
	protected void processCbc(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		byte[] saved = new byte[blockSize];

		for(int n = 0; n + blockSize <= inLen; n += blockSize)
		{
			System.arraycopy(input, inOff + n, block, 0, blockSize);
			if(encrypting)
			{
				for(int i = 0; i < blockSize; i++)
					block[i] ^= chain[i];
				processBlock();
				System.arraycopy(block, 0, chain, 0, blockSize);
				System.arraycopy(block, 0, output, outOff + n, blockSize);
			}
			else
			{
				System.arraycopy(block, 0, saved, 0, blockSize);
				processBlock();
				for(int i = 0; i < blockSize; i++)
					output[outOff + n + i] = (byte) (block[i] ^ chain[i]);
				System.arraycopy(saved, 0, chain, 0, blockSize);
			}
		}
	}

	@Override
	protected void processEcb(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		for(int n = 0; n + blockSize <= inLen; n += blockSize)
		{
			System.arraycopy(input, inOff + n, block, 0, blockSize);
			processBlock();
			System.arraycopy(block, 0, output, outOff + n, blockSize);
		}
	}

	@Override
	protected void processOfb(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		for(int n = 0; n < inLen; n++)
		{
			if(used == blockSize)
			{
				// the register is enciphered again and is itself the next keystream block
				System.arraycopy(chain, 0, block, 0, blockSize);
				processBlock();
				System.arraycopy(block, 0, chain, 0, blockSize);
				System.arraycopy(block, 0, keystream, 0, blockSize);
				used = 0;
			}
			output[outOff + n] = (byte) (input[inOff + n] ^ keystream[used++]);
		}
	}

	@Override
	protected void processCfb(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		for(int n = 0; n < inLen; n++)
		{
			if(used == blockSize)
			{
				System.arraycopy(chain, 0, block, 0, blockSize);
				processBlock();
				System.arraycopy(block, 0, keystream, 0, blockSize);
				used = 0;
			}
			byte in = input[inOff + n];
			byte out = (byte) (in ^ keystream[used]);
			// the register fills with ciphertext: the output when encrypting, the input otherwise
			chain[used++] = encrypting ? out : in;
			output[outOff + n] = out;
		}
	}

	@Override
	protected void processDirect(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		// the bare block function, block by block, with no chaining
		processEcb(input, inOff, inLen, output, outOff);
	}
}
