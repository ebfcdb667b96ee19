package RalvoTix;

/**
 * A block cipher driven block by block: each block is copied into buffer and transform() works on
 * it in place. Modes 3 and 4 decrypt, the others encrypt; with usesIv the blocks are chained
 * (CBC) from the IV, otherwise each block is taken on its own (ECB).
 */
abstract class BlockCipherBase {
    protected byte[] buffer;
    protected byte[] iv;
    protected int blockSize;
    protected int mode;
    protected int padding;
    protected boolean usesIv = false;
    protected boolean keyed = false;

    BlockCipherBase(byte[] iv, int blockSize, int ivSize, int mode, int padding) {
        this.blockSize = blockSize;
        this.buffer = new byte[blockSize];
        this.iv = new byte[ivSize];
        if (iv != null)
            System.arraycopy(iv, 0, this.iv, 0, Math.min(iv.length, ivSize));
        this.mode = mode;
        this.padding = padding;
    }

    /**
     * Encrypts or decrypts buffer in place.
     */
    protected abstract void transform() throws Exception;

    /**
     * Runs length bytes (whole blocks) of input through the cipher into output; returns the count.
     */
    public int process(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
        if (!keyed)
            throw new CryptoException(10303, "The cipher has no key.");
        if (length % blockSize != 0)
            throw new CryptoException(10304, "The data is not a whole number of blocks.");
        boolean decrypting = mode == 3 || mode == 4;
        for (int pos = 0; pos < length; pos += blockSize) {
            System.arraycopy(input, offset + pos, buffer, 0, blockSize);
            byte[] cipherText = null;
            if (usesIv && !decrypting) {
                for (int i = 0; i < blockSize; i++)
                    buffer[i] ^= iv[i];
            } else if (usesIv) {
                cipherText = buffer.clone();
            }
            transform();
            if (usesIv && !decrypting) {
                System.arraycopy(buffer, 0, iv, 0, blockSize);
            } else if (usesIv) {
                for (int i = 0; i < blockSize; i++)
                    buffer[i] ^= iv[i];
                iv = cipherText;
            }
            System.arraycopy(buffer, 0, output, outOffset + pos, blockSize);
        }
        return length;
    }
}
