/*
 * Callback contract for connection, listing and transfer events; implementers receive status
 * codes, file names and progress as plain values.
 */
package PriviVo;

/**
 * Events of SftpClient's transfers and listings.
 */
public interface TransferListener {
    void fireConnected(int statusCode, String description);

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireDirList(String dirEntry, String fileName, int entryType, long fileSize, String fileTime);

    void fireDisconnected(int statusCode, String description);

    void fireStartTransfer(int direction, String localFile, String remoteFile);

    void fireEndTransfer(int direction, String localFile, String remoteFile);

    void fireError(int errorCode, String description, String localFile, String remoteFile);

    /**
     * cancel is passed as an array, so an implementer can set an element that stays visible to the
     * caller after the call.
     */
    void fireTransfer(int direction, String localFile, String remoteFile, long bytesTransferred, int percentDone, byte[] text, boolean[] cancel);
}
