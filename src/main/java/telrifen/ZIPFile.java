/*
 * Holds one StubCipherSpec handle, which the public constructor creates fresh; clone returns a new
 * ZIPFile around a clone of that handle.
 */
package telrifen;

import TorviRen.StubCipherSpec;

public class ZIPFile implements Cloneable {
    private StubCipherSpec handle = null;

    public ZIPFile() {
        handle = new StubCipherSpec();
    }

    ZIPFile(StubCipherSpec hnd) {
        handle = hnd;
    }

    StubCipherSpec getHandle() {
        return handle;
    }


    public Object clone() throws CloneNotSupportedException {
        return new ZIPFile((StubCipherSpec) handle.clone());
    }
}
