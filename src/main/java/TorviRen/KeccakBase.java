/*
 * Computes a Keccak sponge hash over a 5×5 grid of 64-bit lanes. absorb buffers input and passes
 * whole blocks to processBlocks, which XORs each block into the state and runs the 24-round
 * permutation. squeeze pads the rest and reads output from the leading lanes. rateBits is used as
 * a byte count: 72 means nine lanes, as in Keccak-512.
 */
package TorviRen;

public class KeccakBase extends CipherType implements Cloneable {

  protected long[][] state = null;

  protected byte[] buffer = null;

  protected int bufferPos = 0;

  protected int rateBits;

  protected int paddingMode;

  /**
   * One iota constant per round, indexed by round number 0 to 23.
   */
  public static final long[] roundConstants = {
      0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL,
      0x8000000080008000L, 0x000000000000808bL, 0x0000000080000001L,
      0x8000000080008081L, 0x8000000000008009L, 0x000000000000008aL,
      0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
      0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L,
      0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L,
      0x000000000000800aL, 0x800000008000000aL, 0x8000000080008081L,
      0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L};

  /**
   * The rho rotation amount for lane [x][y].
   */
  public static final long[][] rotationOffsets = {
      {0, 36, 3, 41, 18},
      {1, 44, 10, 45, 2},
      {62, 6, 43, 15, 61},
      {28, 55, 25, 21, 56},
      {27, 20, 39, 8, 14}};

  public KeccakBase() {
    outputBits = 512;
    rateBits = 72;
    // 1 selects the 0x01 domain byte in pad, and 2 selects 0x06.
    paddingMode = 1;
    try {
      init();
    } catch (Exception ex) { }
  }

  protected void copyTo(KeccakBase o) {
    for (int x = 0; x < 5; x++)
      for (int y = 0; y < 5; y++)
        o.state[x][y] = state[x][y];
    System.arraycopy(buffer, 0, o.buffer, 0, buffer.length);
    o.bufferPos = bufferPos;
    o.rateBits = rateBits;
    o.outputBits = outputBits;
    o.paddingMode = paddingMode;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // copyTo copies the state and buffer element by element, so the clone shares no arrays with
    // this object.
    KeccakBase ret = new KeccakBase();
    copyTo(ret);
    return ret;
  }

  @Override
  protected byte[] squeeze() {
    byte[] temp = pad(buffer, bufferPos);
    processBlocks(temp, rateBits);
    output = new byte[outputBits / 8];
    int outOff = 0;
    for (int y = 0; y < 5; y++)
      for (int x = 0; x < 5; x++)
        if (((y * 5) + x) < (rateBits / 8)) {
          long lane = state[x][y];
          
          for (int i = 0; i < 8 && outOff < outputBits / 8; i++, outOff++) {
            output[outOff] = (byte) lane;
            lane >>= 8;
          }
        }
    return output;
  }

  @Override
  protected void absorb(byte[] in, int offIn, int len) {
    if (in == null)
      throw new DataException("data");
    // With the 72-byte block, bufferPos 50 and len 100 take 22 bytes to finish the buffer and
    // process the next 72 directly. The last 6 bytes are kept, leaving bufferPos 6.
    if (len < (rateBits - bufferPos)) {
      System.arraycopy(in, offIn, buffer, bufferPos, len);
      bufferPos += len;
    } else {
      int done = 0;
      
      if (bufferPos > 0) {
        done = rateBits - bufferPos;
        System.arraycopy(in, offIn, buffer, bufferPos, done);
        processBlocks(buffer, rateBits);
      }
      byte[] temp; // alignment buffer
      // if remaining non-buffered input (inLen - done) is more than
      // blockSize
      if ((len - done) >= rateBits) {
        // copy len aligned to rateBits from in to temp
        temp = new byte[(len - done) - ((len - done) % rateBits)];
        System.arraycopy(in, offIn + done, temp, 0, temp.length);
        processBlocks(temp, temp.length);
      }
      bufferPos = (len - done) % rateBits;
      if (bufferPos > 0)
        System.arraycopy(in, offIn + len - bufferPos, buffer, 0, bufferPos);
    }
  }
  
  @Override
  public void init() throws CryptoException {
    bufferPos = 0;
    // create the state
    state = new long[5][];
    for (int i=0; i<state.length; ++i)
    	state[i] = new long[5];
    buffer = new byte[144];
  }

  private byte[] pad(byte[] message, int msgLen) {
    // The length rounds up to the next block and always adds at least one byte. msgLen 10 gives 72
    // bytes with 0x01 at index 10 and 0x80 at 71; msgLen 72 gives 144.
    byte[] p = new byte[((msgLen + rateBits) - (msgLen % rateBits))];
    System.arraycopy(message, 0, p, 0, msgLen);
    // True only when one byte is left before the block ends, so the start and end bits share one byte.
    if (msgLen % rateBits > (rateBits - 2))
      p[msgLen] = (byte) (paddingMode == 2 ? 0x86 : 0x81);
    else {
      if (paddingMode == 2)
        p[msgLen] = 0x06;
      else
        p[msgLen] = 0x01;
      p[p.length - 1] = (byte) 0x80;
    }
    return p;
  }

  private void processBlocks(byte[] input, int inputLen) {
    if ((inputLen % rateBits) != 0)
      throw new ZipCodecException(
          "The message size must be an integral multiple of the block size.");
    int lanes = rateBits / 8;

    for (int offset = 0; offset < (inputLen / rateBits); offset++) {
      // xor Ci into Sci for every 64-bit lane available for ri
      for (int y = 0; y < 5; y++)
        for (int x = 0; x < 5; x++)
          if (( (y * 5) + x) < lanes)
            state[x][y] ^= readLong(input, (((offset * lanes) + x + (y * 5)) * 8));
      keccakF(state);
    }
  }

  private static long readLong(byte[] array, int off) {
    return ((array[off + 7] & 0xffL) << 56) | ((array[off + 6] & 0xffL) << 48)
        | ((array[off + 5] & 0xffL) << 40) | ((array[off + 4] & 0xffL) << 32)
        | ((array[off + 3] & 0xffL) << 24) | ((array[off + 2] & 0xffL) << 16)
        | ((array[off + 1] & 0xffL) << 8) | array[off] & 0xffL;
  }

  private static void keccakF(long[][] state) {
    for (int round = 0; round < 24; round++)
      keccakRound(state, roundConstants[round]);
  }

  private static void keccakRound(long[][] state, long roundConstant) {
    long[] c = new long[5];
    long[] d = new long[5];
    long[][] b = new long[5][];
    for (int i=0; i<b.length; ++i)
    	b[i] = new long[5];
    for (int x = 0; x < 5; x++)
      c[x] = state[x][0] ^ state[x][1] ^ state[x][2] ^ state[x][3] ^ state[x][4];
    for (int x = 0; x < 5; x++)
      d[x] = c[(x + 4) % 5] ^ ((c[(x + 1) % 5] << 1) | (c[(x + 1)
          % 5] >>> 63));
    for (int x = 0; x < 5; x++)
      for (int y = 0; y < 5; y++)
        state[x][y] ^= d[x];

    for (int x = 0; x < 5; x++)
      for (int y = 0; y < 5; y++)
        b[y][mod(x * 2 + y * 3, 5)] = (state[x][y] << (int) rotationOffsets[x][y])
            | (state[x][y] >>> (64 - (int) rotationOffsets[x][y]));

    for (int x = 0; x < 5; x++)
      for (int y = 0; y < 5; y++)
        state[x][y] = b[x][y]
            ^ ((~b[mod(x + 1, 5)][y]) & b[mod(x + 2, 5)][y]);

    // Iota: the round constant is XORed into lane [0][0].
    state[0][0] ^= roundConstant;

  }

  private static int mod(int n, int mod) {
    if (mod < 0)
      return mod(-n, -mod);
    // The result lies in 0..mod-1 for a positive mod, for example mod(-1, 5) = 4.
    int ret = n % mod;
    if (ret < 0)
      ret += mod;
    return ret;
  }
  
}
