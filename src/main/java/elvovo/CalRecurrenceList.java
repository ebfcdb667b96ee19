/*
 * Wraps a List of CalRecurrenceCore objects so callers see CalRecurrence instances, with wrap and
 * unwrap converting in each direction. The readOnly flag given to the constructor blocks addAll,
 * and clone passes it on unchanged while it rebuilds the list from clones of the cores.
 */
package elvovo;

import RalvoTix.CalRecurrenceCore;
import RalvoTix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CalRecurrenceList extends WrapperList<CalRecurrence, CalRecurrenceCore> implements Cloneable
{

	// Internal use only
	CalRecurrenceList(List eventList, boolean readOnly){super(eventList, readOnly);}
	
	// Helper functions
	@Override
	protected CalRecurrence wrap(CalRecurrenceCore val) { return new CalRecurrence(val); }
	@Override
	protected CalRecurrenceCore unwrap(CalRecurrence val) { return val.getWrapped(); }
  

	/**
	 * Delegates to the indexed form with size() as the position.
	 */
	@Override
	public boolean addAll(Collection<? extends CalRecurrence> c){ return addAll(size(), c); }
	@Override
	public boolean addAll(int index, Collection<? extends CalRecurrence> c) {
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
			CalRecurrence item = (CalRecurrence) iterator.next();
			try {
				add(index, (CalRecurrence) item.clone());
			} catch (CloneNotSupportedException e) {
				// Clone failed: the element is added as is
				add(index, item);
			}
			// index advances whether the clone or the original was added, so the next element goes
			// right after it: with [A,B], addAll(2,[X,Y]) gives [A,B,X,Y].
			index++;
		}
		return anyItemAdded;
		}
	@Override
	public int size(){ return super.size(); }
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Vector vector = new Vector();
		for (int i=0; i<size(); i++) {
			vector.add(unwrap(get(i)).clone());
		}
		return new CalRecurrenceList(vector, readOnly);
	}

}
