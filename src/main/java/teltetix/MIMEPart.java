/*
 * Wraps a NativeMimePart, either new or passed in without copying. clone returns a wrapper over
 * the native part's clone and lets CloneNotSupportedException propagate.
 */
package teltetix;

import ObnoLin.NativeMimePart;

public class MIMEPart implements Cloneable {

    private NativeMimePart nativeMimePart = null;

    public MIMEPart() {
        this.nativeMimePart = new NativeMimePart();
    }

    MIMEPart(NativeMimePart nativeMimePart) {
        this.nativeMimePart = nativeMimePart;
    }

    NativeMimePart getNativeMimePart() {
        return nativeMimePart;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MIMEPart((NativeMimePart) nativeMimePart.clone());
    }
}
