package RalvoTix;

/**
 * A DER writer (DerCodec) under the names the decode stages use: setBlockSize wraps everything
 * written so far in one element with the tag given.
 */
class Packer extends DerCodec {
  void setBlockSize(int tag) {
    writeTag(tag);
  }
}
