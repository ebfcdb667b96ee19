package core;

import java.util.List;

/**
 * The same list as {@link RalvoTix.WrapperList}: wrap and unwrap convert between the public item
 * and its core.
 */
public abstract class WrappedList<W, I> extends RalvoTix.WrapperList<W, I> {
  protected WrappedList(List list, boolean readOnly) {
    super(list, readOnly);
  }
}
