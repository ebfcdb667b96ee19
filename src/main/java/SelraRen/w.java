package SelraRen;

import java.util.AbstractList;
import java.util.List;

/**
 * List base of the public item lists: it holds the engine's records and hands out public items.
 * a() wraps a stored record into its public item, b() returns the record an item holds.
 *
 * @param <W> the public item type
 * @param <I> the engine record type
 */
public abstract class w<W, I> extends AbstractList<W>
{
	/** The stored records; the list reads and writes them in place. */
	protected List<I> list;

	/** True when the list is read-only: every change throws UnsupportedOperationException. */
	protected boolean b;

	@SuppressWarnings("unchecked")
	protected w(List list, boolean readOnly)
	{
		this.list = list;
		this.b = readOnly;
	}

	protected abstract W a(I item);

	protected abstract I b(W item);

	private void checkWritable()
	{
		if(b)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
	}

	@Override
	public W get(int index)
	{
		return a(list.get(index));
	}

	@Override
	public W set(int index, W item)
	{
		checkWritable();
		return a(list.set(index, b(item)));
	}

	@Override
	public void add(int index, W item)
	{
		checkWritable();
		list.add(index, b(item));
	}

	@Override
	public W remove(int index)
	{
		checkWritable();
		return a(list.remove(index));
	}

	@Override
	public int size()
	{
		return list.size();
	}
}
