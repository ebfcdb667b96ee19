/*
 * Adapts an Iterator to the Cursor interface.
 */
package RalvoTix;

import java.util.Iterator;

class IteratorCursor implements Cursor {
    private Iterator iterator = null;
    private Object current = null;

    IteratorCursor(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        if (!this.iterator.hasNext()) {
            return false;
        } else {
            this.current = this.iterator.next();
            return true;
        }
    }

    @Override
    public Object current() {
        return this.current;
    }
}
