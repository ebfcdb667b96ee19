package SelraRen;

import java.util.AbstractList;
import java.util.List;

/**
 * List base of the public item lists: it holds the engine's records and hands out public items.
 * wrap() wraps a stored record into its public item, unwrap() returns the record an item holds.
 *
 * @param <W> the public item type
 * @param <I> the engine record type
 */
public abstract class WrapperList<W, I> extends AbstractList<W>
{
	/** The stored records; the list reads and writes them in place. */
	protected List<I> list;

	/** True when the list is read-only: every change throws UnsupportedOperationException. */
	protected boolean readOnly;

	@SuppressWarnings("unchecked")
	protected WrapperList(List list, boolean readOnly)
	{
		this.list = list;
		this.readOnly = readOnly;
	}

	protected abstract W wrap(I item);

	protected abstract I unwrap(W item);

	private void checkWritable()
	{
		if(readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
	}

	@Override
	public W get(int index)
	{
		return wrap(list.get(index));
	}

	@Override
	public W set(int index, W item)
	{
		checkWritable();
		return wrap(list.set(index, unwrap(item)));
	}

	@Override
	public void add(int index, W item)
	{
		checkWritable();
		list.add(index, unwrap(item));
	}

	@Override
	public W remove(int index)
	{
		checkWritable();
		return wrap(list.remove(index));
	}

	@Override
	public int size()
	{
		return list.size();
	}
}
