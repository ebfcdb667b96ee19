/*
 * Holds one NativeMessageRecipient. The public constructor allocates a fresh one, and the package
 * constructor stores the given object without copying it. clone builds a new wrapper around the
 * native recipient's clone and lets CloneNotSupportedException propagate.
 */
package teltetix;

import ObnoLin.NativeMessageRecipient;

public class MessageRecipient implements Cloneable {

    private NativeMessageRecipient nativeMessageRecipient = null;

    public MessageRecipient() {
        this.nativeMessageRecipient = new NativeMessageRecipient();
    }

    MessageRecipient(NativeMessageRecipient nativeMessageRecipient) {
        this.nativeMessageRecipient = nativeMessageRecipient;
    }

    NativeMessageRecipient getNativeMessageRecipient() {
        return nativeMessageRecipient;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MessageRecipient((NativeMessageRecipient) nativeMessageRecipient.clone());
    }
}
