package teltetix;

import ObnoLin.RSSChannelCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents RSSChannel objects over a list of RSSChannelCore, with WrapperList converting through
 * wrap and unwrap. Both addAll overloads insert copies of the caller's items. clone builds a new
 * list from cloned cores and keeps the read-only flag.
 */
public final class RSSChannelList extends WrapperList<RSSChannel, RSSChannelCore> implements Cloneable {

	/* Constructors */
	
	RSSChannelList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected RSSChannel wrap(RSSChannelCore value) {
		return new RSSChannel(value);
	}

	protected RSSChannelCore unwrap(RSSChannel value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends RSSChannel> c) {
		// Appends by inserting at the current size.
		return addAll(size(), c);
	}
	
	/**
	 * Inserts a clone of each item starting at index, or the item itself when it cannot be
	 * cloned. Returns true when c had elements.
	 */
	public boolean addAll(int index, Collection<? extends RSSChannel> c) {
		// A read-only list rejects the insert before c is read.
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends RSSChannel> iter = c.iterator();
			boolean result = iter.hasNext();
	
			// Positions advance one per item; for example, index 2 with three channels fills
			// positions 2, 3 and 4.
			int i = index;
			while (iter.hasNext()) {
				RSSChannel item = iter.next();
				try {
					RSSChannel copy = (RSSChannel) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					add(i++, item);
				}
			}
	
			return result;
		}
	}
	
	public int size() {
		return super.size();
	}
	
	/**
	 * Each element is unwrapped and its core cloned into a new Vector, so the new list does not
	 * hold this list's core objects.
	 */
	public Object clone() throws CloneNotSupportedException {
		List<RSSChannelCore> list = new Vector<RSSChannelCore>();
		for (int i = 0; i < size(); i++) {
			list.add((RSSChannelCore)unwrap(get(i)).clone());
		}
		return new RSSChannelList(list, readOnly);
	}

}
