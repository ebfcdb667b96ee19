package RalvoTix;

/**
 * The open containers of a JSON parse, as small integers (2 an object, 3 an array).
 */
public class NestingStack {
  private int[] items = new int[16];
  private int size = 0;

  public void push(int type) {
    if (size == items.length)
      items = java.util.Arrays.copyOf(items, size * 2);
    items[size++] = type;
  }

  /** Removes and returns the top, or 0 when empty. */
  public int pop() {
    return size == 0 ? 0 : items[--size];
  }

  /** The top, or 0 when empty. */
  public int top() {
    return size == 0 ? 0 : items[size - 1];
  }

  public int depth() {
    return size;
  }

  public void clear() {
    size = 0;
  }
}
