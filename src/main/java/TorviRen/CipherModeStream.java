/*
 * Works like the 8-byte streams but with 16 as both sizes. TwofishCore expands the key once into a
 * 40-word schedule and a 1024-entry table, then transforms each block.
 */
package TorviRen;

class CipherModeStream extends CipherStreamBase {
  private int[] keySchedule = new int[40];
  private int[] tables = new int[1024];

  CipherModeStream(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
    super(iv, 16, 16, cipherMode, paddingMode);
    TwofishCore.expandKey(key, keySchedule, tables);
    keyed = true;
    started = true;
  }

  @Override
  protected void processBlock() throws Exception {
    TwofishCore.transformBlock(block, keySchedule, tables);
  }

}
