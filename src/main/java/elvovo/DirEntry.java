package elvovo;

import RalvoTix.ad;

public class DirEntry implements Cloneable {

  private ad record = null;

  /**
   * The public constructor makes a new core record, while the package-private one wraps an
   * existing record.
   */
  public DirEntry() {
    record = new ad();
  }

  DirEntry(ad record) {
    this.record = record;
  }

  ad getRecord() {
    return record;
  }

  public String getEntry() {
    return record.a();
  }

  public String getFileName() {
    return record.b();
  }

  public long getFileSize() {
    return record.d();
  }

  public String getFileTime() {
    return record.e();
  }

  public boolean getIsDir() {
    return record.c();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the record and wraps the result in a new DirEntry.
    return new DirEntry((ad) record.clone());
  }
}
