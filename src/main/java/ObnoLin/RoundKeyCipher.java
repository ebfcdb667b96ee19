/*
 * An 8-byte block cipher whose constructor expands the key into keySchedule and keyBytes once and
 * takes the round count from that setup; transformBlock decrypts when mode is 3 or 4 and encrypts
 * for any other mode.
 */
package ObnoLin;

class RoundKeyCipher extends BlockCipherBase {

    private int[] keySchedule = new int[16];

    private byte[] keyBytes = new byte[16];

    private int roundCount = 16;

    RoundKeyCipher(
        byte[] key, byte[] iv, int inputSize,
        int outputSize) {
        super(iv, 8, 8, inputSize, outputSize);

        roundCount = RoundKeyEngine.setupKey(key, keySchedule, keyBytes);
        canEncrypt = true;

        canDecrypt = true;
    }

    @Override
    protected void transformBlock() throws Exception {
        if (mode == 4 || mode == 3)
            RoundKeyEngine.decryptBlock(block, keySchedule, keyBytes, roundCount);
        else
            RoundKeyEngine.encryptBlock(block, keySchedule, keyBytes, roundCount);
    }
}
