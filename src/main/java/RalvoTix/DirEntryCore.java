package RalvoTix;

/**
 * One directory-listing entry: the raw line, the file name, whether it is a folder, its size
 * and its time as the server gave them.
 */
public class ad implements Cloneable {
  String entry = "";
  String fileName = "";
  boolean isDir;
  long fileSize;
  String fileTime = "";

  public ad() {
  }

  ad(String entry, String fileName, boolean isDir, long fileSize, String fileTime) {
    this.entry = entry;
    this.fileName = fileName;
    this.isDir = isDir;
    this.fileSize = fileSize;
    this.fileTime = fileTime;
  }

  /** The raw entry as listed. */
  public String a() {
    return entry;
  }

  /** The file name. */
  public String b() {
    return fileName;
  }

  /** Whether the entry is a folder. */
  public boolean c() {
    return isDir;
  }

  /** The size in bytes. */
  public long d() {
    return fileSize;
  }

  /** The modification time. */
  public String e() {
    return fileTime;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
