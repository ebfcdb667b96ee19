package TorviRen;

/**
 *
This set of Initial Hash Value constants, H0 ... H7, is used by the SHA-384 algorithm. They are the first 64 bits of the fractional parts of the square roots of the 9th through the 16th prime numbers.

 */
public class SHA384 extends SHA512Base {

/**
 * Default constructor.
 */
public SHA384(){
  // outputBits must be set before initState. Any exception from it is discarded here.
  try {
    outputBits = 384;
    initState();
  } catch (Exception ex) { }
}

@Override
public Object clone() throws CloneNotSupportedException {
  SHA384 ret = new SHA384();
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
  // These are the standard SHA-384 initial hash words. Changing any one changes every digest.
  state[0] = 0xcbbb9d5dc1059ed8L;
  state[1] = 0x629a292a367cd507L;
  state[2] = 0x9159015a3070dd17L;
  state[3] = 0x152fecd8f70e5939L;
  state[4] = 0x67332667ffc00b31L;
  state[5] = 0x8eb44a8768581511L;
  state[6] = 0xdb0c2e0d64f98fa7L;
  state[7] = 0x47b5481dbefa4fa4L;
}

}
