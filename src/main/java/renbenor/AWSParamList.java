/*
 * Presents a list of core AWSParamImpl objects as AWSParam wrappers, with wrap building a new
 * wrapper around a stored implementation and unwrap taking it back out. Both addAll forms insert
 * clones of the caller's elements. Clone copies every implementation into a Vector and builds a
 * new list that keeps the read-only flag.
 */
package renbenor;

import core.AWSParamImpl;
import core.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * List of AWS parameters
 */
public final class AWSParamList extends WrapperList<AWSParam, AWSParamImpl>
    implements Cloneable {

    AWSParamList(List delegate, boolean readOnly) {
        super(delegate, readOnly);
    }

    @Override
    protected AWSParam wrap(AWSParamImpl delegate) {
        return new AWSParam(delegate);
    }

    @Override
    protected AWSParamImpl unwrap(AWSParam element) {
        return element.getDelegate();
    }

    @Override
    public boolean addAll(Collection<? extends AWSParam> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends AWSParam> collection) {
        // A read-only list rejects the whole call before anything is inserted.
        if (readOnly) {
            throw new UnsupportedOperationException(
                "Operation prohibited: list is read-only.");
        }
        Iterator<? extends AWSParam> it = collection.iterator();
        // Read before the loop, so the result is true exactly when the collection has an element;
        // an empty collection returns false and inserts nothing.
        boolean result = it.hasNext();
        int position = index;
        while (it.hasNext()) {
            AWSParam element = it.next();
            try {
                add(position, (AWSParam) element.clone());
            }
            catch (CloneNotSupportedException e) {
                // the element is added without cloning
                add(position, element);
            }
            // Advancing after each insert keeps the caller's order: with index 2 and [a, b], a's
            // clone goes to 2 and b's to 3.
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
            v.add(unwrap(this.get(i)).clone());
        }
        return new AWSParamList(v, readOnly);
    }
}
