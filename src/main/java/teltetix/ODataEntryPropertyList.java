package teltetix;

import ObnoLin.ODataEntryPropertyCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents ODataEntryProperty objects over an underlying list of ODataEntryPropertyCore,
 * converting through wrap and unwrap in WrapperList. Items added through addAll are clones of the
 * caller's objects, and clone produces a new list whose cores are each cloned and whose read-only
 * flag matches.
 */
public final class ODataEntryPropertyList extends WrapperList<ODataEntryProperty, ODataEntryPropertyCore> implements Cloneable {

	/* Constructors */
	
	ODataEntryPropertyList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected ODataEntryProperty wrap(ODataEntryPropertyCore value) {
		return new ODataEntryProperty(value);
	}

	protected ODataEntryPropertyCore unwrap(ODataEntryProperty value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends ODataEntryProperty> c) {
		return addAll(size(), c);
	}
	
	/**
	 * Throws UnsupportedOperationException when readOnly is set. Otherwise each item goes in at
	 * the next position from index; for example, index 1 with three items fills positions 1, 2 and
	 * 3. Returns true when c had at least one element.
	 */
	public boolean addAll(int index, Collection<? extends ODataEntryProperty> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends ODataEntryProperty> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				ODataEntryProperty item = iter.next();
				try {
					ODataEntryProperty copy = (ODataEntryProperty) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// If cloning is not supported, the caller's own object is inserted.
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
		List<ODataEntryPropertyCore> list = new Vector<ODataEntryPropertyCore>();
		for (int i = 0; i < size(); i++) {
			list.add((ODataEntryPropertyCore)unwrap(get(i)).clone());
		}
		return new ODataEntryPropertyList(list, readOnly);
	}

}
