/*
 * Subclasses the library's S3 component, constructed with a fixed string, and keeps the WDInetS3
 * object that created it.
 */
package com.norbetia.webdrive.wdinet;

import renbenor.S3;

public class WDInetEngineS3 extends S3 {
    WDInetS3 pParent = null;

    public WDInetEngineS3(WDInetS3 pWDInetParent) {
        super("424147365641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300005855594135424D4E365357370000");
        pParent = pWDInetParent;
    }

}
