/*
 * Declares the callbacks an SSH server raises for one connection at a time, each tagged with the
 * connection id string it belongs to. The array parameters (accept, success, partialSuccess,
 * availableMethods) give the listener a slot to write its answer into, instead of a return value.
 */
package PriviVo;

/**
 * Events of an SSH server, tagged with the connection id.
 */
public interface SshServerListener {
    void fireConnected(String connectionId, int statusCode, String description);

    void fireConnectionRequest(String address, int port, boolean[] accept);

    void fireDisconnected(String connectionId, int statusCode, String description);

    void fireSSHChannelClosed(String connectionId, String channelId);

    void fireSSHChannelDataIn(String connectionId, String channelId, byte[] data);

    void fireSSHChannelEOF(String connectionId, String channelId);

    /**
     * The channelId is the channel's key text; parameters is the raw extra data of the open
     * request, passed as bytes.
     */
    void fireSSHChannelOpenRequest(String connectionId, String channelId, String service, byte[] parameters, boolean[] accept);

    void fireSSHChannelOpened(String connectionId, String channelId);

    void fireSSHChannelRequest(String connectionId, String channelId, String requestType, byte[] packet, boolean[] success);

    void fireSSHChannelRequested(String connectionId, String channelId, String requestType, byte[] packet);

    void fireSSHServiceRequest(String connectionId, String service, boolean[] accept);

    void fireSSHStatus(String connectionId, String message);

    void fireSSHUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods);
}
