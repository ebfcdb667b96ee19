package core;

import java.util.List;

/**
 * A list of public objects over a backing list of their data delegates; the same list as
 * {@link WrapperList}.
 */
public abstract class DelegateList<W, D> extends WrapperList<W, D> {

    protected DelegateList(List<D> list, boolean readOnly) {
        super(list, readOnly);
    }
}
