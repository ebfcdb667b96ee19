package RalvoTix;

/**
 * One DER element of a structure (a ComponentBase) under the names the decoders use: chunkSize is
 * the element's tag (-1 takes whatever element comes next), complete tells that decode found it,
 * decodeTail ends a structure's content. encode writes the element as read.
 */
class DecodeStage extends ComponentBase {
  int chunkSize = -1;
  boolean complete = false;

  @Override
  protected int decode(byte[] data, int offset) {
    tag = chunkSize;
    int position = super.decode(data, offset);
    complete = present;
    return position;
  }

  protected int decodeTail(byte[] data, int offset) {
    return decodeRest(data, offset);
  }

  public void encode(Packer packer) throws StatusException {
    encode((DerCodec) packer);
  }
}
