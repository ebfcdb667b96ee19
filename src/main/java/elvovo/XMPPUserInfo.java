/*
 * Wrapper around one library delegate that XMPPUserInfoMap wraps and unwraps as map values.
 */
package elvovo;

public class XMPPUserInfo implements Cloneable {
    private RalvoTix.XMPPUserInfoCore delegate = null;
    public XMPPUserInfo() {
        delegate = new RalvoTix.XMPPUserInfoCore();
    }

    /**
     * Stores the given delegate as is, without copying it; XMPPUserInfoMap.wrap calls this.
     */
    XMPPUserInfo(RalvoTix.XMPPUserInfoCore source) {
        delegate = source;
    }

    RalvoTix.XMPPUserInfoCore getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMPPUserInfo((RalvoTix.XMPPUserInfoCore) delegate.clone());
    }
}
