package RalvoTix;

/**
 * The open containers of a JSON parse, as small integers (2 an object, 3 an array). As the
 * parser uses them: pop() reads the innermost container (a ',' reopens it) and top() takes it
 * off (a closing bracket ends it).
 */
public class NestingStack {
  private int[] items = new int[16];
  private int size = 0;

  public void push(int type) {
    if (size == items.length)
      items = java.util.Arrays.copyOf(items, size * 2);
    items[size++] = type;
  }

  /** The innermost container, left in place; 0 when empty. */
  public int pop() {
    return size == 0 ? 0 : items[size - 1];
  }

  /** Removes and returns the innermost container; 0 when empty. */
  public int top() {
    return size == 0 ? 0 : items[--size];
  }

  public int depth() {
    return size;
  }

  public void clear() {
    size = 0;
  }
}
