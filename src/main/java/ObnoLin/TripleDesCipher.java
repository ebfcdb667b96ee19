/*
 * A triple-DES block cipher over 8-byte blocks. The constructor expands schedules from the 8-byte
 * key slices at offsets 0, 8 and 16, and a key of any length other than 24 bytes takes its third
 * schedule from the first. transformBlock passes each block and the three schedules to
 * TripleDes.processBlock.
 */
package ObnoLin;

class TripleDesCipher extends BlockCipher {

    private int[] roundKeys1 = new int[0x20];
    private int[] roundKeys2 = new int[0x20];
    private int[] roundKeys3 = new int[0x20];

    TripleDesCipher(
        byte[] keys, byte[] iv, int inputSize,
        int outputSize) {
        super(iv, 8, 8, inputSize, outputSize);

        // A 16-byte key reuses the first key schedule as the third one
        DesKeySchedule.expand(keys, 0, roundKeys1);
        DesKeySchedule.expand(keys, 8, roundKeys2);
        if (keys.length == 24) {
            roundKeys3 = new int[0x20];
            DesKeySchedule.expand(keys, 16, roundKeys3);
        } else {
            roundKeys3 = roundKeys1;
        }

        canEncrypt = true;

        canDecrypt = true;
    }

    @Override
    protected void transformBlock() throws Exception {
        TripleDes.processBlock(block, roundKeys1, roundKeys2, roundKeys3);
    }
}
