package RalvoTix;

/**
 * A block cipher whose block function runs one way only (encryptBlock enciphers block in place),
 * run as a stream filter in CFB mode: each block of data is XORed with the enciphered feedback
 * register, which then takes the ciphertext. Directions 3 and 4 decrypt, the others encrypt.
 */
abstract class BlockFilterBase extends FilterBase {
    protected byte[] block;
    protected byte[] register;
    protected int blockSize;
    protected int direction;
    protected int padding;
    protected boolean keysReady = false;
    protected boolean initialized = false;

    BlockFilterBase(byte[] iv, int blockSize, int ivSize, int direction, int padding) {
        this.blockSize = blockSize;
        this.block = new byte[blockSize];
        this.register = new byte[Math.max(blockSize, ivSize)];
        if (iv != null)
            System.arraycopy(iv, 0, register, 0, Math.min(iv.length, register.length));
        this.direction = direction;
        this.padding = padding;
    }

    /**
     * Enciphers block in place with the prepared keys.
     */
    protected abstract void encryptBlock() throws Exception;

    /**
     * Runs length bytes of input through the filter into output; returns the count.
     */
    public int filter(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
        if (!keysReady || !initialized)
            throw new CryptoException(10303, "The filter has no key.");
        boolean decrypting = direction == 3 || direction == 4;
        for (int pos = 0; pos < length; pos += blockSize) {
            int n = Math.min(blockSize, length - pos);
            System.arraycopy(register, 0, block, 0, blockSize);
            encryptBlock();
            for (int i = 0; i < n; i++) {
                byte in = input[offset + pos + i];
                byte out = (byte) (in ^ block[i]);
                register[i] = decrypting ? in : out;
                output[outOffset + pos + i] = out;
            }
        }
        return length;
    }
}
