package RalvoTix;

import java.util.List;

/**
 * A public list over a core list; wrap and unwrap convert between the public item and its core.
 * Changes write through to the backing list; readOnly refuses them.
 */
public abstract class ElementList<W, I> extends m<W, I> {
  protected boolean readOnly;

  protected ElementList(List list, boolean readOnly) {
    super(list, readOnly);
    this.readOnly = readOnly;
  }

  protected abstract W wrap(I item);

  protected abstract I unwrap(W item);

  @Override
  protected final W b(I item) {
    return wrap(item);
  }

  @Override
  protected final I a(W item) {
    return unwrap(item);
  }
}
