/*
 * Runs a block cipher over whole blocks. updateInto copies each block into block, lets the
 * subclass's transform work on it in place, then copies it out. With an IV, CBC chaining wraps
 * transform, and iv carries the chaining value from block to block and across calls. finish runs
 * the same path into a new array of the same size.
 */
package PriviVo;

/**
 * A block cipher run block by block: each block is copied into block and transform() works on it
 * in place. With an IV the blocks are chained (CBC). Modes 3 and 4 encrypt, other modes decrypt.
 */
abstract class BlockCipherBase implements SshCipher {
    protected byte[] block;
    protected byte[] iv;
    protected int blockSize;
    protected int direction;
    protected int mode;
    protected boolean keyed = false;
    protected boolean ready = false;
    protected boolean usesIv = false;
    protected DesKeySchedule keyExpander = new DesKeySchedule();

    BlockCipherBase(byte[] iv, int blockSize, int ivSize, int direction, int mode) {
        this.blockSize = blockSize;
        this.block = new byte[blockSize];
        this.direction = direction;
        this.mode = mode;
        // Without a long enough IV, or with ivSize zero, usesIv stays false and each block is
        // transformed on its own.
        if (iv != null && iv.length >= ivSize && ivSize > 0) {
            this.iv = StringUtil.copy(iv, 0, ivSize);
            this.usesIv = true;
        }
    }

    /**
     * Encrypts or decrypts block in place.
     */
    protected abstract void transform() throws Exception;

    protected boolean isEncrypting() {
        return mode == 3 || mode == 4;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int updateInto(byte[] inBytes, int inOffset, int size, byte[] outBytes, int outOffset) throws ProtocolException {
        // Size must be whole blocks: 32 bytes with blockSize 16 makes two passes, while 20 is
        // rejected before any output is written.
        if (size % blockSize != 0) {
            throw new ProtocolException("Data is not a multiple of the block size.");
        }
        try {
            for (int pos = 0; pos < size; pos += blockSize) {
                System.arraycopy(inBytes, inOffset + pos, block, 0, blockSize);
                byte[] cipherText = null;
                if (usesIv) {
                    // For CBC encryption, the plaintext is XORed with the previous ciphertext
                    // before transform.
                    if (isEncrypting()) {
                        for (int i = 0; i < blockSize; i++) {
                            block[i] ^= iv[i];
                        }
                    }
                    else {
                        // Decryption needs this block's ciphertext as the next chaining value, so
                        // it is saved before transform overwrites block.
                        cipherText = block.clone();
                    }
                }
                transform();
                if (usesIv) {
                    if (isEncrypting()) {
                        // The fresh ciphertext becomes the chaining value for the next block and
                        // the next call.
                        System.arraycopy(block, 0, iv, 0, blockSize);
                    }
                    else {
                        for (int i = 0; i < blockSize; i++) {
                            block[i] ^= iv[i];
                        }
                        // The saved ciphertext replaces iv for the next block.
                        iv = cipherText;
                    }
                }
                System.arraycopy(block, 0, outBytes, outOffset + pos, blockSize);
            }
        }
        catch (ProtocolException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ProtocolException("Cipher failure: " + SftpException.describe(e));
        }
        return size;
    }

    public byte[] finish(byte[] inBytes, int inOffset, int size) throws ProtocolException {
        byte[] out = new byte[size];
        updateInto(inBytes, inOffset, size, out, 0);
        return out;
    }
}
