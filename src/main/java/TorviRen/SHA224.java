package TorviRen;

/**
 *
SHA-224 is the same algorithm as SHA-256 with different initial hash value constants
and the hash value is truncated to 224-bits.

This set of Initializing constants, H0 ... H7, are used by the algorithm. They represent
the first 32 bits of the fractional parts of the square root of the 9th through 16th prime numbers.

 */
public class SHA224 extends SHA256Base {

/**
 * Default constructor.
 */
public SHA224(){
  try {
    // outputBits must be set before initState. Any exception from it is discarded here.
    outputBits = 224;
    initState();
  } catch (Exception ex) { }
}

@Override
public Object clone() throws CloneNotSupportedException {
  SHA224 ret = new SHA224();
  copyTo(ret);
  return ret;
}

/**
 * Reset algorithm parameters and state.
 * The initial state of the algorithm must be reset before an algorithm
 * can be used.
 * @throws CryptoException if this transform cannot be reset.
 */
@Override
public void initState() throws CryptoException {
  super.initState();
  // Each word is the low 32 bits of the matching SHA-384 initial word. For example,
  // 0xcbbb9d5dc1059ed8 gives 0xc1059ed8.
  state[0] = 0xc1059ed8;
  state[1] = 0x367cd507;
  state[2] = 0x3070dd17;
  state[3] = 0xf70e5939;
  state[4] = 0xffc00b31;
  state[5] = 0x68581511;
  state[6] = 0x64f98fa7;
  state[7] = 0xbefa4fa4;
}

}
