/*
 * Callbacks for connection and channel events. Every method has an empty default, so an
 * implementer overrides only the events it handles, and ConnectionAdapterBase ignores them all.
 * The boolean[] parameters are the only way a handler can hand a yes/no answer back: it sets an
 * element of the array.
 */
package PriviVo;

/**
 * Connection and channel events: SshClient's (fire*) and SshConnection's, tagged with the
 * connection id (notify*). Each has a default that ignores it.
 */
public interface ConnectionListener {
    default void fireConnected(int statusCode, String description) {
    }

    default void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    }

    default void fireDisconnected(int statusCode, String description) {
    }

    default void fireError(int errorCode, String description) {
    }

    default void fireSSHChannelOpened(String channelId) {
    }

    default void fireSSHChannelClosed(String channelId) {
    }

    default void fireSSHChannelEOF(String channelId) {
    }

    default void fireSSHChannelData(String channelId, byte[] data) {
    }

    /**
     * The default leaves success untouched, so whatever value the firing side put in the array
     * stands.
     */
    default void fireSSHChannelRequest(String channelId, String requestType, byte[] packet, boolean[] success) {
    }

    default void fireSSHChannelRequested(String channelId, String requestType, byte[] packet) {
    }

    /**
     * accept, like success, is an array the handler may write into. An ignoring listener leaves it
     * as given.
     */
    default void fireSSHChannelOpenRequest(String channelId, String service, byte[] parameters, boolean[] accept) {
    }

    default void notifyError(Object connectionId, int code, String message) {
    }

    default void notifyClosed(String connectionId) {
    }

    default void notifyData(Object connectionId, byte[] data, boolean last) {
    }

    default void notifyWarning(Object connectionId, int code, String message) {
    }

    default void notifyInfo(Object connectionId, int code, String message) {
    }

    /**
     * The same answer-by-array rule applies to accept here.
     */
    default void notifyRequest(String connectionId, byte[] data, String channel, String user, String command, boolean[] accept) {
    }

    default void notifyString(String connectionId, String value) {
    }
}
