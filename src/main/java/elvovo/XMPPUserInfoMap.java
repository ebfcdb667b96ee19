package elvovo;

import RalvoTix.WrapperMap;
import RalvoTix.XMPPUserInfoCore;

import java.util.Hashtable;
import java.util.Map;

/**
 * Map whose values are XMPPUserInfo wrappers: wrap wraps a delegate and unwrap unwraps one.
 */
public final class XMPPUserInfoMap extends WrapperMap<XMPPUserInfo, XMPPUserInfoCore> implements Cloneable {
    XMPPUserInfoMap(Map map, boolean flag) {
        super(map, flag);
    }

    protected XMPPUserInfo wrap(XMPPUserInfoCore source) {
        return new XMPPUserInfo(source);
    }

    protected XMPPUserInfoCore unwrap(XMPPUserInfo item) {
        return item.getDelegate();
    }

    /**
     * Keys are reused as they are; each value is replaced by its delegate's clone.
     */
    public Object clone() throws CloneNotSupportedException {
        Hashtable<Object, Object> hashtable = new Hashtable<Object, Object>();
        for (Object key : this.keySet())
            hashtable.put(key, unwrap(this.get(key)).clone());
        // The copy keeps this map's readOnly flag.
        return new XMPPUserInfoMap(hashtable, readOnly);
    }
}
