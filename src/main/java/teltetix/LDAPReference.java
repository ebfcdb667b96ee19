/*
 * Wraps one NativeLdapReference, which the public constructor creates fresh or the package
 * constructor adopts. clone produces a new wrapper over the native reference's clone.
 */
package teltetix;

import ObnoLin.NativeLdapReference;

public class LDAPReference implements Cloneable {

    private NativeLdapReference nativeLdapReference = null;

    public LDAPReference() {
        this.nativeLdapReference = new NativeLdapReference();
    }

    LDAPReference(NativeLdapReference nativeLdapReference) {
        this.nativeLdapReference = nativeLdapReference;
    }

    NativeLdapReference getNativeLdapReference() {
        return nativeLdapReference;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new LDAPReference((NativeLdapReference) nativeLdapReference.clone());
    }
}
