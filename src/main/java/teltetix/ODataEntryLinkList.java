package teltetix;

import ObnoLin.ODataEntryLinkCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of ODataEntryLink backed by a list of ODataEntryLinkCore. WrapperList uses wrap and unwrap
 * to move between the two. Both addAll overloads insert clones of the given items, and clone
 * copies each core into a fresh Vector while keeping the read-only flag.
 */
public final class ODataEntryLinkList extends WrapperList<ODataEntryLink, ODataEntryLinkCore> implements Cloneable {

	/* Constructors */
	
	ODataEntryLinkList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected ODataEntryLink wrap(ODataEntryLinkCore value) {
		return new ODataEntryLink(value);
	}

	protected ODataEntryLinkCore unwrap(ODataEntryLink value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends ODataEntryLink> c) {
		// Appends by inserting at the current size.
		return addAll(size(), c);
	}
	
	/**
	 * A read-only list throws. Otherwise positions run on from index: with index 0 and two items,
	 * they land at 0 and 1. The result only says whether c was non-empty.
	 */
	public boolean addAll(int index, Collection<? extends ODataEntryLink> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends ODataEntryLink> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				ODataEntryLink item = iter.next();
				try {
					ODataEntryLink copy = (ODataEntryLink) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// An item that cannot be cloned is stored as the caller's own instance.
					add(i++, item);
				}
			}
	
			return result;
		}
	}
	
	public int size() {
		return super.size();
	}
	
	public Object clone() throws CloneNotSupportedException {
		List<ODataEntryLinkCore> list = new Vector<ODataEntryLinkCore>();
		for (int i = 0; i < size(); i++) {
			list.add((ODataEntryLinkCore)unwrap(get(i)).clone());
		}
		return new ODataEntryLinkList(list, readOnly);
	}

}
