package PriviVo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket under an SSH session: connecting, raw sends, line reads for the version exchange, a
 * reader thread that hands incoming bytes to processInput, the shared lock and its waits, the
 * config() entry point, and the event hooks subclasses override.
 */
public class SshBase {
    public static final byte[] EMPTY = new byte[0];
    public static final byte[] EMPTY_BYTES = EMPTY;
    /** The handle value meaning "no handle open". */
    public static final byte[] NO_HANDLE = EMPTY;
    public static final String ROOT_PREFIX = "/";
    public static final byte[] LINE_TERMINATOR = {'\n'};

    /** Shared lock; every wait and wake-up of the session goes through it. */
    protected final Object lock = new Object();

    protected boolean closeStreams = true;
    protected boolean compressed = false;
    protected boolean fipsMode = false;
    protected boolean gssapiEnabled = false;
    /** Message types that end a custom authentication round. */
    protected byte[] customAuthData = {51, 52, 60};
    protected boolean keyExchangePending = false;

    private Object listener;
    private Object context;
    private Socket socket;
    private volatile InputStream input;
    private OutputStream output;
    private String remoteHost = "";
    private int remotePort = 22;
    private int timeout = 60;
    private boolean keepAlive = false;
    private int bufferSize = 65536;
    private int receiveBufferSize = 0;
    private int sendBufferSize = 0;
    private boolean blocking = true;
    private boolean kexMode = false;
    private boolean synchronous = true;
    private byte[] lineTerminator = EMPTY;
    private String encoding = "UTF8";
    private volatile boolean connected = false;
    private volatile boolean stopped = false;
    private volatile long lastActivity = 0;
    private Thread reader = null;
    /** The stream the reader thread reads; a reader of an earlier connection leaves this one alone. */
    private volatile InputStream readerInput = null;

    public SshBase(Object listener, Socket socket, Object context) {
        this.listener = listener;
        this.socket = socket;
        this.context = context;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    // Settings.

    public void setKeepAlive(boolean value) {
        keepAlive = value;
    }

    public void setBufferSize(int value) {
        bufferSize = value;
    }

    public void setReceiveBufferSize(int value) {
        receiveBufferSize = value;
    }

    public void setSendBufferSize(int value) {
        sendBufferSize = value;
    }

    public void setKexMode(boolean value) {
        kexMode = value;
    }

    public void setSynchronous(boolean value) {
        synchronous = value;
    }

    /**
     * Seconds to wait for the remote end before giving up; 0 waits forever.
     */
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPort(int value) {
        remotePort = value;
    }

    public int getPort() {
        return remotePort;
    }

    public String getHost() {
        return remoteHost;
    }

    /** Sets the remote host to connect to. */
    protected void setRemoteHost(String host) {
        remoteHost = host;
    }

    public void setEncoding(String value) {
        encoding = value;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getCharset() {
        return encoding;
    }

    protected void setLineTerminator(byte[] value) {
        lineTerminator = value;
    }

    /**
     * In blocking mode the caller reads the socket itself (readLine); leaving it starts the
     * reader thread that feeds processInput.
     */
    public void setBlocking(boolean value) {
        blocking = value;
        if (!value) {
            startReader();
        }
    }

    // config().

    /**
     * Reads ("Name") or writes ("Name=Value") a setting.
     */
    public String config(String text) {
        return handleOption(new ConfigOption(text));
    }

    protected String handleOption(ConfigOption option) {
        if (option.matches("Timeout")) {
            if (option.isRead()) {
                return "" + timeout;
            }
            setTimeout(option.getInt());
        }
        else if (option.matches("Encoding") || option.matches("CodePage")) {
            if (option.isRead()) {
                return encoding;
            }
            setEncoding(option.getString());
        }
        else if (option.matches("KeepAlive")) {
            if (option.isRead()) {
                return "" + keepAlive;
            }
            keepAlive = option.getBoolean();
        }
        return "";
    }

    // Connection.

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean value) {
        if (value) {
            if (!connected) {
                doConnect();
            }
        }
        else {
            closeTransport(true, true);
        }
    }

    protected void doConnect() {
        openTransport(true, true);
    }

    /**
     * Drops what is left of an earlier connection.
     */
    protected void prepareSocket() {
        if (socket != null || connected) {
            closeTransport(false, false);
        }
        stopped = false;
    }

    /**
     * Opens the TCP connection to the remote host and port.
     */
    protected void openTransport(boolean connect, boolean fireEvents) {
        resetBase();
        if (connect || socket == null) {
            if (remoteHost == null || remoteHost.length() == 0) {
                throw new SftpException(1000, "No remote host set.");
            }
            try {
                if (fireEvents) {
                    onConnectionStatus(remoteHost, remotePort, "Connecting to " + remoteHost + ":" + remotePort + ".", "Connection");
                }
                socket = new Socket();
                if (receiveBufferSize > 0) {
                    socket.setReceiveBufferSize(receiveBufferSize);
                }
                if (sendBufferSize > 0) {
                    socket.setSendBufferSize(sendBufferSize);
                }
                socket.setKeepAlive(keepAlive);
                socket.setTcpNoDelay(true);
                socket.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
            }
            catch (IOException e) {
                closeSocket();
                throw new SftpException(e, 1001, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + SftpException.describe(e));
            }
        }
        try {
            socket.setSoTimeout(timeout * 1000);
            input = socket.getInputStream();
            output = socket.getOutputStream();
        }
        catch (IOException e) {
            closeSocket();
            throw new SftpException(e, 1001, "Cannot open the connection: " + SftpException.describe(e));
        }
        connected = true;
        lastActivity = System.currentTimeMillis();
        if (fireEvents) {
            onConnected(0, "OK");
        }
    }

    /**
     * Closes the connection. fireEvents reports the disconnection when a connection was open.
     */
    protected void closeTransport(boolean graceful, boolean fireEvents) {
        boolean wasConnected;
        synchronized (lock) {
            wasConnected = connected;
            connected = false;
            stopped = true;
            closeSocket();
            lock.notifyAll();
        }
        if (wasConnected) {
            onClosed();
            if (fireEvents) {
                onDisconnected(0, "Disconnected.");
            }
        }
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        input = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    void shutdown() {
        closeTransport(true, true);
    }

    protected void resetBase() {
        stopped = false;
        lastActivity = System.currentTimeMillis();
    }

    public boolean isStopped() {
        return stopped;
    }

    // Raw IO.

    /**
     * Writes bytes to the socket.
     */
    protected void sendRaw(byte[] data, int offset, int count, int flags) throws IOException {
        OutputStream out = output;
        if (out == null) {
            throw new IOException("Not connected.");
        }
        out.write(data, offset, count);
        out.flush();
    }

    protected void sendLine(String line) {
        try {
            sendRaw(StringUtil.textToBytes(line + "\r\n"), 0, line.length() + 2, 0);
        }
        catch (IOException e) {
            closeTransport(false, false);
            throw new SftpException(e, 1000, "Error sending data: " + SftpException.describe(e));
        }
    }

    /**
     * Reads one line (up to '\n', carriage return dropped) straight from the socket, at most
     * maxLength characters.
     */
    protected String readLine(int maxLength) {
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                int c = input.read();
                if (c < 0) {
                    closeTransport(false, false);
                    throw new SftpException(1001, "Remote end disconnected.");
                }
                lastActivity = System.currentTimeMillis();
                if (c == '\n') {
                    break;
                }
                if (c != '\r') {
                    sb.append((char) c);
                }
                if (sb.length() >= maxLength) {
                    break;
                }
            }
        }
        catch (IOException e) {
            closeTransport(false, false);
            throw new SftpException(e, 1001, "Error reading from the remote end: " + SftpException.describe(e));
        }
        return sb.toString();
    }

    private void startReader() {
        synchronized (lock) {
            if (!connected || input == null || (reader != null && reader.isAlive() && readerInput == input)) {
                return;
            }
            final InputStream in = input;
            readerInput = in;
            reader = new Thread(new Runnable() {
                public void run() {
                    readLoop(in);
                }
            }, "ssh-reader");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readLoop(InputStream in) {
        byte[] buf = new byte[Math.max(bufferSize, 4096)];
        try {
            // A reader left from an earlier connection of this object stops at once.
            while (!stopped && in == input) {
                int n;
                try {
                    n = in.read(buf);
                }
                catch (java.net.SocketTimeoutException e) {
                    continue;
                }
                if (n < 0) {
                    break;
                }
                lastActivity = System.currentTimeMillis();
                if (n > 0) {
                    byte[] chunk = new byte[n];
                    System.arraycopy(buf, 0, chunk, 0, n);
                    // Under the lock: a connecting thread holds it until it waits, so nothing that
                    // arrives is dispatched before the packets it sends first (its KEXINIT).
                    synchronized (lock) {
                        processInput(chunk, false);
                    }
                }
            }
        }
        catch (Exception e) {
            if (!stopped && in == input) {
                reportError(e);
            }
        }
        finally {
            if (in == input) {
                closeTransport(false, true);
            }
        }
    }

    /**
     * Receives the bytes that arrive once the session leaves blocking mode.
     */
    public void processInput(byte[] data, boolean isEof) {
        onData(data, isEof);
    }

    // Waits.

    /**
     * Waits for the next change of state (a packet, a window adjust, a disconnection). Throws
     * when the connection is gone or nothing has arrived for the timeout.
     */
    protected void awaitEvent() {
        synchronized (lock) {
            try {
                lock.wait(100);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SftpException(301, "Interrupted.");
            }
        }
        if (!connected) {
            throw new SftpException(1001, "Remote end disconnected.");
        }
        if (timeout > 0 && System.currentTimeMillis() - lastActivity > timeout * 1000L) {
            SftpException error = new SftpException(301, "Timeout: no response from the remote end in " + timeout + " seconds.");
            closeTransport(false, true);
            throw error;
        }
    }

    protected void waitForSignal() {
        awaitEvent();
    }

    protected void idle(int millis) {
        SyncUtil.pause(lock, millis);
    }

    protected void processEvents() {
    }

    protected void prepareAction() {
        lastActivity = System.currentTimeMillis();
    }

    protected void finishAction() {
    }

    protected void endSession() {
    }

    protected void setConnectionState(boolean pending, boolean stop) {
        keyExchangePending = pending;
        if (stop) {
            stopped = true;
        }
    }

    // Errors.

    /**
     * Reports the error through onError and throws it.
     */
    protected void handleError(Exception e) {
        SftpException error = (e instanceof SftpException) ? (SftpException) e : new SftpException(e);
        onError(error.getCode(), error.getMessage());
        throw error;
    }

    /**
     * Reports the error through onError only.
     */
    protected void reportError(Exception e) {
        SftpException error = (e instanceof SftpException) ? (SftpException) e : new SftpException(e);
        onError(error.getCode(), error.getMessage());
    }

    /**
     * 0 when value is the given text (case ignored), 1 otherwise.
     */
    protected static int parseFlag(String value, String text) {
        return (value != null && value.trim().equalsIgnoreCase(text)) ? 0 : 1;
    }

    /** Message id of a received SSH payload. */
    protected static int messageType(SftpPacket packet) {
        return packet.byteAt(0);
    }

    /** Type of a received SFTP packet. */
    protected static int packetType(SftpPacket packet) {
        return packet.byteAt(0);
    }

    // Event hooks.

    public void onConnected(int statusCode, String description) {
    }

    public void onConnectionStatus(String host, int port, String message, String category) {
    }

    public void onDisconnected(int statusCode, String description) {
    }

    public void onError(int code, String message) {
    }

    public void onErrorCode(int code, String message) {
        onError(code, message);
    }

    public void onWarning(int code, String message) {
    }

    public void onInfo(int code, String message) {
    }

    public void onClosed() {
    }

    public void onData(byte[] data, boolean last) {
    }

    public void onRequest(byte[] data, String channel, String user, String command, boolean[] signSettings) {
    }

    public void onString(String value) {
    }

    // Deferred events (PendingRequest) delivered to the hooks.

    protected void sendCommand(String command) {
        onString(command);
    }

    protected void sendBytes(byte[] data, String channel, String user, String command, boolean[] signSettings) {
        onRequest(data, channel, user, command, signSettings);
    }

    protected void sendDisconnect(SftpException e) {
        onDisconnected((e == null) ? 0 : e.getCode(), (e == null) ? "" : e.getMessage());
    }

    protected void sendReset(SftpException e) {
        if (e != null) {
            onError(e.getCode(), e.getMessage());
        }
    }

    /**
     * first is the data (byte[]) and second whether it is the last (Boolean).
     */
    protected void sendObject(SftpException e, Object first, Object second) {
        if (e != null) {
            onError(e.getCode(), e.getMessage());
        }
        else if (first instanceof byte[]) {
            onData((byte[]) first, Boolean.TRUE.equals(second));
        }
    }

    protected void sendString(String value, SftpException e) {
        if (e != null) {
            onWarning(e.getCode(), e.getMessage());
        }
        onString(value);
    }

    protected void sendClear(SftpException e) {
        onClosed();
    }

    // Server-side connection settings.

    private int writeTimeout = 60;
    private int windowSize = 0;
    private int packetSize = 0;
    private int maxChannels = 0;
    private boolean logEnabled = false;
    private String locale = "";
    private String authMethods = "";
    private int timeoutOption = 0;
    private int gssapiMechanisms = 0;
    private String kerberosSpn = "";

    public void setReadTimeout(int seconds) {
        if (seconds > 0) {
            setTimeout(seconds);
        }
    }

    public void setWriteTimeout(int seconds) {
        writeTimeout = seconds;
    }

    /**
     * The window offered to the peer (config MaxWindowSize).
     */
    public void setWindowSize(int value) {
        windowSize = value;
        if (value > 0) {
            config("MaxWindowSize=" + value);
        }
    }

    /**
     * The largest packet accepted from the peer (config MaxPacketSize).
     */
    public void setPacketSize(int value) {
        packetSize = value;
        if (value > 0) {
            config("MaxPacketSize=" + value);
        }
    }

    public void setMaxChannels(int value) {
        maxChannels = value;
    }

    public void setLogEnabled(boolean value) {
        logEnabled = value;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLocale(String value) {
        locale = (value == null) ? "" : value;
    }

    /**
     * Applies one "Name=Value" setting through config.
     */
    public void setLogOption(String setting) {
        config(setting);
    }

    public void setAuthMethods(String value) {
        authMethods = (value == null) ? "" : value;
    }

    public String getAuthMethods() {
        return authMethods;
    }

    public void setTimeoutOption(int value) {
        timeoutOption = value;
    }

    public void setGssapiMechanisms(int value) {
        gssapiMechanisms = value;
    }

    public void setKerberosSpn(String value) {
        kerberosSpn = (value == null) ? "" : value;
    }

    public String getUsername() {
        return "";
    }

    /**
     * Starts an accepted connection: streams, connected state and the connected event.
     */
    protected void startKeyExchange(boolean fireEvents) {
        openTransport(false, fireEvents);
    }

    /**
     * Lets the reader thread run the session.
     */
    protected void startSession() {
        setBlocking(false);
    }

    /**
     * Closes the session (see closeTransport).
     */
    protected void closeSession(boolean graceful, boolean fireEvents) {
        closeTransport(graceful, fireEvents);
    }

    // Error reports from the protocol layers.

    public void reportError(int code, String message) {
        onError(code, message);
    }

    public void reportWarning(int code, String message) {
        onWarning(code, message);
    }

    public void reportException(SftpException e) {
        reportError(e.getCode(), e.getMessage());
    }
}
