package TorviRen;

import java.util.List;

/**
 * WrappedList under the converter names a (record to item) and b (item to record); the field b is
 * the read-only flag.
 */
public abstract class o<W, I> extends WrappedList<W, I> {
	protected final boolean b;

	protected o(List<I> list, boolean readOnly) {
		super(list, readOnly);
		this.b = readOnly;
	}

	protected abstract W a(I item);

	protected abstract I b(W item);

	@Override
	protected final W wrap(I item) {
		return a(item);
	}

	@Override
	protected final I unwrap(W item) {
		return b(item);
	}
}
