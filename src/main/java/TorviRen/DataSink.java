package TorviRen;

/**
 * Receives output data buffers.
 */
public interface DataSink {
  /**
   * Receives length bytes of buffer, starting at offset.
   */
  void write(byte[] buffer, int offset, int length);
}
