/*
 * Shares the mode handling of block ciphers. transform checks array bounds, then either hands the
 * data to processDirect or trims it and dispatches on the mode code to one of the abstract
 * per-mode methods that subclasses supply. Mode 5 goes through processBuffered, which keeps a tail
 * of up to two blocks in pending across calls and sends the rest through processCbc.
 */
package SelraRen;

abstract class BlockCipherBase implements CryptoTransform
{
	protected boolean ready = false;
	protected boolean done = false;
	protected int blockSize = 0, keySize = 0;
	protected byte[] block = null;
	protected byte[] iv = null;
	protected int mode = 2;
	protected int variant = 1;
	/**
	 * When set, transform skips the mode dispatch and the block trimming.
	 */
	protected boolean direct = false;

	protected byte[] pending = null;
	protected int pendingLength = 0;

	@Override
	public int transform(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		if(((inOff + inLen)) > input.length)
		{
			throw new Exception("Input offset and length combination goes beyond bounds of array.");
		}
		if(((outOff + inLen)) > output.length)
		{
			throw new Exception("Output offset and length combination goes beyond bounds of array.");
		}
		else if(direct)
		{
			processDirect(input, inOff, inLen, output, outOff);
		}
		else
		{
			// modes 3 and 4 take any length, the others whole blocks only
			inLen = process(input, inOff, (mode != 4 && mode != 3) ? (inLen / blockSize) * blockSize : inLen, output, outOff);
		}
		return inLen;
	}

	/**
	 * The mode codes are 2 for ECB, 1 for CBC, 3 for OFB, 4 for CFB and 5 for buffered CBC. The
	 * returned count differs from inLen only in mode 5.
	 */
	public int process(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception
	{
		if(mode == 2)
		{
			processEcb(input, inOff, inLen, output, outOff);
		}
		else if(mode == 1)
		{
			processCbc(input, inOff, inLen, output, outOff);
		}
		else if(mode == 3)
		{
			processOfb(input, inOff, inLen, output, outOff);
		}
		else if(mode == 4)
		{
			processCfb(input, inOff, inLen, output, outOff);
		}
		else if(mode == 5)
		{
			inLen = processBuffered(input, inOff, inLen, output, outOff);
		}
		return inLen;
	}

    // keeps up to two blocks back and passes the rest on in whole blocks
    protected int processBuffered(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception
    {
    	int offset = 0;

    	// offset grows by whole blocks until at most two blocks of the combined data remain. For
    	// example, with 16-byte blocks, 10 pending bytes and 40 new ones, offset stops at 32 and
    	// 18 bytes stay pending.
    	while ((pendingLength + inLength - offset) > (blockSize * 2))
    	{
    		offset += blockSize;
    	}
    	if(offset > 0)
    	{
    		byte[] newdata = new byte[pendingLength + inLength];
    		System.arraycopy(pending, 0, newdata, 0, pendingLength);
    		System.arraycopy(input, inOffset, newdata, pendingLength, inLength);
    		processCbc(newdata, 0, offset, output, outOffset);
    		pendingLength =  newdata.length - offset;
    		System.arraycopy(newdata, offset, pending, 0, pendingLength);
    	}
    	else
    	{
    		// On this path the total is at most two blocks, so it fits in pending.
    		System.arraycopy(input, inOffset, pending, pendingLength, inLength);
    		pendingLength += inLength;
    	}
    	return offset;
    }


	protected abstract void processEcb(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception;
	protected abstract void processCbc(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception;
	protected abstract void processOfb(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception;
	protected abstract void processCfb(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception;
	protected abstract void processDirect(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception;

	protected BlockCipherBase(byte[] iv, int bsize, int ksize, int mode, int variant)
	{
		this.blockSize = bsize;
		this.keySize = ksize;
		this.mode = mode;
		this.variant = variant;

		this.iv = iv != null ? iv.clone() : null;
		this.block = new byte[blockSize];

		this.pending = new byte[blockSize * 2];
		this.pendingLength = 0;
	}
}
