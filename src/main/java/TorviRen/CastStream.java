/*
 * Keys CastCore once at construction and leaves chaining and padding to CipherStreamBase, with
 * 8-byte blocks and an 8-byte feedback register.
 */
package TorviRen;

/**
 * CAST-128 (RFC 2144) on 8-byte blocks, keys of 40 to 128 bits.
 */
class CastStream extends CipherStreamBase {
  private final int[] masking = new int[16];
  private final int[] rotation = new int[16];
  private final int rounds;

  CastStream(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
    super(iv, 8, 8, cipherMode, paddingMode);
    // Every later transformBlock call receives the round count that expandKey returns.
    rounds = CastCore.expandKey(key, masking, rotation);
    keyed = true;
    started = true;
  }

  @Override
  protected void processBlock() throws Exception {
    CastCore.transformBlock(block, masking, rotation, rounds);
  }
}
