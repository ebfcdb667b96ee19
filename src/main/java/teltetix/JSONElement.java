/*
 * Holds one NativeJsonElement. The no-argument constructor creates a new native element, the
 * package constructor adopts the given one as is, and clone wraps the native element's clone.
 */
package teltetix;

import ObnoLin.NativeJsonElement;

public class JSONElement implements Cloneable {

    private NativeJsonElement nativeJsonElement = null;

    public JSONElement() {
        this.nativeJsonElement = new NativeJsonElement();
    }

    JSONElement(NativeJsonElement nativeJsonElement) {
        this.nativeJsonElement = nativeJsonElement;
    }

    NativeJsonElement getNativeJsonElement() {
        return nativeJsonElement;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new JSONElement((NativeJsonElement) nativeJsonElement.clone());
    }
}
