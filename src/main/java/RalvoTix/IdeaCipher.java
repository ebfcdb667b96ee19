/*
 * Block cipher with 8-byte blocks and IV. Mode 3 or 4 expands the key into 52 decryption subkeys,
 * and any other mode into encryption subkeys, which transform applies to the buffer through
 * IdeaKeys.crypt.
 */
package RalvoTix;

class IdeaCipher extends BlockCipherBase {
    private short[] subkeys = new short[52];

    IdeaCipher(byte[] key, byte[] iv, int chainMode, int paddingMode) {
        super(iv, 8, 8, chainMode, paddingMode);
        if (this.mode == 4 || this.mode == 3) {
            IdeaKeys.expandDecryptionKey(key, this.subkeys);
        } else {
            IdeaKeys.expandEncryptionKey(key, this.subkeys);
        }

        this.usesIv = true;
        this.keyed = true;
    }

    @Override
    protected void transform() throws Exception {
        IdeaKeys.crypt(this.buffer, this.subkeys);
    }
}
