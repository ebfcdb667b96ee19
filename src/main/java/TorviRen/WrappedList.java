package TorviRen;

import java.util.AbstractList;
import java.util.List;

/**
 * A list of public items written through to a backing list of the records they wrap. wrap turns
 * a record into its public item and unwrap gives back the record of an item. A read-only list
 * refuses every change.
 *
 * @param <W> the public item type
 * @param <I> the record type held in the backing list
 */
public abstract class WrappedList<W, I> extends AbstractList<W> {
	protected final List<I> list;
	protected final boolean readOnly;

	protected WrappedList(List<I> list, boolean readOnly) {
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

	/**
	 * Each call wraps the stored record anew; a null record gives null.
	 */
	@Override
	public W get(int index) {
		I item = list.get(index);
		return item == null ? null : wrap(item);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public W set(int index, W element) {
		checkWritable();
		W old = get(index);
		list.set(index, element == null ? null : unwrap(element));
		return old;
	}

	@Override
	public void add(int index, W element) {
		checkWritable();
		list.add(index, element == null ? null : unwrap(element));
	}

	@Override
	public W remove(int index) {
		checkWritable();
		W old = get(index);
		list.remove(index);
		return old;
	}
}
