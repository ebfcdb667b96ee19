package ObnoLin;

/**
 * The events NativeFtp raises; the Ftp facade implements them and hands them to its listener.
 * Directions: 0 = from the client (a command sent, an upload), 1 = from the server (a reply
 * received, a download).
 */
public interface FtpCallbacks {

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireDirList(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime);

    void fireEndTransfer(int direction);

    void fireError(int errorCode, String description);

    void firePITrail(int direction, String message);

    void fireStartTransfer(int direction);

    void fireTransfer(int direction, long bytesSoFar, int percentDone, byte[] text);
}
