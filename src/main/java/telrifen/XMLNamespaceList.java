package telrifen;

import TorviRen.XmlNamespace;
import TorviRen.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of XMLNamespace.
 */
public final class XMLNamespaceList extends WrappedList<XMLNamespace, XmlNamespace> implements Cloneable {

	/**
	 * list is held as the backing list; readOnly makes addAll throw before any change.
	 */
	XMLNamespaceList(List<XmlNamespace> list, boolean readOnly) {
		super(list, readOnly);
	}

	@Override
	protected XMLNamespace wrap(XmlNamespace source) {
		return new XMLNamespace(source);
	}

	@Override
	protected XmlNamespace unwrap(XMLNamespace item) {
		return item.getDelegate();
	}

	/**
	 * Adds all elements of the specified collection to the end of this list.
	 * 
	 * @param c The collection containing the items to be added.
	 */
	public boolean addAll(Collection<? extends XMLNamespace> c) {
		return addAll(size(), c);
	}

	/**
	 * Inserts all elements of the specified collection into this list starting at the specified position.
	 * Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices). The new elements will appear in the list in the order that they are returned by the specified collection's iterator.
	 * 
	 * @param index The index at which to insert the first element from the specified collection.
	 * @param c The collection containing the items to be added.
	 */
	@SuppressWarnings("unchecked")
	public boolean addAll(int index, Collection<? extends XMLNamespace> c) {
		// The check comes before the iterator is taken, so a read-only list throws even for an
		// empty collection.
		if(readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		// The result is true whenever c has at least one element and false for an empty
		// collection.
		boolean result = false;
		Iterator<? extends XMLNamespace> iter = c.iterator();
		if(iter.hasNext())
			result = true;

		while(iter.hasNext()) {
			XMLNamespace item = (XMLNamespace) iter.next();
			try {
				// Each item is cloned before insertion so this list does not hold the caller's
				// object, and index advances so the iterator order is kept.
				XMLNamespace copy = (XMLNamespace)item.clone();
				add(index++, copy);
			} catch(CloneNotSupportedException cnse) {
				add(index++, item);
			}
		}
		return result;
	}

	/**
	 * Returns the number of items in this list.
	 * 
	 * @return The number of items in this list.
	 */
	public int size() {
		return super.size();
	}

	/**
	 * Creates and returns a copy of this list.
	 * Each item of the copy wraps a clone of the corresponding item's underlying namespace.
	 * 
	 * @see java.lang.Object#clone()
	 * @return A copy of this list.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector<XmlNamespace> vector = new Vector<XmlNamespace>();
		// Deep copy: every stored namespace is cloned, and the copy keeps this list's read-only
		// flag.
		for(int i = 0; i < size(); i++) {
			vector.add((XmlNamespace) unwrap(get(i)).clone());
		}
		return new XMLNamespaceList(vector, readOnly);
	}
}
