/*
 * Wraps one NativeMessagePart, either newly created or adopted as passed. clone returns a new
 * wrapper around the native part's clone and lets its exception propagate.
 */
package teltetix;

import ObnoLin.NativeMessagePart;

public class MessagePart implements Cloneable {

    private NativeMessagePart nativeMessagePart = null;

    public MessagePart() {
        this.nativeMessagePart = new NativeMessagePart();
    }

    MessagePart(NativeMessagePart nativeMessagePart) {
        this.nativeMessagePart = nativeMessagePart;
    }

    NativeMessagePart getNativeMessagePart() {
        return nativeMessagePart;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MessagePart((NativeMessagePart) nativeMessagePart.clone());
    }
}
