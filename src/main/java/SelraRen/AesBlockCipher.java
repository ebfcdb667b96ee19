/*
 * Adapts AesCore to BlockTransform's 16-byte blocks. The key is expanded once in the constructor,
 * and each processBlock call then transforms the inherited block buffer in place.
 */
package SelraRen;

class AesBlockCipher extends BlockTransform
{
	/**
	 * 64 words leave room for every word expandKey writes, which reaches index 63 for a 256-bit
	 * key.
	 */
	private int[] keySchedule = new int[64];
	private int rounds = 10;

	AesBlockCipher(byte[] key, byte[] iv, int mode, int variant)
	{
		super(iv, 16, 16, mode, variant);

		// modes 3 and 4 run the forward cipher, the others the inverse one
		if(this.mode == 4 || this.mode == 3)
			rounds = AesCore.expandKey(key, keySchedule, new int[64]);
		else
			rounds = AesCore.expandKey(key, new int[64], keySchedule);

		this.ready = true; this.done = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		if(mode == 4 || mode == 3)
			AesCore.encryptBlock(block, keySchedule, rounds);
		else
			AesCore.decryptBlock(block, keySchedule, rounds);
	}
}
