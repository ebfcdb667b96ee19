package ObnoLin;

/**
 * A block cipher driven block by block: each block is copied into block and transformBlock()
 * works on it in place. Modes 1 and 2 encrypt, 3 and 4 decrypt; modes 1 and 3 chain the blocks
 * (CBC) from the IV, 2 and 4 take each block on its own (ECB).
 */
abstract class BlockCipherBase {

    protected byte[] block;
    protected byte[] iv;
    protected int blockSize;
    protected int mode;
    protected int padding;
    protected boolean canEncrypt = false;
    protected boolean canDecrypt = false;

    BlockCipherBase(byte[] iv, int blockSize, int ivSize, int mode, int padding) {
        this.blockSize = blockSize;
        this.block = new byte[blockSize];
        this.mode = mode;
        this.padding = padding;
        this.iv = new byte[ivSize];
        if (iv != null)
            System.arraycopy(iv, 0, this.iv, 0, Math.min(iv.length, ivSize));
    }

    /**
     * Encrypts or decrypts block in place.
     */
    protected abstract void transformBlock() throws Exception;

    protected boolean isDecrypting() {
        return mode == 3 || mode == 4;
    }

    /**
     * Runs length bytes (whole blocks) of input through the cipher into output; returns the count.
     */
    public int process(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
        if (isDecrypting() ? !canDecrypt : !canEncrypt)
            throw new CryptoException("The cipher is not ready to " + (isDecrypting() ? "decrypt." : "encrypt."));
        if (length % blockSize != 0)
            throw new CryptoException("The data is not a whole number of blocks.");
        boolean chained = mode == 1 || mode == 3;
        for (int pos = 0; pos < length; pos += blockSize) {
            System.arraycopy(input, offset + pos, block, 0, blockSize);
            byte[] cipherText = null;
            if (chained && !isDecrypting()) {
                for (int i = 0; i < blockSize; i++)
                    block[i] ^= iv[i];
            } else if (chained) {
                cipherText = block.clone();
            }
            transformBlock();
            if (chained && !isDecrypting()) {
                System.arraycopy(block, 0, iv, 0, blockSize);
            } else if (chained) {
                for (int i = 0; i < blockSize; i++)
                    block[i] ^= iv[i];
                iv = cipherText;
            }
            System.arraycopy(block, 0, output, outOffset + pos, blockSize);
        }
        return length;
    }
}
