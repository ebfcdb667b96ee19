/*
 * A cipher stream that keys BlowfishCore once in its constructor, filling 18 subkeys and four
 * 256-entry tables. It then hands each 8-byte block to BlowfishCore.transformBlock through the
 * CipherStreamBase machinery.
 */
package TorviRen;

class BlowfishStream extends CipherStreamBase {
  private int[] subKeys = new int[18];
  private int[] sBox1 = new int[256];
  private int[] sBox2 = new int[256];
  private int[] sBox3 = new int[256];
  private int[] sBox4 = new int[256];

  BlowfishStream(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
    super(iv, 8, 8, cipherMode, paddingMode);
    BlowfishCore.expandKey(key, subKeys, sBox1, sBox2, sBox3, sBox4);
    keyed = true;
    started = true;
  }

  @Override
  protected void processBlock() throws Exception {
    BlowfishCore.transformBlock(block, subKeys, sBox1, sBox2, sBox3, sBox4);
  }

}
