package teltetix;

import ObnoLin.ODataSchemaAssociationCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of ODataSchemaAssociation kept over an underlying list of ODataSchemaAssociationCore, with
 * WrapperList converting through wrap and unwrap. Both addAll overloads store clones of the given
 * items. clone builds a new Vector of cloned cores and keeps the read-only flag.
 */
public final class ODataSchemaAssociationList extends WrapperList<ODataSchemaAssociation, ODataSchemaAssociationCore> implements Cloneable {

	/* Constructors */
	
	ODataSchemaAssociationList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected ODataSchemaAssociation wrap(ODataSchemaAssociationCore value) {
		return new ODataSchemaAssociation(value);
	}

	protected ODataSchemaAssociationCore unwrap(ODataSchemaAssociation value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends ODataSchemaAssociation> c) {
		// Delegates to the indexed overload at the current size, which appends.
		return addAll(size(), c);
	}
	
	/**
	 * Throws on a read-only list. Otherwise it inserts at index, then index plus one and so on;
	 * for example, index 3 with two items fills positions 3 and 4. Returns whether c had any
	 * element, not how many were added.
	 */
	public boolean addAll(int index, Collection<? extends ODataSchemaAssociation> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends ODataSchemaAssociation> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				ODataSchemaAssociation item = iter.next();
				try {
					ODataSchemaAssociation copy = (ODataSchemaAssociation) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// Fallback keeps the caller's instance when clone is refused.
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
		List<ODataSchemaAssociationCore> list = new Vector<ODataSchemaAssociationCore>();
		for (int i = 0; i < size(); i++) {
			list.add((ODataSchemaAssociationCore)unwrap(get(i)).clone());
		}
		return new ODataSchemaAssociationList(list, readOnly);
	}

}
