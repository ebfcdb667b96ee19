/*
 * Holds one NativeMessageInfo. The public constructor creates a fresh one, the package constructor
 * keeps the passed object without copying it, and clone wraps the native object's clone.
 */
package teltetix;

import ObnoLin.NativeMessageInfo;

public class MessageInfo implements Cloneable {

    private NativeMessageInfo nativeMessageInfo = null;

    public MessageInfo() {
        this.nativeMessageInfo = new NativeMessageInfo();
    }

    MessageInfo(NativeMessageInfo nativeMessageInfo) {
        this.nativeMessageInfo = nativeMessageInfo;
    }

    NativeMessageInfo getNativeMessageInfo() {
        return nativeMessageInfo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MessageInfo((NativeMessageInfo) nativeMessageInfo.clone());
    }
}
