package TorviRen;

import java.io.IOException;

/**
 * Output side of the zip codec. closeEntry, putEntry and finish may also throw ZipCodecException;
 * setLevel, setStartOffset and setArchiveComment declare no exceptions.
 */
interface ZipWriter {

  void closeEntry() throws ZipCodecException, IOException;

  void setLevel(int value);

  void setStartOffset(long value);

  void putEntry(ZipEntry entry) throws IOException, ZipCodecException;

  void setArchiveComment(String value);

  void setZip64(boolean zip64) throws IOException;

  void finish() throws ZipCodecException, IOException;

  void setCompressed(boolean compress);

  void close() throws IOException;

  void write(byte[] buffer, int offset, int length) throws IOException;
}
