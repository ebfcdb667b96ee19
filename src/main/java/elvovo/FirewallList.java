package elvovo;

import RalvoTix.CoreList;
import RalvoTix.FirewallCore;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Element list of Firewall items.
 * 
 * The list contains items of type Firewall.
 * To add/remove items in/from this list use the add()/remove() methods.
 * 
 * Note that you can not directly add elements of type RalvoTix.FirewallCore to this list.
 */
public final class FirewallList extends CoreList<Firewall, FirewallCore> implements Cloneable {
    
    // Constructors.
    FirewallList(List _list, boolean readOnly)
    {
        super(_list, readOnly);
    }
    
    // This method is used by the list framework.
    @Override
    protected Firewall wrap(FirewallCore coreObj)
    {
        // Each read builds a new wrapper around the stored core, so two reads of one slot give
        // different Firewall objects over the same core.
        return new Firewall(coreObj);
    }
    // This method is used by the list framework.
    @Override
    protected FirewallCore unwrap(Firewall propObj)
    {
        return propObj.getFirewall();
    }
    
    /*
     * Methods required by the collection interface.
     */
    
    @Override
    public boolean addAll(Collection<? extends Firewall> c) {
        // Appends by using the current size as the insertion index.
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Firewall> c) {
    	// Bulk adds on a read-only list are rejected before the iterator is touched, so the list
    	// never ends up partly filled.
    	if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        
        Iterator<? extends Firewall> it = c.iterator();
        // Returns true for any non-empty collection. An empty one leaves the list unchanged and
        // returns false.
        boolean modified = it.hasNext();
        while (it.hasNext()) {
        	Firewall item = it.next();
            // add a cloned copy of the object to the list.
        	try {
        		// index advances once per element, so items keep their source order: inserting two
        		// items at 3 places them at 3 and 4.
        		Firewall copy = (Firewall) item.clone();
        		add(index++, copy);
        	} catch (CloneNotSupportedException cnse) {
        		add(index++, item);        		
        	}
        }
        return modified;
    }
    
    
    @Override
    public int size() {
        return super.size();
    }
    
    /*
     * Overriden object methods.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // make a copy of the underlying list.
        Vector _listCopy = new Vector();
        for (int i = 0; i < size(); ++i) {
            // The copy holds cloned core objects, not this list's references, and keeps this
            // list's read-only flag.
            _listCopy.add(unwrap(get(i)).clone());
        }
        // create a copy of the list object. 
        return new FirewallList(_listCopy, readOnly);
    }

}
