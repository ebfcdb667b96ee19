/*
 * SshBase subclass that forwards each error, close, data, warning, info, request and string
 * callback to its ConnectionListener, tagged with connectionId. The connected flag is kept here
 * through setConnected and isConnected. clone always throws SftpException 702.
 */
package PriviVo;

import java.net.Socket;

public class SshConnection extends SshBase implements Cloneable {
    private ConnectionListener listener = null;
    /**
     * Starts at 16 when the base reports compression and at 0 otherwise, and only whether it is
     * positive matters. The first onData call sets it to 0 on either branch, so at most one packet
     * is ever checked. While it is positive, that packet must hold at least four bytes.
     */
    private int expectedLead = 0;
    protected boolean connected = false;
    protected String connectionId = null;

    SshConnection(ConnectionListener listener, Socket socket, Object context, String connectionId) {
        super(null, socket, context);
        this.listener = listener;
        // compressed is read after the super constructor has run, so the value SshBase sets
        // decides whether a lead is expected.
        this.expectedLead = this.compressed ? 16 : 0;
        this.connectionId = connectionId;
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void onError(int code, String message) {
        this.listener.notifyError((Object) this.connectionId, code, message);
    }

    @Override
    public void onClosed() {
        this.listener.notifyClosed(this.connectionId);
    }

    @Override
    public void onData(byte[] data, boolean last) {
        // While a lead is expected, a packet starting with 20 0 0 12 is swallowed once.
        if (this.expectedLead <= 0 || data[0] != 20 || data[1] != 0 || data[2] != 0 || data[3] != 12) {
            this.expectedLead = 0;
            this.listener.notifyData((Object) this.connectionId, data, last);
        } else {
            this.expectedLead = 0;
        }

    }

    @Override
    public void onWarning(int code, String message) {
        this.listener.notifyWarning((Object) this.connectionId, code, message);
    }

    @Override
    public void onInfo(int code, String message) {
        this.listener.notifyInfo((Object) this.connectionId, code, message);
    }

    @Override
    public void onRequest(byte[] data, String channel, String user, String command, boolean[] signSettings) {
        this.listener.notifyRequest(this.connectionId, data, channel, user, command, signSettings);
    }

    @Override
    public void onString(String value) {
        this.listener.notifyString(this.connectionId, value);
    }

    @Override
    public Object clone() {
        throw new SftpException(702, "Clone is not supported by Connection.");
    }
}
