package teltetix;

import ObnoLin.ProxyCore;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of Proxy kept over a list of ProxyCore, with WrapperList converting through wrap and
 * unwrap. addAll stores clones of the given items, and clone copies each core into a new Vector
 * with the same read-only flag.
 */
public final class ProxyList extends WrapperList<Proxy, ProxyCore> implements Cloneable {

	/* Constructors */
	
	ProxyList(List delegateList, boolean readonly) {
		super(delegateList, readonly);
	}
	
	/* Protected Methods */
	
	protected Proxy wrap(ProxyCore value) {
		return new Proxy(value);
	}

	protected ProxyCore unwrap(Proxy value) {
		return value.getDelegate();
	}
	
	/* Public Methods */
	
	public boolean addAll(Collection<? extends Proxy> c) {
		return addAll(size(), c);
	}
	
	/**
	 * Throws on a read-only list. Otherwise it inserts from index onward; for example, index 1
	 * with two items fills positions 1 and 2. Returns true when c had any element.
	 */
	public boolean addAll(int index, Collection<? extends Proxy> c) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		} else {
			Iterator<? extends Proxy> iter = c.iterator();
			boolean result = iter.hasNext();
	
			int i = index;
			while (iter.hasNext()) {
				Proxy item = iter.next();
				try {
					Proxy copy = (Proxy) item.clone();
					add(i++, copy);
				} catch (CloneNotSupportedException ignored) {
					// Stores the caller's instance when cloning fails.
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
		List<ProxyCore> list = new Vector<ProxyCore>();
		for (int i = 0; i < size(); i++) {
			list.add((ProxyCore)unwrap(get(i)).clone());
		}
		return new ProxyList(list, readOnly);
	}

}
