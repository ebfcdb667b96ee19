/*
 * Describes a cipher setup that accepts only 128-bit keys and reports 256-bit blocks. It builds a
 * KeccakEngine with rounds 1 and variant 1.
 */
package TorviRen;

public class Keccak128Factory extends CipherSpec {

  public Keccak128Factory() {
    keyParams = new KeyParams[] {
       new KeyParams(128,256,64)};
    blockParams = new KeyParams[] { 
       new KeyParams(128,128,0)};
    minKeyBits = 128;
    maxKeyBits = 128;
    blockBits = 256;
    rounds = 1;
    variant = 1;
  }
  
  @Override
  public BlockCipher createEngine(byte[] key, byte[] parameters)  throws CryptoException {
    return new KeccakEngine(key, parameters, rounds, variant);
  }

}
