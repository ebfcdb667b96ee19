package TorviRen;

import java.io.IOException;

/**
 * Output side of the zip codec. flush, putEntry and closeEntry may also throw ZipCodecException;
 * the typed writes declare no exceptions.
 */
interface ZipWriter {

  void flush() throws ZipCodecException, IOException;

  void writeInt(int value);

  void writeLong(long value);

  void putEntry(ZipEntry entry) throws IOException, ZipCodecException;

  void writeString(String value);

  void setEncrypted(boolean password) throws IOException;

  void closeEntry() throws ZipCodecException, IOException;

  void setCompressed(boolean compress);

  void close() throws IOException;

  void write(byte[] buffer, int offset, int length) throws IOException;
}
