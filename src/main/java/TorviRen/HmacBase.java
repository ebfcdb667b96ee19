package TorviRen;

/**
 * HMAC base class used by other HMAC-based crypto functions.
 */
abstract class HmacBase extends KeyedBase {
  private int blockSize = 64;
  private String algorithm;
  private byte[] innerPad;
  private byte[] outerPad;
  private boolean started = false;
  private CipherType innerHash = null;
  private CipherType outerHash = null;
  private byte[] buffer = null;
  private int bufferLength = 0;

  /**
   * Order matters: setAlgorithm sizes the pads, and initialize creates the hashes that setKey uses
   * to shrink long keys. Only after both can setKey run.
   */
  protected HmacBase(String algorithm, byte[] key) throws CryptoException {
    setAlgorithm(algorithm);
    initialize(algorithm);
    setKey(key);
  }

  /**
   * Sets the hash algorithm.
   * @param algorithm A string containing the algorithm name.
   * @exception CryptoException If the algorithm is not supported by this component.
   */
  public void setAlgorithm(String algorithm) throws CryptoException {
    if (ByteArrays.namesEqual(algorithm, "SHA1")) {
      blockSize = 64;
    } else if (ByteArrays.namesEqual(algorithm, "SHA224")) {
      blockSize = 64;
    } else if (ByteArrays.namesEqual(algorithm, "SHA256")) {
      blockSize = 64;
    } else if (ByteArrays.namesEqual(algorithm, "SHA384")) {
      blockSize = 128;
    } else if (ByteArrays.namesEqual(algorithm, "SHA512")) {
      blockSize = 128;
    } else if (ByteArrays.namesEqual(algorithm, "MD5")) {
      blockSize = 64;
    } else if (ByteArrays.namesEqual(algorithm, "RIPEMD160")) {
      blockSize = 64;
    } else {
      throw new CryptoException("Keyed hash algorithm " + algorithm + " is not supported.");
    }

    // The pads are reallocated empty, so changing the algorithm requires setting the key again.
    innerPad = new byte[blockSize];
    outerPad = new byte[blockSize];
  }

  /**
   * Initializes the crypto object for use.
   * @param algorithm A string containing the base hash algorithm name.
   * @exception CryptoException If the algorithm is not supported by this component.
   */
  public void initialize(String algorithm) throws CryptoException {
    this.algorithm = algorithm;
    innerHash = createHash(this.algorithm);
    outerHash = createHash(this.algorithm);
    started = false;
    // hashSize is in bits; SHA1's 160 gives a 20-byte digest.
    digestBits = CryptoRegistry.hashSize(outerHash);
    digest = new byte[digestBits / 8];
  }

  /**
   * Returns a new hash object for this algorithm.
   * @param algorithm The algorithm to use to create the hash object.
   * @return A new hash object of the specified type.
   * @exception CryptoException If the algorithm is not supported by this component.
   */
  protected CipherType createHash(String algorithm) throws CryptoException {
    return CryptoRegistry.createHash(algorithm);
  }

  /**
   * Sets the key to be used for hashing.
   * To set the algorithm, use the setAlgorithm method.
   * @param data The key bytes.
   * @exception CryptoException If the object has already been fed data.
   */
  @Override
  public void setKey(byte[] data) throws CryptoException {
    if (started) {
      throw new CryptoException("Cannot set key once hashing has begun.");
    }

    // A null key is treated as empty. A key longer than the block is replaced by its hash, so a
    // 100-byte key under SHA1 becomes 20 bytes.
    if (data == null) {
      key = new byte[0];
    } else if (data.length > blockSize) {
      key = innerHash.computeHash(data);
    } else {
      key = data.clone();
    }

    // Zeroing first leaves the bytes past the key as zero before the XOR, so short keys are
    // right-padded with zeros.
    for (int i = 0; i < blockSize; i++) {
      outerPad[i] = innerPad[i] = 0;
    }

    System.arraycopy(key, 0, innerPad, 0, key.length);
    System.arraycopy(key, 0, outerPad, 0, key.length);

    for (int i = 0; i < blockSize; i++) {
      innerPad[i] ^= 0x36;
      outerPad[i] ^= 0x5C;
    }
  }

  /**
   * Initializes the crypto object for new input.
   * @exception CryptoException On cryptographic error.
   */
  @Override
  public void reset() throws CryptoException {
    started = false;
    bufferLength = 0;
    innerHash.reset();
    outerHash.reset();
  }

  /**
   * Adds bytes to the stream's internal buffer and hashes every full buffer.
   * @param inBuffer The buffer of data to add to the stream.
   * @param inOffset The offset into the array.
   * @param count The number of bytes to add to the array.
   * @exception CryptoException On cryptographic error.
   */
  @Override
  protected void write(byte[] inBuffer, int inOffset, int count)
   throws CryptoException {
    // The inner pad is hashed lazily on the first write. From then on, started blocks setKey until
    // reset; hashFinal does not clear it.
    if (!started) {
      // Process the inner hashing with the block-sized inner pad of the key as the initial input.
      innerHash.reset();
      innerHash.transformBlock(innerPad, 0, blockSize, innerPad, 0);
      buffer = new byte[blockSize];
      started = true;
    }

    int processed = 0;
    // Input is cut into block-sized pieces. A partial piece stays buffered for hashFinal.
    while (processed < count) {
      int didCopy = Math.min(buffer.length - bufferLength, count - processed);
      System.arraycopy(inBuffer, inOffset + processed, buffer, bufferLength, didCopy);
      bufferLength += didCopy;
      processed += didCopy;
      if (bufferLength == buffer.length) {
        // Our buffer is full. This cannot possibly be the last block.
        innerHash.transformBlock(buffer, 0, buffer.length, buffer, 0);
        bufferLength = 0;
      }
    }
  }

  /**
   * Pads and transforms remaining bytes in the buffer, recovering and storing the current
   * digest value.
   * @return A byte array containing the calculated digest.
   * @exception CryptoException On cryptographic error.
   */
  @Override
  protected byte[] hashFinal() throws CryptoException {
    // Pad and hash the message.
    innerHash.transformFinalBlock(buffer, 0, bufferLength);
    bufferLength = 0;
    
    // Save the result of inner hash.
    byte[] innerDigest = CryptoRegistry.digestBytes(innerHash);

    // Process the outer hashing with the block-sized outer pad of the key as the initial input.
    outerHash.reset();
    outerHash.transformBlock(outerPad, 0, blockSize, outerPad, 0);
    
    // Hash the results of inner hash.
    outerHash.transformFinalBlock(innerDigest, 0, innerDigest.length);
    
    // Get and save the final result.    
    System.arraycopy(CryptoRegistry.digestBytes(outerHash), 0, digest, 0, digestBits / 8);
    // The returned array is the shared digest field, which the next hashFinal overwrites.
    return digest;
  }  
  
  
}
