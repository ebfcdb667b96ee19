package RalvoTix;

import java.util.AbstractList;
import java.util.List;

/**
 * A public list over a core list: each item is wrapped by b(I) when read and unwrapped by a(W)
 * when stored, so changes write through to the backing list. When b is set the list is read-only.
 */
public abstract class m<W, I> extends AbstractList<W> {
  protected List<I> list;
  protected boolean b;

  protected m(List list, boolean readOnly) {
    this.list = list;
    this.b = readOnly;
  }

  protected abstract W b(I item);

  protected abstract I a(W item);

  private void checkWritable() {
    if (b) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
  }

  @Override
  public W get(int index) {
    return b(list.get(index));
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public W set(int index, W item) {
    checkWritable();
    I old = list.set(index, a(item));
    return old == null ? null : b(old);
  }

  @Override
  public void add(int index, W item) {
    checkWritable();
    list.add(index, a(item));
  }

  @Override
  public W remove(int index) {
    checkWritable();
    I old = list.remove(index);
    return old == null ? null : b(old);
  }
}
