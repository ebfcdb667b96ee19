/*
 * Runs the listening side of an SSH server and fans its events out to overridable hooks.
 * setListening binds a ServerSocket and starts a daemon accept thread; for each socket, acceptLoop
 * asks onConnectionRequest, numbers the connection, stores it in the shared connections table,
 * calls onConnected and runs it on its own daemon thread. sweepConnections, run after each accept
 * and on each one-second accept timeout, reports finished connections through onDisconnected and
 * removes them. The fire* methods are the entry points the connections call; each passes its
 * arguments to an on* hook, some of which chain to a second hook.
 */
package PriviVo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The listening side of an SSH server: accepts connections on the port (getPort), asks
 * onConnectionRequest whether to take each, builds it with createConnection and starts it with
 * runConnection on its own thread. The connections report back through the fire* methods,
 * which hand on to the on* hooks the server classes override.
 */
public class SshSession extends SshBase {
    // connection id to connection (SshBase)
    private final Hashtable connections = new Hashtable();
    /**
     * Replaced on every start of listening; acceptLoop keeps its own copy so it can tell whether a
     * newer socket has taken over.
     */
    private ServerSocket serverSocket = null;
    private Thread acceptThread = null;
    /**
     * Volatile because the accept thread polls it while other threads change it.
     */
    private volatile boolean listening = false;
    /**
     * Only read and incremented while holding the connections lock, so two ids never clash.
     */
    private int nextConnectionId = 0;
    private Object eventTarget = null;
    private String versionString = "";

    /**
     * The defaults below are kept here and changed through configure; a connection reads them
     * through the getters.
     */
    private int readTimeout = 60;
    private int writeTimeout = 60;
    /**
     * 2097152 is 2 MiB and 32768 is 32 KiB.
     */
    private int windowSize = 2097152;
    private int packetSize = 32768;
    private int maxChannels = 10;
    private boolean logEnabled = false;
    private String locale = "";
    private boolean logPackets = false;
    private String authMethods = "password,publickey,keyboard-interactive";
    private int timeoutOption = 0;
    private String keyboardInteractiveName = "";
    private Vector keyboardInteractivePrompts = new Vector();

    /**
     * The base is built without any of its three arguments; the server's settings live in the
     * fields above.
     */
    public SshSession() {
        super(null, null, null);
    }

    // Settings copied into each connection.

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getMaxChannels() {
        return maxChannels;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getLocale() {
        return locale;
    }

    public boolean getLogPackets() {
        return logPackets;
    }

    public String getAuthMethods() {
        return authMethods;
    }

    public int getTimeoutOption() {
        return timeoutOption;
    }

    /**
     * Always the empty string; the listening side has no user of its own.
     */
    public String getUsername() {
        return "";
    }

    public String getKeyboardInteractiveName() {
        return keyboardInteractiveName;
    }

    /**
     * The AuthPrompt objects of keyboard-interactive authentication.
     */
    public Vector getKeyboardInteractivePrompts() {
        return keyboardInteractivePrompts;
    }

    /**
     * The last version string reported through onSetting.
     */
    protected void writeVersion(String value) {
        versionString = value;
    }

    // Configuration.

    @Override
    protected String handleOption(ConfigOption option) {
        // Option handling for this class and its subclasses goes through configure, which passes
        // any name it does not know to SshBase.
        return configure(option);
    }

    /**
     * For a known name, a get returns the current value as text and a set stores it and returns
     * the empty string. PacketSize and MaxPacketSize are two names for the same field.
     */
    protected String configure(ConfigOption option) {
        if (option.hasName("ReadTimeout")) {
            if (option.isGet()) {
                return readTimeout + "";
            }
            readTimeout = option.getIntValue();
        }
        else if (option.hasName("WriteTimeout")) {
            if (option.isGet()) {
                return writeTimeout + "";
            }
            writeTimeout = option.getIntValue();
        }
        else if (option.hasName("WindowSize")) {
            if (option.isGet()) {
                return windowSize + "";
            }
            windowSize = option.getIntValue();
        }
        else if (option.hasName("PacketSize") || option.hasName("MaxPacketSize")) {
            if (option.isGet()) {
                return packetSize + "";
            }
            packetSize = option.getIntValue();
        }
        else if (option.hasName("MaxChannels")) {
            if (option.isGet()) {
                return maxChannels + "";
            }
            maxChannels = option.getIntValue();
        }
        else if (option.hasName("Locale")) {
            if (option.isGet()) {
                return locale;
            }
            locale = option.getValue();
        }
        else if (option.hasName("AuthMethods")) {
            if (option.isGet()) {
                return authMethods;
            }
            authMethods = option.getValue();
        }
        else if (option.hasName("KeyboardInteractiveName")) {
            if (option.isGet()) {
                return keyboardInteractiveName;
            }
            keyboardInteractiveName = option.getValue();
        }
        else if (option.hasName("KeyboardInteractivePrompts")) {
            if (option.isGet()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < keyboardInteractivePrompts.size(); i++) {
                    AuthPrompt prompt = (AuthPrompt) keyboardInteractivePrompts.get(i);
                    // Rebuilds the set format: prompts "Password" (no echo) and "Code" (echo) give
                    // "Password,Code(echo)".
                    sb.append((i > 0) ? "," : "").append(prompt.getPrompt()).append(prompt.isEcho() ? "(echo)" : "");
                }
                return sb.toString();
            }
            // comma-separated prompts; "(echo)" at the end of one echoes its answer
            keyboardInteractivePrompts = new Vector();
            String[] prompts = StringUtil.split(option.getValue(), ",", true);
            for (int i = 0; i < prompts.length; i++) {
                boolean echo = prompts[i].endsWith("(echo)");
                // 6 is the length of "(echo)", so its removal leaves just the prompt text.
                String text = echo ? prompts[i].substring(0, prompts[i].length() - 6) : prompts[i];
                // Empty entries, including a bare "(echo)", add no prompt.
                if (text.length() > 0) {
                    keyboardInteractivePrompts.add(new AuthPrompt(text, echo));
                }
            }
        }
        else if (option.hasName("LogSSHPackets")) {
            if (option.isGet()) {
                return logPackets + "";
            }
            logPackets = option.getBoolValue();
        }
        else if (option.hasName("LogEnabled")) {
            if (option.isGet()) {
                return logEnabled + "";
            }
            logEnabled = option.getBoolValue();
        }
        else {
            // Names this class does not know return whatever the base class answers.
            return super.handleOption(option);
        }
        return "";
    }

    /**
     * Takes the object that receives the events; subclasses keep the kinds they know.
     */
    public void attach(Object target) {
        eventTarget = target;
    }

    // Listening.

    public boolean isListening() {
        return listening;
    }

    /**
     * Starts or stops accepting connections on getPort(); stopping also closes every connection.
     */
    public void setListening(boolean value) throws SftpException {
        // Asking for the state already in force does nothing, so repeated calls are harmless.
        if (value == listening) {
            return;
        }
        if (value) {
            try {
                serverSocket = new ServerSocket();
                // Address reuse must be set before bind to take effect; it lets the port be bound
                // again soon after a previous listener closed.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(getPort()));
                // A one-second accept timeout lets the accept loop wake up to sweep closed
                // connections and re-check the listening flag.
                serverSocket.setSoTimeout(1000);
            }
            catch (IOException e) {
                // Bind or setup failure is reported with code 1001, and listening stays false.
                throw new SftpException(e, 1001, "Cannot listen on port " + getPort() + ": " + SftpException.describe(e));
            }
            // Set under the same lock acceptLoop uses when it clears the flag on exit.
            synchronized (this) {
                listening = true;
            }
            acceptThread = new Thread(new Runnable() {
                public void run() {
                    acceptLoop();
                }
            }, "ssh-server-accept");
            // Daemon, so the accept thread alone does not keep the JVM running.
            acceptThread.setDaemon(true);
            acceptThread.start();
        }
        else {
            listening = false;
            try {
                // Closing the socket makes a blocked accept throw IOException, which ends
                // acceptLoop.
                serverSocket.close();
            }
            catch (IOException ignored) {
            }
            // Each connection is told to close its transport; the sweep after the loop reports and
            // removes those that have already stopped.
            Cursor2 ids = ChannelRegistry.cursorOf(connections);
            while (ids.hasNext()) {
                SshBase connection = (SshBase) connections.get(ids.current());
                if (connection != null) {
                    connection.closeTransport(true, false);
                }
            }
            sweepConnections();
        }
    }

    /**
     * Another name for the listening state; setActive likewise calls setListening.
     */
    public boolean isActive() {
        return isListening();
    }

    public void setActive(boolean value) throws SftpException {
        setListening(value);
    }

    private void acceptLoop() {
        // Works on the socket it started with, even if setListening later puts a new one into
        // serverSocket.
        ServerSocket ownSocket = serverSocket;
        while (listening) {
            Socket socket;
            try {
                socket = ownSocket.accept();
            }
            catch (SocketTimeoutException e) {
                // No client within the timeout: a chance to report finished connections, then the
                // loop re-checks listening.
                sweepConnections();
                continue;
            }
            catch (IOException e) {
                // Any other accept failure, such as the socket closed by setListening(false), ends
                // the loop.
                break;
            }
            sweepConnections();
            // Starts as true, so with the default empty onConnectionRequest every connection is
            // taken; a hook refuses by setting accept[0] to false.
            boolean[] accept = new boolean[]{true};
            onConnectionRequest(socket.getInetAddress().getHostAddress(), socket.getPort(), accept);
            if (!accept[0]) {
                try {
                    socket.close();
                }
                catch (IOException ignored) {
                }
                continue;
            }
            final String id;
            synchronized (connections) {
                // Ids are consecutive decimal strings: the first connection is "1", the next "2".
                id = "" + (++nextConnectionId);
            }
            try {
                // The default createConnection throws SftpException 702; that lands in the catch
                // below, which reports onError and closes the socket, and nothing is stored under
                // the id.
                final SshBase connection = createConnection(socket, id);
                // Stored before onConnected and before the worker starts, so hooks and
                // getConnection can already find it.
                connections.put(id, connection);
                onConnected(id, 0, "Connected.");
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        try {
                            runConnection(connection);
                        }
                        catch (RuntimeException e) {
                            // A failure while running is reported with the connection's id and
                            // code; the entry stays in the table until a sweep finds it stopped
                            // and not connected.
                            SftpException error = (e instanceof SftpException) ? (SftpException) e : new SftpException(e);
                            onError(id, error.getCode(), error.getMessage());
                        }
                    }
                }, "ssh-server-" + id);
                worker.setDaemon(true);
                worker.start();
            }
            catch (RuntimeException e) {
                // Non-SftpException runtime errors are wrapped so onError always gets a code and
                // message.
                SftpException error = (e instanceof SftpException) ? (SftpException) e : new SftpException(e);
                onError(id, error.getCode(), error.getMessage());
                try {
                    socket.close();
                }
                catch (IOException ignored) {
                }
            }
        }
        // Closes the socket on every exit path, including an IOException break.
        try {
            ownSocket.close();
        }
        catch (IOException ignored) {
        }
        synchronized (this) {
            // Clears the flag only if no newer socket was bound meanwhile, so a loop ending late
            // cannot stop a later listener.
            if (serverSocket == ownSocket) {
                listening = false;
            }
        }
    }

    /**
     * Reports and drops the connections that have closed.
     */
    private void sweepConnections() {
        // A connection counts as finished only when it is both stopped and no longer connected.
        Cursor2 ids = ChannelRegistry.cursorOf(connections);
        while (ids.hasNext()) {
            String id = (String) ids.current();
            SshBase connection = (SshBase) connections.get(id);
            if (connection != null && connection.isStopped() && !connection.isConnected()) {
                try {
                    // The finally removes the entry even if the onDisconnected hook throws, so no
                    // connection is reported twice.
                    onDisconnected(id, 0, "Disconnected.");
                }
                finally {
                    connections.remove(id);
                }
            }
        }
    }

    /**
     * The connection for a client socket.
     */
    protected SshBase createConnection(Socket socket, String connectionId) {
        // Subclasses override this; with the default, every accepted socket is closed after
        // onError with code 702.
        throw new SftpException(702, "This server cannot create connections.");
    }

    /**
     * Runs a new connection (on its own thread).
     */
    protected void runConnection(Object connection) {
    }

    // Connections and channels.

    /**
     * The connections by id.
     */
    public Hashtable getConnections() {
        // The live table, not a copy; changes through it are seen by the accept thread and the
        // sweeps.
        return connections;
    }

    public SshBase getConnection(String connectionId) {
        // The null check matters because Hashtable.get throws NullPointerException for a null key.
        return (connectionId == null) ? null : (SshBase) connections.get(connectionId);
    }

    /**
     * The channel with the id ("connection id.channel number", as the connections name their
     * channels) on any connection, or null.
     */
    public SshChannel findChannel(String channelId) {
        // Only connections that are SshTransport instances are searched; the first channel whose
        // id equals channelId wins, and a null channelId matches nothing.
        Cursor2 ids = ChannelRegistry.cursorOf(connections);
        while (ids.hasNext()) {
            Object connection = connections.get(ids.current());
            if (connection instanceof SshTransport) {
                Cursor2 channels = ChannelRegistry.iterate(((SshTransport) connection).getChannels().values());
                while (channels.hasNext()) {
                    SshChannel channel = (SshChannel) channels.current();
                    if (channel.getChannelId().equals(channelId)) {
                        return channel;
                    }
                }
            }
        }
        return null;
    }

    // Events from the connections, handed on to the hooks.

    public void fireError(String connectionId, int code, String message) {
        onError(connectionId, code, message);
    }

    public void fireWarning(String connectionId, int code, String message) {
        // Warnings keep only the message; the code is dropped on the way to onStatus.
        onStatus(connectionId, message);
    }

    public void fireLog(String connectionId, String message) {
        onStatus(connectionId, message);
    }

    public void fireServiceRequest(String connectionId, String serviceName, boolean[] accept) {
        onServiceRequest(connectionId, serviceName, accept);
    }

    public void fireUserAuthRequest(String connectionId, String user, String service, String method, String password,
                                    boolean[] accept, boolean[] partialSuccess, String[] availableMethods) {
        onUserAuth(connectionId, user, service, method, password, accept, partialSuccess, availableMethods);
    }

    /**
     * The SFTP form; basePath is set by the server from the authentication result.
     */
    public void fireUserAuthRequest(String connectionId, String user, String service, String method, String password,
                                    boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] basePath) {
        // Hands on the same eight arguments as the form without basePath; basePath is not passed
        // to the hooks.
        onUserAuth(connectionId, user, service, method, password, accept, partialSuccess, availableMethods);
    }

    public void fireChannelOpenRequest(String connectionId, String channelId, String channelType, byte[] data, boolean[] accept) {
        onChannelOpen(connectionId, channelId, channelType, data, accept);
    }

    public void fireChannelOpened(String connectionId, SshChannel channel) {
        // Both hooks run, onChannelOpened first and then onChannelAttached.
        onChannelOpened(connectionId, channel);
        onChannelAttached(connectionId, channel);
    }

    /**
     * The peer sent EOF on the channel.
     */
    public void fireChannelEof(String connectionId, SshChannel channel) {
        onChannelEof(connectionId, channel.getChannelId());
    }

    public void fireChannelData(String connectionId, String channelId, byte[] data) {
        onChannelData(connectionId, channelId, data);
    }

    public void fireChannelRequest(String connectionId, String channelId, String requestType, byte[] data, boolean[] accept) {
        // The accept array lets the hook answer the request; fireChannelRequestReceived below has
        // no answer slot and goes through onChannelEvent to onChannelRequested.
        onChannelRequest(connectionId, channelId, requestType, data, accept);
    }

    public void fireChannelRequestReceived(String connectionId, String channelId, String requestType, byte[] data) {
        onChannelEvent(connectionId, channelId, requestType, data);
    }

    public void fireChannelClosed(String connectionId, String channelId) {
        // The channel is looked up on every connection by its id; if none has it, no hook is
        // called.
        SshChannel channel = findChannel(channelId);
        if (channel != null) {
            onChannelClosed(connectionId, channel);
        }
    }

    public void fireTcpipForwardRequest(String connectionId, String address, int[] port, boolean[] accept) {
        // port is an array, so the hook can write back the port it actually uses.
        onForwardRequest(connectionId, address, port, accept);
    }

    public void fireCancelTcpipForward(String connectionId, String address, int port) {
        // A cancelled forward is reported through onPortForward.
        onPortForward(connectionId, address, port);
    }

    public void fireResolvePath(String connectionId, String user, String path, int control, String[] resolvedPath, int[] status) {
        onResolvePath(connectionId, user, path, control, resolvedPath, status);
    }

    public void fireGetAttributes(String connectionId, String user, String path, int fileAttributes, FileAttributes attributes, int[] status) {
        onGetAttributes(connectionId, user, path, fileAttributes, attributes, status);
    }

    public void fireSetAttributes(String connectionId, String user, String path, FileAttributes attributes, int[] status) {
        onSetAttributes(connectionId, user, path, attributes, status);
    }

    public void fireOpenFile(String connectionId, String user, String path, int access, int condition, FileAttributes attributes,
                             String[] fileId, int[] status) {
        onFileOpen(connectionId, user, path, access, condition, attributes, fileId, status);
    }

    public void fireOpenDir(String connectionId, String user, String path, int[] status) {
        onDirList(connectionId, user, path, status);
    }

    public void fireCreateDir(String connectionId, String user, String path, FileAttributes attributes, int[] status) {
        onDirCreate(connectionId, user, path, attributes, status);
    }

    public void fireRemoveDir(String connectionId, String user, String path, int[] status) {
        onDirRemove(connectionId, user, path, status);
    }

    public void fireReadFile(String connectionId, String user, String handle, long offset, int maxBytesToRead, int[] status) {
        onFileRead(connectionId, user, handle, offset, maxBytesToRead, status);
    }

    public void fireWriteFile(String connectionId, String user, String handle, long offset, int[] status) {
        onFileWrite(connectionId, user, handle, offset, status);
    }

    public void fireRenameFile(String connectionId, String user, String oldPath, String newPath, int flags, int[] status) {
        onFileRename(connectionId, user, oldPath, newPath, flags, status);
    }

    public void fireCloseFile(String connectionId, String user, String path, String handle, int[] status) {
        onFileClose(connectionId, user, path, handle, status);
    }

    public void fireRemoveFile(String connectionId, String user, String path, int[] status) {
        onFileRemove(connectionId, user, path, status);
    }

    // Hooks the servers override.

    protected void onConnectionRequest(String address, int port, boolean[] accept) {
    }

    protected void onConnected(String connectionId, int statusCode, String description) {
    }

    protected void onDisconnected(String connectionId, int statusCode, String description) {
    }

    protected void onError(String connectionId, int code, String message) {
    }

    public void onStatus(String connectionId, String message) {
    }

    /**
     * Empty here; writeVersion is the method that stores a value.
     */
    public void onSetting(String setting, String value) {
    }

    /**
     * Called when the state of the channels changes.
     */
    public void updateState(boolean pending, boolean stop) {
    }

    public void onServiceRequest(String connectionId, String serviceName, boolean[] accept) {
    }

    /**
     * Chains to onUserAuthRequest, so a subclass may override either level; overriding this one
     * skips the inner hook.
     */
    public void onUserAuth(String connectionId, String user, String service, String method, String password,
                           boolean[] accept, boolean[] partialSuccess, String[] availableMethods) {
        onUserAuthRequest(connectionId, user, service, method, password, accept, partialSuccess, availableMethods);
    }

    public void onUserAuthRequest(String connectionId, String user, String service, String method, String password,
                                  boolean[] accept, boolean[] partialSuccess, String[] availableMethods) {
    }

    /**
     * Chains to onChannelOpenRequest in the same way, and onChannelEvent chains to
     * onChannelRequested.
     */
    public void onChannelOpen(String connectionId, String channelId, String channelType, byte[] data, boolean[] accept) {
        onChannelOpenRequest(connectionId, channelId, channelType, data, accept);
    }

    public void onChannelOpenRequest(String connectionId, String channelId, String channelType, byte[] data, boolean[] accept) {
    }

    public void onChannelOpened(String connectionId, SshChannel channel) {
    }

    public void onChannelAttached(String connectionId, SshChannel channel) {
    }

    public void onChannelClosed(String connectionId, SshChannel channel) {
    }

    public void onChannelEof(String connectionId, String channelId) {
    }

    public void onChannelData(String connectionId, String channelId, byte[] data) {
    }

    public void onChannelRequest(String connectionId, String channelId, String requestType, byte[] data, boolean[] accept) {
    }

    public void onChannelEvent(String connectionId, String channelId, String eventType, byte[] data) {
        onChannelRequested(connectionId, channelId, eventType, data);
    }

    public void onChannelRequested(String connectionId, String channelId, String requestType, byte[] data) {
    }

    public void onForwardRequest(String connectionId, String address, int[] port, boolean[] accept) {
    }

    public void onPortForward(String connectionId, String address, int port) {
    }

    /**
     * The SFTP hooks below get their answers back through the one-element arrays: status,
     * resolvedPath, fileId, and the FileAttributes object.
     */
    public void onResolvePath(String connectionId, String user, String path, int control, String[] resolvedPath, int[] status) {
    }

    public void onGetAttributes(String connectionId, String user, String path, int fileAttributes, FileAttributes attributes, int[] status) {
    }

    public void onSetAttributes(String connectionId, String user, String path, FileAttributes attributes, int[] status) {
    }

    public void onFileOpen(String connectionId, String user, String path, int access, int condition, FileAttributes attributes,
                           String[] fileId, int[] status) {
    }

    public void onDirList(String connectionId, String user, String path, int[] status) {
    }

    public void onDirCreate(String connectionId, String user, String path, FileAttributes attributes, int[] status) {
    }

    public void onDirRemove(String connectionId, String user, String path, int[] status) {
    }

    public void onFileRead(String connectionId, String user, String handle, long offset, int maxBytesToRead, int[] status) {
    }

    public void onFileWrite(String connectionId, String user, String handle, long offset, int[] status) {
    }

    public void onFileRename(String connectionId, String user, String oldPath, String newPath, int flags, int[] status) {
    }

    public void onFileClose(String connectionId, String user, String path, String handle, int[] status) {
    }

    public void onFileRemove(String connectionId, String user, String path, int[] status) {
    }
}
