package RalvoTix;

/**
 * One directory-listing entry: the raw line, the file name, whether it is a folder, its size
 * and its time as the server gave them.
 */
public class DirEntryCore implements Cloneable {
  String entry = "";
  String fileName = "";
  boolean isDir;
  long fileSize;
  String fileTime = "";

  public DirEntryCore() {
  }

  DirEntryCore(String entry, String fileName, boolean isDir, long fileSize, String fileTime) {
    this.entry = entry;
    this.fileName = fileName;
    this.isDir = isDir;
    this.fileSize = fileSize;
    this.fileTime = fileTime;
  }

  /** The raw entry as listed. */
  public String getEntry() {
    return entry;
  }

  /** The file name. */
  public String getFileName() {
    return fileName;
  }

  /** Whether the entry is a folder. */
  public boolean getIsDir() {
    return isDir;
  }

  /** The size in bytes. */
  public long getFileSize() {
    return fileSize;
  }

  /** The modification time. */
  public String getFileTime() {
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
