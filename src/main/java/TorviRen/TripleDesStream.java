/*
 * Builds three DesKeySchedule tables from 8-byte slices of the key at offsets 0, 8 and 16. Each
 * 8-byte block is then passed with all three tables to WordPacker.transformBlock.
 */
package TorviRen;

/**
 * Implements a low-level triple DES algorithm core.
 */
class TripleDesStream extends CipherStreamBase {
  private int[] schedule1;
  private int[] schedule2;
  private int[] schedule3;

  TripleDesStream(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
    super(iv, 8, 8, cipherMode, paddingMode);
    schedule1 = new int[32];
    schedule2 = new int[32];
    schedule3 = new int[32];

    DesKeySchedule.build(key, 0, schedule1);
    DesKeySchedule.build(key, 8, schedule2);
    // Only a key of exactly 24 bytes reads a third slice; any other length shares schedule1 for
    // the third table.
    if (key.length == 24) {
      schedule3 = new int[32];
      DesKeySchedule.build(key, 16, schedule3);
    } else {
      // Two-key variant: the third schedule reuses the first key.
      schedule3 = schedule1;
    }

    keyed = true;
    started = true;
  }

  @Override
  protected void processBlock() throws Exception {
    WordPacker.transformBlock(block, schedule1, schedule2, schedule3);
  }
}
