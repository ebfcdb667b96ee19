/*
 * Block cipher whose block and IV sizes both equal the IV length. The constructor expands the key
 * into four round-key ints through KeyUtil, and each transform applies them to the buffer.
 */
package PriviVo;

class KeyedCipher extends BlockCipher {
    private int[] roundKeys = new int[4];

    KeyedCipher(byte[] key, byte[] iv, int encryptMode, int decryptMode) {
        super(iv, iv.length, iv.length, encryptMode, decryptMode);
        KeyUtil.expandKey(key, this.roundKeys);
        this.usesIv = true;
        this.keyed = true;
    }

    @Override
    protected void transform() throws Exception {
        KeyUtil.applyKey(this.buffer, this.roundKeys);
    }
}
