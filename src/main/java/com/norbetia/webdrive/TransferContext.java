/*
 * Plain holder for one transfer: file object, display name, connection, last downloaded count,
 * list position, row view, arguments and download task.
 */
package com.norbetia.webdrive;

import android.view.View;

import com.norbetia.webdrive.wdinet.WDFileSystemObject;
import com.norbetia.webdrive.wdinet.WDInet;

public class TransferContext {
    WDFileSystemObject fsObj;
    String strDisplayName;
    WDInet connection;
    long lastDownloaded;
    int position;
    View selectedRow;
    String[] args;
    DirectoryFrag.DownloadTask dtask;

    public TransferContext() {
    }

}
