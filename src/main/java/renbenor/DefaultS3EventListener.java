/*
 * Implements each S3EventListener handler declared here as an empty method, so an instance ignores
 * every event it receives and a subclass can override only the handlers it needs.
 */
package renbenor;

/**
 * A default implementation of the S3EventListener interface.
 *
 */
public class DefaultS3EventListener
    implements S3EventListener {
    public void bucketList(S3BucketListEvent e) {
    }
    public void connected(S3ConnectedEvent e) {
    }
    public void disconnected(S3DisconnectedEvent e) {
    }
    public void endTransfer(S3EndTransferEvent e) {
    }
    /**
     * Error events are discarded as well; nothing is reported unless a subclass overrides this.
     */
    public void error(S3ErrorEvent e) {
    }
    public void header(S3HeaderEvent e) {
    }
    public void objectList(S3ObjectListEvent e) {
    }
    public void prefixList(S3PrefixListEvent e) {
    }
    public void SSLServerAuthentication(S3SSLServerAuthenticationEvent e) {
    }
    public void SSLStatus(S3SSLStatusEvent e) {
    }
    public void startTransfer(S3StartTransferEvent e) {
    }
    public void status(S3StatusEvent e) {
    }
    public void transfer(S3TransferEvent e) {
    }
}
