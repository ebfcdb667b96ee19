package WelveDor;

import core.WrapperList;

import java.util.List;

/**
 * A list of public objects over a backing list of the engine's records (handles); the same list as
 * {@link WrapperList}.
 */
public abstract class HandleList<W, H> extends WrapperList<W, H> {

    protected HandleList(List<H> list, boolean readOnly) {
        super(list, readOnly);
    }
}
