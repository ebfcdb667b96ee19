package RalvoTix;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Local file helpers.
 */
class FileHelper {
  /**
   * Opens path for writing from offset: the file is created when missing and cut at offset, so
   * a transfer resumed at offset replaces what followed.
   */
  static RandomAccessFile openWrite(String path, long offset) throws IOException {
    RandomAccessFile file = new RandomAccessFile(path, "rw");
    try {
      file.setLength(offset);
      file.seek(offset);
    } catch (IOException e) {
      file.close();
      throw e;
    }
    return file;
  }
}
