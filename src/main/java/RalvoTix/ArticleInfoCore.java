package RalvoTix;

/**
 * The core record behind elvovo.ArticleInfo: the public item holds one and copies it with clone().
 */
public class ArticleInfoCore implements Cloneable {
  public ArticleInfoCore() {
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
