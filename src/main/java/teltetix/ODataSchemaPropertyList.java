package teltetix;

import ObnoLin.ODataSchemaPropertyCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of ODataSchemaProperty backed by ODataSchemaPropertyCore elements, with WrapperList
 * converting them through wrap and unwrap. Items inserted with addAll are clones of the caller's
 * objects. clone fills a new Vector with cloned cores and keeps the same read-only flag.
 */
public final class ODataSchemaPropertyList extends WrapperList<ODataSchemaProperty, ODataSchemaPropertyCore> implements Cloneable {

	/* Constructors */
	
	ODataSchemaPropertyList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected ODataSchemaProperty wrap(ODataSchemaPropertyCore value) {
		return new ODataSchemaProperty(value);
	}

	protected ODataSchemaPropertyCore unwrap(ODataSchemaProperty value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends ODataSchemaProperty> c) {
		return addAll(size(), c);
	}
	
	/**
	 * A read-only list throws UnsupportedOperationException. Otherwise insertion starts at index
	 * and moves one position per item; for example, index 4 with two items fills positions 4 and
	 * 5. Returns true when c had any element.
	 */
	public boolean addAll(int index, Collection<? extends ODataSchemaProperty> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends ODataSchemaProperty> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				ODataSchemaProperty item = iter.next();
				try {
					ODataSchemaProperty copy = (ODataSchemaProperty) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// Fallback stores the caller's own instance.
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
		List<ODataSchemaPropertyCore> list = new Vector<ODataSchemaPropertyCore>();
		for (int i = 0; i < size(); i++) {
			// Each core is cloned before it goes into the new list.
			list.add((ODataSchemaPropertyCore)unwrap(get(i)).clone());
		}
		return new ODataSchemaPropertyList(list, readOnly);
	}

}
