/*
 * A public directory-entry wrapper whose getters each read straight from one core object. Package
 * code can build it around an existing core, and clone wraps the core's clone.
 */
package elvovo;

import RalvoTix.DirEntryCore;

public class DirEntry implements Cloneable {

  private DirEntryCore record = null;

  public DirEntry() {
    record = new DirEntryCore();
  }

  DirEntry(DirEntryCore record) {
    this.record = record;
  }

  DirEntryCore getRecord() {
    return record;
  }

  public String getEntry() {
    return record.getEntry();
  }

  public String getFileName() {
    return record.getFileName();
  }

  /**
   * The size is a long, so it can hold values beyond the int range.
   */
  public long getFileSize() {
    return record.getFileSize();
  }

  public String getFileTime() {
    return record.getFileTime();
  }

  /**
   * Tells directories apart from files; the answer comes from the core.
   */
  public boolean getIsDir() {
    return record.getIsDir();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new DirEntry((DirEntryCore) record.clone());
  }
}
