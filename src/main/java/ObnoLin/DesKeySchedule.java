package ObnoLin;

/**
 * The key schedule of one DES key of a Triple-DES key: PriviVo's schedule (the key bytes the
 * JCA's DES is keyed with), under the name the cipher calls.
 */
class DesKeySchedule {

    /**
     * Fills schedule from the eight key bytes at offset of key.
     */
    static void expand(byte[] key, int offset, int[] schedule) {
        new PriviVo.DesKeySchedule().expand(key, offset, schedule);
    }
}
