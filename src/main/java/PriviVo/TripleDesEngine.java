package PriviVo;

/**
 * DES-EDE on one 8-byte block in place, from three DES key schedules.
 */
public class TripleDesEngine {
    public static void encryptBlock(byte[] block, int[] key1, int[] key2, int[] key3) throws Exception {
        DesKeySchedule.crypt(block, key1, true);
        DesKeySchedule.crypt(block, key2, false);
        DesKeySchedule.crypt(block, key3, true);
    }

    static void decryptBlock(byte[] block, int[] key1, int[] key2, int[] key3) throws Exception {
        DesKeySchedule.crypt(block, key3, false);
        DesKeySchedule.crypt(block, key2, true);
        DesKeySchedule.crypt(block, key1, false);
    }
}
