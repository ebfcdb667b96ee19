package teltetix;

import ObnoLin.ODataSchemaEntityCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Exposes ODataSchemaEntity items over a list of ODataSchemaEntityCore, converting through wrap
 * and unwrap in WrapperList. addAll inserts clones rather than the caller's objects. clone creates
 * a new list in which every core is cloned and the read-only flag is preserved.
 */
public final class ODataSchemaEntityList extends WrapperList<ODataSchemaEntity, ODataSchemaEntityCore> implements Cloneable {

	/* Constructors */
	
	ODataSchemaEntityList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected ODataSchemaEntity wrap(ODataSchemaEntityCore value) {
		return new ODataSchemaEntity(value);
	}

	protected ODataSchemaEntityCore unwrap(ODataSchemaEntity value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends ODataSchemaEntity> c) {
		return addAll(size(), c);
	}
	
	/**
	 * Throws when the list is read-only. Otherwise items go in at consecutive positions from
	 * index: index 0 with three items fills positions 0, 1 and 2. Returns true when c was
	 * non-empty.
	 */
	public boolean addAll(int index, Collection<? extends ODataSchemaEntity> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends ODataSchemaEntity> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				ODataSchemaEntity item = iter.next();
				try {
					ODataSchemaEntity copy = (ODataSchemaEntity) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// Uncloneable items are stored as the caller's own instances.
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
		List<ODataSchemaEntityCore> list = new Vector<ODataSchemaEntityCore>();
		for (int i = 0; i < size(); i++) {
			list.add((ODataSchemaEntityCore)unwrap(get(i)).clone());
		}
		return new ODataSchemaEntityList(list, readOnly);
	}

}
