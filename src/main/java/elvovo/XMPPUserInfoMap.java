package elvovo;

import RalvoTix.ag;
import RalvoTix.XMPPUserInfoCore;

import java.util.Hashtable;
import java.util.Map;

/**
 * Map whose values are XMPPUserInfo wrappers: b wraps a delegate and a unwraps one.
 */
public final class XMPPUserInfoMap extends ag<XMPPUserInfo, XMPPUserInfoCore> implements Cloneable {
    XMPPUserInfoMap(Map map, boolean flag) {
        super(map, flag);
    }

    protected XMPPUserInfo b(XMPPUserInfoCore source) {
        return new XMPPUserInfo(source);
    }

    protected XMPPUserInfoCore a(XMPPUserInfo item) {
        return item.getDelegate();
    }

    /**
     * Keys are reused as they are; each value is replaced by its delegate's clone.
     */
    public Object clone() throws CloneNotSupportedException {
        Hashtable<Object, Object> hashtable = new Hashtable<Object, Object>();
        for (Object key : this.keySet())
            hashtable.put(key, a(this.get(key)).clone());
        // The copy keeps this map's a flag.
        return new XMPPUserInfoMap(hashtable, a);
    }
}
