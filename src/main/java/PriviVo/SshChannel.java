package PriviVo;

/**
 * One SSH channel: its local and remote ids, and the window and packet size of each side.
 */
public class SshChannel {
    private final SshTransport owner;
    private final String type;
    private final String key;
    private int localId = 0;
    private int localWindow = 0;
    private int localPacketSize = 0;
    private int recipientId = 0;
    private long remoteWindow = 0;
    private int remotePacketSize = 0;
    private volatile boolean closed = false;
    // data that did not fit into the remote window yet
    private java.io.ByteArrayOutputStream pendingData = new java.io.ByteArrayOutputStream();

    SshChannel(SshTransport owner, String type, String key) {
        this.owner = owner;
        this.type = type;
        this.key = key;
    }

    public void initLocal(int id, int window, int packetSize) {
        localId = id;
        localWindow = window;
        localPacketSize = packetSize;
    }

    public void initRemote(int id, long window, int packetSize) {
        recipientId = id;
        remoteWindow = window;
        remotePacketSize = packetSize;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    /**
     * The local channel number as text (the channel's key in the channel table).
     */
    public String getId() {
        return key;
    }

    public String getChannelId() {
        return key;
    }

    public int getLocalId() {
        return localId;
    }

    public int getChannelNumber() {
        return localId;
    }

    public int getRecipientId() {
        return recipientId;
    }

    public int getLocalWindow() {
        return localWindow;
    }

    public int getLocalPacketSize() {
        return localPacketSize;
    }

    public int getRemotePacketSize() {
        return remotePacketSize;
    }

    /**
     * The remote window, capped to an int.
     */
    public int getRemoteWindow() {
        return (int) Math.min(remoteWindow, Integer.MAX_VALUE);
    }

    public int getWindowSize() {
        return getRemoteWindow();
    }

    public void consumeRemoteWindow(int count) {
        remoteWindow -= count;
    }

    public void addRemoteWindow(int count) {
        remoteWindow += count & 0xFFFFFFFFL;
        ChannelRegistry.wakeAll(owner.lock);
    }

    public void addLocalWindow(int count) {
        localWindow += count;
    }

    /**
     * Counts received bytes against the local window.
     */
    public void addReceived(int count) {
        localWindow -= count;
    }

    public boolean isClosed() {
        return closed;
    }

    public void markClosed() {
        closed = true;
    }

    public void releaseResources() {
        ChannelRegistry.wakeAll(owner.lock);
    }

    /**
     * Sends an SSH packet that belongs to this channel.
     */
    public void send(SftpPacket packet) {
        owner.sendPacket(packet);
    }

    /**
     * Sends data on this channel, split to the remote window and packet size.
     */
    public void write(byte[] data, int offset, int count) {
        owner.sendChannelData(this, data, offset, count);
    }

    public int getRemoteId() {
        return recipientId;
    }

    public int getLocalWindowSize() {
        return localWindow;
    }

    public int getLocalMaxPacketSize() {
        return localPacketSize;
    }

    public int getRemoteWindowSize() {
        return getRemoteWindow();
    }

    public int getRemoteMaxPacketSize() {
        return remotePacketSize;
    }

    public void decreaseRemoteWindow(int count) {
        consumeRemoteWindow(count);
    }

    /**
     * Keeps data to send once the remote window opens.
     */
    public synchronized void addPendingData(byte[] data, int offset, int count) {
        pendingData.write(data, offset, count);
    }

    /**
     * Takes the data kept by addPendingData.
     */
    public synchronized byte[] getPendingData() {
        byte[] data = pendingData.toByteArray();
        pendingData.reset();
        return data;
    }

    /**
     * Sends CHANNEL_EOF: no more data from this side.
     */
    public void sendEof() {
        SftpPacket packet = SshTransport.newPacket((byte) 96);
        packet.putInt(recipientId);
        owner.sendPacket(packet);
    }

    /**
     * Sends CHANNEL_CLOSE and closes the channel.
     */
    public void close() {
        if (!closed) {
            SftpPacket packet = SshTransport.newPacket((byte) 97);
            packet.putInt(recipientId);
            owner.sendPacket(packet);
        }
        owner.closeChannel(this);
    }
}
