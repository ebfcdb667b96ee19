package elvovo;

/**
 * Public wrapper for one delegate object; each instance holds exactly one delegate.
 */
public class XMPPUserInfo implements Cloneable {
    private RalvoTix.hB delegate = null;
    public XMPPUserInfo() {
        delegate = new RalvoTix.hB();
    }

    /**
     * Package-private constructor that wraps the given delegate as is, without copying it.
     */
    XMPPUserInfo(RalvoTix.hB source) {
        delegate = source;
    }

    RalvoTix.hB getDelegate() {
        return delegate;
    }

    public Object clone() throws CloneNotSupportedException {
        return new XMPPUserInfo((RalvoTix.hB) delegate.clone());
    }
}
