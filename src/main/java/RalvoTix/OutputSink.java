package RalvoTix;

import java.io.IOException;

/**
 * Where a writer puts its output (TorviRen's DataSink), closed when the writer is done.
 */
interface OutputSink extends TorviRen.DataSink {
  void close() throws IOException;
}
