package RalvoTix;

/**
 * AES on one 16-byte block: SelraRen's AesCore under the names the block filter calls.
 * expandKey(key, encKey, decKey) fills both schedules and returns the round count.
 */
class BlockCipher extends SelraRen.AesCore {

    /**
     * Encrypts block in place with an encryption schedule from expandKey.
     */
    static void transformBlock(byte[] block, int[] schedule, int rounds) {
        encryptBlock(block, schedule, rounds);
    }
}
