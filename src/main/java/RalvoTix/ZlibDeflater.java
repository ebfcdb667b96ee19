package RalvoTix;

/**
 * The zlib engine with a settable compression level (0 to 9, -1 for the default).
 */
class ZlibDeflater extends ZlibEngine {
  void setLevel(int level) {
    deflater.setLevel(level);
    // The JDK applies a new level on the next deflate call, which then takes no input; that call
    // is made here, so the writer's next call makes progress.
    deflater.deflate(new byte[0]);
  }
}
