/*
 * Expands the key at offsets 0, 8 and, for a 24-byte key, 16 into three 32-int schedules, then
 * marks the cipher keyed and ready so no further setup is needed; transform hands each block to
 * TripleDesEngine with all three schedules.
 */
package PriviVo;

class TripleDesCbcCipher
        extends BlockCipherBase {
    private int[] key1Schedule = new int[32];
    private int[] key2Schedule = new int[32];
    private int[] key3Schedule = new int[32];
    TripleDesCbcCipher(byte[] key, byte[] initVector, int encryptedState, int mode) {
        super(initVector, 8, 8, encryptedState, mode);
        keyExpander.expand(key, 0, key1Schedule);
        keyExpander.expand(key, 8, key2Schedule);
        // a 16 byte key reuses the first key as third key
        if (key.length == 24) {
            key3Schedule = new int[32];
            keyExpander.expand(key, 16, key3Schedule);
        }
        else {
            key3Schedule = key1Schedule;
        }
        keyed = true;
        ready = true;
    }
    @Override
    protected void transform() throws Exception {
        // Modes 3 and 4 encrypt; every other mode decrypts with the same three schedules.
        if (mode != 4 && mode != 3) {
            TripleDesEngine.decryptBlock(block, key1Schedule, key2Schedule, key3Schedule);
        }
        else {
            TripleDesEngine.encryptBlock(block, key1Schedule, key2Schedule, key3Schedule);
        }
    }
}
