package RalvoTix;

import java.util.List;

/**
 * A public list over a core list; toItem and toCore convert between the public item and its core.
 * Changes write through to the backing list; readOnly refuses them.
 */
public abstract class ComponentList<W, I> extends m<W, I> {
  protected boolean readOnly;

  protected ComponentList(List list, boolean readOnly) {
    super(list, readOnly);
    this.readOnly = readOnly;
  }

  protected abstract W toItem(I item);

  protected abstract I toCore(W item);

  @Override
  protected final W b(I item) {
    return toItem(item);
  }

  @Override
  protected final I a(W item) {
    return toCore(item);
  }
}
