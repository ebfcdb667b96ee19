package ObnoLin;

/**
 * Base of the socket components: the lock their threads share, the local address a socket binds
 * to, the SSL settings, configuration by name, and the error hooks a subclass raises its events
 * from.
 */
abstract class SocketComponent {

    /** The local address: the host (normalized) and port a socket binds to. */
    static class LocalAddress {
        String host = "";
        int port = 0;

        void setHost(String host) {
            this.host = host == null ? "" : host;
        }
    }

    protected final Object owner;
    /** Shared by the component's threads; waiters in doEvents are woken by notifyAll on it. */
    protected final Object lock;
    /** The local host as set, before normalizing. */
    protected String localHostValue = null;
    protected final LocalAddress localAddress = new LocalAddress();
    protected boolean sslEnabled = false;
    protected Object sslCertificate = null;
    protected int sslStartMode = 0;

    SocketComponent(Object owner, Object lockObject) {
        this.owner = owner;
        this.lock = lockObject != null ? lockObject : new Object();
    }

    public String getLocalHost() {
        return localHostValue != null ? localHostValue : "";
    }

    public void setLocalHost(String host) throws NativeIpException {
        localHostValue = host;
        localAddress.setHost(Utils.normalizeHost(host));
    }

    public int getLocalPort() {
        return localAddress.port;
    }

    public void setLocalPort(int port) throws NativeIpException {
        if (port < 0 || port > 65535)
            throw new NativeIpException(ConfigEntry.ERR_BAD_VALUE, "Invalid port: " + port + ".");
        localAddress.port = port;
    }

    public Object getSslCertificate() {
        return sslCertificate;
    }

    public int getSslStartMode() {
        return sslStartMode;
    }

    /**
     * Settings by name: "Name=value" sets, "Name" reads. The base knows none.
     */
    protected String handleConfig(ConfigEntry config) {
        throw new NativeIpException(ConfigEntry.ERR_BAD_VALUE, "Unsupported configuration setting: " + config.getName());
    }

    /**
     * Checked before a socket is opened; a subclass refuses here when it is not ready.
     */
    protected void ensureReady() throws NativeIpException {
    }

    /**
     * Lets the other threads of the component run for a moment: waits on the lock (releasing it)
     * until notified or 10 ms have passed.
     */
    protected void doEvents() {
        synchronized (lock) {
            try {
                lock.wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Raises the component's Error event; the base has no listeners.
     */
    protected void fireError(int code, String description) {
    }

    /**
     * Passes an exception caught on a background thread to the component; the base drops it.
     */
    protected void reportException(Exception ex) {
    }
}
