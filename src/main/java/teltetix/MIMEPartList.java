/*
 * Lets a list of NativeMimePart objects be used as MIMEPart objects through wrap and unwrap.
 * addAll inserts clones of the given parts in input order. clone returns a new list of cloned
 * native parts with the same read-only flag.
 */
package teltetix;

import ObnoLin.NativeMimePart;
import ObnoLin.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class MIMEPartList extends WrapperList<MIMEPart, NativeMimePart> implements Cloneable {

    MIMEPartList(List<NativeMimePart> list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected MIMEPart wrap(NativeMimePart item) {
        return new MIMEPart(item);
    }

    @Override
    protected NativeMimePart unwrap(MIMEPart item) {
        return item.getNativeMimePart();
    }

    @Override
    public boolean addAll(Collection<? extends MIMEPart> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends MIMEPart> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean anyItemAdded = false;
        Iterator<? extends MIMEPart> iter = c.iterator();

        // The result is true for a non-empty collection and false for an empty one, and it is
        // decided before any insert.
        anyItemAdded |= iter.hasNext();
        while (iter.hasNext()) {
            MIMEPart item = iter.next();
            try {
                // Reassigning item means the single add call below stores the clone whenever
                // cloning succeeds.
                item = (MIMEPart) item.clone();
            } catch (CloneNotSupportedException e) {
                // when cloning fails, the same item is added without a copy
            }
            // Advancing index after each add keeps input order: starting at 4, three parts land at
            // 4, 5 and 6.
            add(index++, item);
        }

        return anyItemAdded;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector list = new Vector();
        for (int i = 0; i < size(); i++) {
            list.add(unwrap(get(i)).clone());
        }

        return new MIMEPartList(list, readOnly);
    }
}
