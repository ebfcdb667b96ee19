/*
 * Wraps one NameValuePair and reads its name as the field along with its value. The public
 * constructor makes a fresh pair, the package constructor adopts the given pair without copying
 * it, and clone wraps the pair's clone.
 */
package teltetix;

import ObnoLin.NameValuePair;

public class Header implements Cloneable {

    private NameValuePair nativeHeader = null;

    public Header() {
        this.nativeHeader = new NameValuePair();
    }

    Header(NameValuePair nativeHeader) {
        this.nativeHeader = nativeHeader;
    }

    NameValuePair getNativeHeader() {
        return nativeHeader;
    }

    public String getField() {
        return nativeHeader.getName();
    }

    public String getValue() {
        return nativeHeader.getValue();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new Header((NameValuePair) nativeHeader.clone());
    }
}
