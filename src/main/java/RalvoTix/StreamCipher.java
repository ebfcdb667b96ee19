package RalvoTix;

/**
 * The traditional PKWARE zip encryption: TorviRen's CipherKeystream under the name the deflate
 * writer calls. A plain byte is encrypted by XOR with nextKeyByte(), then fed to update().
 */
class StreamCipher extends TorviRen.CipherKeystream {
  StreamCipher(byte[] password) {
    super(password);
  }

  byte nextKeyByte() {
    return nextByte();
  }
}
