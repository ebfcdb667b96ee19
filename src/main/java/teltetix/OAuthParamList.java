/*
 * Exposes a list of OAuthParam over a list of OAuthParamCore, with WrapperList converting between
 * them through wrap and unwrap. Inserted items are clones of the caller's items, and clone copies
 * every core into a new Vector with the same read-only flag.
 */
package teltetix;

import ObnoLin.OAuthParamCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class OAuthParamList extends WrapperList<OAuthParam, OAuthParamCore> implements Cloneable {

	/* Constructors */
	
	OAuthParamList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected OAuthParam wrap(OAuthParamCore value) {
		return new OAuthParam(value);
	}

	protected OAuthParamCore unwrap(OAuthParam value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends OAuthParam> c) {
		return addAll(size(), c);
	}
	
	/**
	 * Throws on a read-only list. Otherwise it inserts at consecutive positions starting at index;
	 * for example, index 2 with three items fills positions 2, 3 and 4. Returns true when c had
	 * any element.
	 */
	public boolean addAll(int index, Collection<? extends OAuthParam> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends OAuthParam> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				OAuthParam item = iter.next();
				try {
					OAuthParam copy = (OAuthParam) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// In this fallback the list stores the caller's own instance.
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
		List<OAuthParamCore> list = new Vector<OAuthParamCore>();
		for (int i = 0; i < size(); i++) {
			list.add((OAuthParamCore)unwrap(get(i)).clone());
		}
		return new OAuthParamList(list, readOnly);
	}

}
