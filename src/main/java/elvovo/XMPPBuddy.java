/*
 * Thin wrapper around one library delegate, created fresh or adopted, that XMPPBuddyList wraps and
 * unwraps.
 */
package elvovo;

public class XMPPBuddy implements Cloneable {
    private RalvoTix.XMPPBuddyCore delegate = null;
    public XMPPBuddy() {
        delegate = new RalvoTix.XMPPBuddyCore();
    }

    XMPPBuddy(RalvoTix.XMPPBuddyCore source) {
        delegate = source;
    }

    RalvoTix.XMPPBuddyCore getDelegate() {
        return delegate;
    }

    /**
     * Wraps the result of the delegate's own clone in a new wrapper.
     */
    public Object clone() throws CloneNotSupportedException {
        return new XMPPBuddy((RalvoTix.XMPPBuddyCore) delegate.clone());
    }
}
