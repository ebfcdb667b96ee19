/*
 * Vector-backed list of strings whose reads never fail on a bad index, while writes use the
 * Vector's own index checks. Every mutator returns 0.
 */
package WelveDor;

import java.util.Vector;

public class StringList {
    private Vector objects = new Vector();

    public String getItem(int i) {
        // An out-of-range index or a null element yields an empty string.
        return i >= 0 && i < this.objects.size() ? (this.objects.elementAt(i) == null ? "" : this.objects.elementAt(i).toString()) : "";
    }

    public int addItem(String item) {
        this.objects.addElement(item);
        return 0;
    }

    /**
     * Keeps at most limit characters; for example, abcdef with limit 3 stores abc.
     */
    public int addTruncated(String item, int limit) {
        limit = limit > item.length() ? item.length() : limit;
        this.objects.addElement(item.substring(0, limit));
        return 0;
    }

    /**
     * Requires at least one item, since an empty list gives index -1.
     */
    public int appendToLast(String v) {
        int i = this.objects.size() - 1;
        this.objects.setElementAt((String)this.objects.elementAt(i) + v, i);
        return 0;
    }

    public int setItem(int i, String item) {
        this.objects.setElementAt(item, i);
        return 0;
    }

    public int getCount() {
        return this.objects.size();
    }

    public void clear() {
        this.objects.setSize(0);
    }
}
