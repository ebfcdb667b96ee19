package ObnoLin;

/**
 * DES-EDE on one 8-byte block in place, from three DesKeySchedule schedules: PriviVo's engine
 * (the JCA's DES) under the name the cipher calls.
 */
class TripleDes {

    static void processBlock(byte[] block, int[] key1, int[] key2, int[] key3) throws Exception {
        PriviVo.TripleDesEngine.encryptBlock(block, key1, key2, key3);
    }
}
