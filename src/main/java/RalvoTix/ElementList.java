package RalvoTix;

import java.util.List;

/**
 * The same list as {@link WrapperList}: wrap and unwrap convert between the public item and its
 * core.
 */
public abstract class ElementList<W, I> extends WrapperList<W, I> {
  protected ElementList(List list, boolean readOnly) {
    super(list, readOnly);
  }
}
