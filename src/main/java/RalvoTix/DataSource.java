package RalvoTix;

/**
 * Supplies encoded data.
 */
public interface DataSource {
  public byte[] getData();
}
