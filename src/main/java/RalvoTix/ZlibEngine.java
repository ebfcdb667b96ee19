package RalvoTix;

import java.util.zip.Deflater;

/**
 * A zlib compressor on java.util.zip.Deflater. Input is given with setInput and taken out with
 * deflateInto until needsInput; finishInput ends the stream (then deflate until finished), and
 * finishFlush sync-flushes what is pending (then deflate until flushed).
 */
class ZlibEngine {
  protected final Deflater deflater = new Deflater();
  private boolean flushing = false;
  private boolean flushed = false;

  void setInput(byte[] data, int offset, int length) {
    deflater.setInput(data, offset, length);
  }

  boolean needsInput() {
    return deflater.needsInput();
  }

  void finishInput() {
    deflater.finish();
  }

  boolean finished() {
    return deflater.finished();
  }

  /**
   * Compressed bytes into out; returns how many.
   */
  int deflateInto(byte[] out, int offset, int length) {
    if (!flushing)
      return deflater.deflate(out, offset, length, Deflater.NO_FLUSH);
    int count = deflater.deflate(out, offset, length, Deflater.SYNC_FLUSH);
    // The flush is complete once the deflater leaves room in the output.
    if (count < length) {
      flushed = true;
      flushing = false;
    }
    return count;
  }

  void finishFlush() {
    flushing = true;
    flushed = false;
  }

  boolean flushed() {
    return flushed;
  }

  /**
   * What the deflater still holds after a flush; returns how many bytes.
   */
  int drain(byte[] out, int offset, int length) {
    return deflater.deflate(out, offset, length, Deflater.SYNC_FLUSH);
  }
}
