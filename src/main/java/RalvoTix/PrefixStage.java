package RalvoTix;

import java.math.BigInteger;

/**
 * The version INTEGER that opens a structure: mode is its value, read by decode and written by
 * encode.
 */
class PrefixStage extends DecodeStage {
  int mode = 0;

  PrefixStage() {
    chunkSize = 2;
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    // encoded holds the whole element, read by ComponentBase.decode
    mode = new BigInteger(new DerCodec(encoded).readBytes()).intValue();
    return endDecode(data, offset);
  }

  @Override
  public void encode(Packer packer) throws StatusException {
    DerCodec element = new DerCodec();
    element.write(BigInteger.valueOf(mode).toByteArray());
    element.writeTag(2);
    packer.write(element.toBytes());
  }
}
