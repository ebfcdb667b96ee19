/*
 * Subclasses the library's Sftp component, constructed with a fixed string, and holds its
 * WDInetSFTP owner plus an iProtoVersion field.
 */
package com.norbetia.webdrive.wdinet;

import ipworksssh.Sftp;

public class WDInetEngineSFTP extends Sftp {
    public WDInetSFTP pParent = null;
    int iProtoVersion;

    public WDInetEngineSFTP(WDInetSFTP pWDInetParent) {
        super("314847395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300004D574B39523535385A4D46390000");
        pParent = pWDInetParent;
    }

}
