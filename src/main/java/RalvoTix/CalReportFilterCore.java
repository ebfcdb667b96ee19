package RalvoTix;

/**
 * The core record behind elvovo.CalReportFilter: the public item holds one and copies it with clone().
 */
public class CalReportFilterCore implements Cloneable {
  public CalReportFilterCore() {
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
