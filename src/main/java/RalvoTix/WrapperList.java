package RalvoTix;

import java.util.AbstractList;
import java.util.List;

/**
 * A public list over a core list; wrap and unwrap convert between the public item and its core.
 * Changes write through to the backing list; readOnly refuses them.
 */
public abstract class WrapperList<W, I> extends AbstractList<W> {
  protected List<I> list;
  protected boolean readOnly;

  protected WrapperList(List list, boolean readOnly) {
    this.list = list;
    this.readOnly = readOnly;
  }

  protected abstract W wrap(I item);

  protected abstract I unwrap(W item);

  private void checkWritable() {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
  }

  @Override
  public W get(int index) {
    return wrap(list.get(index));
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public W set(int index, W item) {
    checkWritable();
    I old = list.set(index, unwrap(item));
    return old == null ? null : wrap(old);
  }

  @Override
  public void add(int index, W item) {
    checkWritable();
    list.add(index, unwrap(item));
  }

  @Override
  public W remove(int index) {
    checkWritable();
    I old = list.remove(index);
    return old == null ? null : wrap(old);
  }
}
