package RalvoTix;

/**
 * Walks a sequence: hasNext moves to the next item, current returns it.
 */
public interface Cursor {
  public boolean hasNext();

  public Object current();
}
