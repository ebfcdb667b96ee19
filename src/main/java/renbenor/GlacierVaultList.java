/*
 * Presents a list of core GlacierVaultImpl objects as GlacierVault wrappers, with wrap and unwrap
 * converting in each direction. Both addAll forms insert clones of the given vaults in order, or
 * the vaults themselves when cloning fails. Clone copies every implementation into a new list with
 * the same read-only flag.
 */
package renbenor;

import core.GlacierVaultImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of GlacierVault
 */
public final class GlacierVaultList extends WrapperList<GlacierVault, GlacierVaultImpl>
    implements Cloneable {

    GlacierVaultList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected GlacierVault wrap(GlacierVaultImpl delegate) {
        return new GlacierVault(delegate);
    }

    @Override
    protected GlacierVaultImpl unwrap(GlacierVault element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends GlacierVault> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends GlacierVault> collection) {
        if (readOnly) {
            // The check comes first, so a read-only list is never partly changed.
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends GlacierVault> it = collection.iterator();
        // True exactly when the collection holds at least one vault.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            GlacierVault element = it.next();
            try {
                add(position, (GlacierVault) element.clone());
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position, element);
            }
            // Moves past the element just inserted, so [v, w] at index 0 ends up as v, w rather
            // than w, v.
            position++;
        }
        return result;
    }

    public int size() {
        return super.size();
    }

    public Object clone() throws CloneNotSupportedException {
        Vector v = new Vector();
        for (int i = 0; i < this.size(); i++) {
            // A CloneNotSupportedException here is not caught and ends the copy.
            v.add(unwrap(this.get(i)).clone());
        }
        return new GlacierVaultList(v, readOnly);
    }
}
