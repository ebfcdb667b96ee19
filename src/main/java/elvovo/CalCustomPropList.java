/*
 * Backs a list of CalCustomProp wrappers with a List of CalCustomPropCore objects; wrap builds a
 * wrapper around a core and unwrap returns the core it holds. Inserts through addAll store clones
 * rather than the caller's objects, and clone builds a new list from each core's clone with the
 * same readOnly setting.
 */
package elvovo;

import RalvoTix.CalCustomPropCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CalCustomPropList extends WrapperList<CalCustomProp, CalCustomPropCore> implements Cloneable
{

	// Internal use only
	CalCustomPropList(List eventList, boolean readOnly){super(eventList, readOnly);}
	
	// Helper functions
	@Override
	protected CalCustomProp wrap(CalCustomPropCore val) { return new CalCustomProp(val); }
	@Override
	protected CalCustomPropCore unwrap(CalCustomProp val) { return val.getWrapped(); }
  

	@Override
	public boolean addAll(Collection<? extends CalCustomProp> c){ return addAll(size(), c); }
	/**
	 * The order of c is kept because each element goes in at the next position, so addAll(0,[X,Y])
	 * on [A] gives [X,Y,A].
	 */
	@Override
	public boolean addAll(int index, Collection<? extends CalCustomProp> c) {
		// This is checked before c is read, so with readOnly set even a null or empty c throws.
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		boolean anyItemAdded = false;
		Iterator iterator = c.iterator();
		if (iterator.hasNext()) {
			anyItemAdded = true;
		}
		while (iterator.hasNext()) {
			CalCustomProp item = (CalCustomProp) iterator.next();
			try {
				CalCustomProp copy = (CalCustomProp) item.clone();
				add(index++, copy);
			} catch (CloneNotSupportedException e) {
				// Clone failed: the element is added as is
				add(index++, item);
			}
		}
		return anyItemAdded;
		}
	@Override
	public int size(){ return super.size(); }
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Vector vector = new Vector();
		for (int i=0; i<size(); i++) {
			// An exception from any core's clone propagates out, and no copy is returned.
			vector.add(unwrap(get(i)).clone());
		}
		return new CalCustomPropList(vector, readOnly);
	}

}
