/*
 * Wraps one NativeMailbox, made fresh by the public constructor or adopted unchanged by the
 * package one. clone wraps the native mailbox's own clone.
 */
package teltetix;

import ObnoLin.NativeMailbox;

public class Mailbox implements Cloneable {

    private NativeMailbox nativeMailbox = null;

    public Mailbox() {
        this.nativeMailbox = new NativeMailbox();
    }

    Mailbox(NativeMailbox nativeMailbox) {
        this.nativeMailbox = nativeMailbox;
    }

    NativeMailbox getNativeMailbox() {
        return nativeMailbox;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new Mailbox((NativeMailbox) nativeMailbox.clone());
    }
}
