/*
 * Holds a single NativeLdapAttribute. The public constructor allocates a new one, and the package
 * constructor stores the passed object as is. clone returns a wrapper around the native
 * attribute's clone and lets its exception propagate.
 */
package teltetix;

import ObnoLin.NativeLdapAttribute;

public class LDAPAttribute implements Cloneable {

    private NativeLdapAttribute nativeLdapAttribute = null;

    public LDAPAttribute() {
        this.nativeLdapAttribute = new NativeLdapAttribute();
    }

    LDAPAttribute(NativeLdapAttribute nativeLdapAttribute) {
        this.nativeLdapAttribute = nativeLdapAttribute;
    }

    NativeLdapAttribute getNativeLdapAttribute() {
        return nativeLdapAttribute;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new LDAPAttribute((NativeLdapAttribute) nativeLdapAttribute.clone());
    }
}
