package ObnoLin;

/**
 * A block cipher whose block function runs one way only (transformBlock always enciphers), so it
 * is driven in CFB mode, where encryption and decryption both use the forward function: each
 * block of data is XORed with the enciphered feedback register, which then takes the ciphertext.
 * Modes 3 and 4 decrypt, the others encrypt.
 */
abstract class BlockCipher extends BlockCipherBase {

    BlockCipher(byte[] iv, int blockSize, int ivSize, int mode, int padding) {
        super(iv, blockSize, ivSize, mode, padding);
    }

    @Override
    public int process(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
        if (isDecrypting() ? !canDecrypt : !canEncrypt)
            throw new CryptoException("The cipher is not ready to " + (isDecrypting() ? "decrypt." : "encrypt."));
        for (int pos = 0; pos < length; pos += blockSize) {
            int n = Math.min(blockSize, length - pos);
            System.arraycopy(iv, 0, block, 0, blockSize);
            transformBlock();
            for (int i = 0; i < n; i++) {
                byte in = input[offset + pos + i];
                byte out = (byte) (in ^ block[i]);
                iv[i] = isDecrypting() ? in : out;
                output[outOffset + pos + i] = out;
            }
        }
        return length;
    }
}
