package PriviVo;

/**
 * The key schedule of a DES key: the JCA's DES does the rounds, so the schedule keeps the eight key
 * bytes (as ints) the cipher is built from.
 */
public class DesKeySchedule {
    /**
     * Stores the eight key bytes at offset of key into schedule.
     */
    public void expand(byte[] key, int offset, int[] schedule) {
        for (int i = 0; i < 8; i++) {
            schedule[i] = key[offset + i] & 0xff;
        }
    }

    static byte[] keyOf(int[] schedule) {
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) schedule[i];
        }
        return key;
    }

    /**
     * One DES block operation in place with the JCA.
     */
    static void crypt(byte[] block, int[] schedule, boolean encrypt) throws Exception {
        javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
        des.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
            new javax.crypto.spec.SecretKeySpec(keyOf(schedule), "DES"));
        des.doFinal(block, 0, 8, block, 0);
    }
}
