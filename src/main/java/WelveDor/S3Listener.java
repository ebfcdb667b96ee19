/*
 * Groups the callbacks into connection (connected, disconnected, status), listing (bucket, object,
 * prefix), transfer (start, progress, end), header and SSL notifications. Every method returns
 * void.
 */
package WelveDor;

/**
 * Receives the events of an S3Client. The component facade implements it and turns each call into
 * its public event.
 */
public interface S3Listener {
    void fireBucketList(String bucketName, String creationDate, String ownerId, String ownerName, String otherData);

    void fireConnected(int statusCode, String description);

    void fireDisconnected(int statusCode, String description);

    void fireEndTransfer(int direction);

    void fireHeader(String field, String value);

    void fireObjectList(String objectName, String objectModifiedDate, long objectSize, String eTag, String ownerId, String ownerName, String uploadId, String otherData);

    void firePrefixList(String prefix, String otherData);

    /**
     * accept is an array so the listener can set its element and the caller can read the decision
     * after the call returns.
     */
    void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    void fireSSLStatus(String message);

    void fireStartTransfer(int direction);

    void fireStatus(String httpVersion, int statusCode, String description);

    void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
