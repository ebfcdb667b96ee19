package RalvoTix;

import java.util.List;

/**
 * A public list over a core list; toItem and toCore convert between the public item and its core.
 * Changes write through to the backing list; readOnly refuses them.
 */
public abstract class ComponentList<W, I> extends WrapperList<W, I> {
  protected ComponentList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  protected abstract W toItem(I item);

  protected abstract I toCore(W item);

  @Override
  protected final W wrap(I item) {
    return toItem(item);
  }

  @Override
  protected final I unwrap(W item) {
    return toCore(item);
  }
}
