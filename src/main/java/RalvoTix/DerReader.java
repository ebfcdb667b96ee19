package RalvoTix;

/**
 * Reads DER data element by element in document order: a constructed element (a SEQUENCE, a SET,
 * a context tag) is passed by stepping into its content, a primitive one by stepping over it.
 */
class DerReader extends DerCodec {
  DerReader(byte[] data) {
    super(data);
  }

  /** Passes the next element: steps into it when constructed, over it otherwise. */
  void skipElement() {
    if ((tag() & 0x20) != 0)
      enter();
    else
      skip();
  }

  /** The content bytes of the next element, an INTEGER (big-endian, two's complement). */
  byte[] readInteger() {
    if (tag() != 2)
      throw new StatusException(10302, "INTEGER expected.");
    return readBytes();
  }
}
