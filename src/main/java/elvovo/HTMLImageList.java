/*
 * Keeps a list of HTMLImage items backed by HTMLImageCore objects, with toItem and toCore
 * converting between the two. Bulk inserts store clones of the given images, and clone rebuilds
 * the list from cloned cores with the same read-only flag.
 */
package elvovo;

import RalvoTix.ComponentList;
import RalvoTix.HTMLImageCore;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HTMLImageList extends ComponentList<HTMLImage, HTMLImageCore> implements Cloneable {
    HTMLImageList(List<HTMLImageCore> components, boolean isReadOnly) {
        super(components, isReadOnly);
    }

    protected HTMLImage toItem(HTMLImageCore core) {
        return new HTMLImage(core);
    }

    protected HTMLImageCore toCore(HTMLImage img) {
        return img.getCore();
    }

    /**
     * Appending is an insert at the current size.
     */
    public boolean addAll(Collection<? extends HTMLImage> values) {
        return this.addAll(this.size(), values);
    }
    public boolean addAll(int index, Collection<? extends HTMLImage> values) {
        if(this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            boolean result = false;
            Iterator i = values.iterator();
            // result starts as whether the collection has any element and turns true after the
            // first insert, so an empty collection returns false and changes nothing.
            for (result = i.hasNext(); i.hasNext(); result = true) {
                HTMLImage img = (HTMLImage)i.next();
                try {
                    HTMLImage copy = (HTMLImage) img.clone();
                    // index++ keeps the input order: inserting [a, b] at 2 puts a at 2 and b at 3.
                    this.add(index++, copy);
                } catch (CloneNotSupportedException e) {
                    // The copy failed; this element is inserted as is.
                    this.add(index++, img);
                }
            }

            return result;
        }
    }
    public int size() {
        return super.size();
    }
    public Object clone() throws CloneNotSupportedException {
        Vector cores = new Vector();

        for(int i = 0; i < this.size(); ++i) {
            cores.add(this.toCore(this.get(i)).clone());
        }

        return new HTMLImageList(cores, this.readOnly);
    }
}
