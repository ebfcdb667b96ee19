package PriviVo;

/**
 * Single DES over a 32-int subkey table; processBlock is the forward (encrypting) transform that
 * counter and feedback modes use.
 */
class SubkeyEngine {
    static void generateSubkeys(byte[] key, int offset, int[] subkeys) {
        new DesKeySchedule().expand(key, offset, subkeys);
    }

    static void processBlock(byte[] block, int[] subkeys) throws Exception {
        DesKeySchedule.crypt(block, subkeys, true);
    }
}
