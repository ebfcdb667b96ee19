/*
 * Runs a TCP server socket on a background thread, passing each accepted connection to a subclass.
 * setListening(true) creates and configures a ServerSocket and binds it to the configured host and
 * port, or to the next usable port of portRange. It then starts a thread that runs runAcceptLoop
 * and waits until that thread sets listening. The loop checks hasFreeSlot before each hand-off to
 * handleAccepted and closes sockets that are refused, fail or are not kept. stopServer, under the
 * lock, clears listening and closes the socket, so the blocked accept fails and the loop ends.
 */
package ObnoLin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TcpListener listens for and accepts incoming TCP connections and hands
 * each accepted socket to the subclass.
 */
abstract class TcpListener extends SocketComponent {

    /**
     * When true, the server socket is bound without address reuse.
     */
    protected boolean bindExclusively = true;

    /**
     * The backlog paramater defines the maximum length of the queue of pending
     * connections.   If 0, ServerSocket uses is default.
     */
    protected int backlog = 0;

    /**
     * Set to true by the listener thread when runAcceptLoop starts and to false by stopServer;
     * setListening spins until it becomes true.
     */
    protected boolean listening = false;
    /**
     * When no local host is configured, makes getLocalHost report the default host instead of an
     * empty string.
     */
    protected boolean useDefaultHost = false;
    protected boolean wildcardFallback = false;
    private String portRange = "";
    /**
     * Also holds the candidate port while portRange is searched. -1 means the search starts from
     * the beginning of the range, and setPortRange resets it to that.
     */
    private int boundPort = -1; // last successfully bound port

    private ServerSocket serverSocket = null;
    /**
     * Set by setListening and set back to null by the thread when its loop ends; stopServer's wait
     * loop watches for that.
     */
    public Thread listenerThread = null;

    /**
     * Only BindExclusively is handled here. Its get form returns Java's "true" or "false" text,
     * and every other name goes to the base class.
     */
    @Override
    protected String handleConfig(ConfigEntry config) {
        String returnValue = "";
        if (config.isNamed("BindExclusively")) {
            if (config.isGet()) {
                returnValue = "" + isBindExclusively();
            } else {
                setBindExclusively(config.getBooleanValue());
            }
        } else {
            returnValue = super.handleConfig(config);
        }
        return returnValue;
    }

    TcpListener(Object owner) {
        this(owner, null);
    }

    TcpListener(Object owner, Object lockObject) {
        super(owner, lockObject);
    }

    @Override
    public void setLocalPort(int port) throws NativeIpException {
        synchronized (lock) {
            // The port cannot change once the socket is bound, so this fails with error 106 until
            // listening stops.
            if (listening)
                throw new NativeIpException(106, "Cannot change LocalPort when Listening is true.");

            super.setLocalPort(port);
        }
    }

    @Override
    public void setLocalHost(String s) throws NativeIpException {
        synchronized (lock) {
            if (listening)
                throw new NativeIpException(107, "Cannot change LocalHost when Listening is true.");

            // The raw text is kept for getLocalHost, while the address gets the normalized form.
            localHostValue = s;
            localAddress.setHost(Utils.normalizeHost(s));
        }
    }

    @Override
    public int getLocalPort() {
        synchronized (lock) {
            // While listening, this reports the port the socket is actually bound to, which can
            // differ from the configured one when portRange chose it.
            if (listening) {
                return SocketHelper.getPort(serverSocket);
            } else {
                return super.getLocalPort();
            }
        }
    }

    @Override
    public String getLocalHost() {
        synchronized (lock) {
            // The order is: the bound socket's host while listening, then the configured text,
            // then the default host if useDefaultHost is set, and otherwise an empty string.
            if (listening) {
                return SocketHelper.getHost(serverSocket);
            } else if (localHostValue != null && localHostValue.length() > 0) {
                return localHostValue;
            } else if (useDefaultHost) {
                return getDefaultLocalHost();
            } else {
                return "";
            }
        }
    }

    protected String getDefaultLocalHost() {
        return SocketHelper.getDefaultHost();
    }

    public void setBindExclusively(boolean bindOnly) throws NativeIpException {
        this.bindExclusively = bindOnly;
    }

    public boolean isBindExclusively() {
        return bindExclusively;
    }

    public String getPortRange() {
        return portRange;
    }

    public void setPortRange(String range) {
        // A new range forgets the last bound port, so the next start searches from the beginning
        // of the range. null becomes empty, which turns the range search off.
        this.boundPort = -1;
        this.portRange = range == null ? "" : range;
    }

    /**
     * Turning listening on while already listening restarts the server; turning it off when not
     * listening does nothing.
     */
    public void setListening(boolean value) throws NativeIpException {
        if (value) {
            if (listening) stopListening();
            ensureReady();

            // check the certificate
            if (sslEnabled
                    && getSslStartMode() == 1
                    && getSslCertificate() == null) {
                // In SSL start mode 1, a certificate is required before any socket is created;
                // otherwise error 282 is thrown.
                throw new NativeIpException(282,
                        "A valid certificate is required before the server can be activated.");
            }

            // create unbound server socket
            String localHost = getLocalHost();
            // Read while listening is false, so both values are the configured ones rather than
            // bound ones.
            int localPort = getLocalPort(), res = 0;
            Exception createError = null;
            try {
                serverSocket = new ServerSocket();
            } catch (Exception ex) {
                serverSocket = null;
                createError = ex;
            }

            if ((serverSocket == null) && (localHost == null ||
                    localHost.length() == 0) && wildcardFallback) {
                try {
                    serverSocket = new ServerSocket();
                } catch (Exception ex) {
                    serverSocket = null;
                    createError = ex;
                }
            }

            // Socket creation failed; the last error captured, if any, goes into the message.
            if (serverSocket == null) {
                String msg = (createError != null) ?
                        "Could not create server socket: " + NativeIpException.messageOf(createError) :
                        "Could not create server socket" + ".";
                throw new NativeIpException(0, msg);
            }

            // configure server socket
            try {
                // Address reuse is the inverse of bindExclusively. A timeout of 0 makes accept
                // block without limit, which is why stopServer has to close the socket to end it.
                serverSocket.setReuseAddress(!bindExclusively);
                serverSocket.setSoTimeout(0);
            } catch (Exception ex) {
                // On a configuration failure the socket is closed and dropped, so no partly
                // configured socket stays in the field.
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // ignore
                }
                serverSocket = null;
                String msg = "Could not configure server socket: " + NativeIpException.messageOf(ex);
                throw new NativeIpException(0, msg);
            }

            // try to bind the server socket
            if (portRange != null && portRange.length() > 0) {
                // portRange
                if (boundPort == -1) {
                    // try to parse the portRange
                    this.boundPort = findFreePort(portRange, boundPort);
                }
                // With a range, the configured port is ignored. The first bind uses boundPort,
                // which holds the last port that bound or, after setPortRange, the first port
                // found in the range.
                localPort = boundPort;
            }

            // The loop retries only while portRange offers another port, and each failed port is
            // reported through fireError before the next attempt.
            do {
                try {
                    InetSocketAddress endpoint;
                    if (localHost != null && localHost.length() != 0) {
                        //specific host
                        endpoint = new InetSocketAddress(localHost, localPort);
                    } else {
                        // not specific host
                        endpoint = new InetSocketAddress(localPort);
                    }

                    // A positive backlog sets the queue length; 0 or less leaves the ServerSocket
                    // default.
                    if (backlog > 0) {
                        serverSocket.bind(endpoint, backlog);
                    } else {
                        serverSocket.bind(endpoint);
                    }

                    // end of loop when bound
                    boundPort = localPort;
                } catch (Exception ex) {
                    res = NativeIpException.codeOf(ex);
                    String msg = "Could not bind server socket: " + NativeIpException.messageOf(ex);

                    // With a range, a failure moves on to the next candidate after the failed
                    // port. Once the range is used up, boundPort is -1 and the error is thrown, so
                    // the next start searches from the beginning again.
                    if (portRange != null && portRange.length() > 0) {
                        // portRange
                        this.boundPort = findFreePort(portRange, boundPort);
                        if (boundPort != -1) {
                            // There's another port to try
                            localPort = boundPort;
                            this.fireError(res, msg);
                            continue;
                        }
                    }

                    // No port is left: the socket is closed and cleared, and the bind error's code
                    // and message are thrown.
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        // ignore
                    }
                    serverSocket = null;
                    throw new NativeIpException(res, msg);
                }
                // Reached only after a successful bind, because every failure either continues or
                // throws.
                break;
            } while (true);

            // start the listener thread
            try {
                // The thread runs runAcceptLoop, which sets listening to true as its first step.
                listenerThread = new Thread() {
                    public void run() {
                        runAcceptLoop();
                    }
                };
                listenerThread.start();

                // Wait for the listener thread to finish starting. The
                // listening boolean is set by the thread.
                while (!listening) {
                    doEvents();
                }
            } catch (NativeIpException e) {
                // A NativeIpException while the listener is starting stops it before the exception
                // is rethrown.
                stopListening();
                throw e;
            }
        } else {
            if (listening) stopListening();
        }
    }

    /**
     * Returns the next port after the given one that the comma-separated
     * list of ports and "min-max" ranges allows, or -1 if there is none.
     */
    private static int findFreePort(String range, int port) {
        // Worked example with "5000-5002,6000": port -1 returns 5000, and 5000 returns 5001. For
        // 5002 the first segment fails, since 5000 is not above it and 5002 is not below the
        // maximum, so the second segment returns 6000. For 6000 the result is -1. Unparseable
        // segments are skipped.
        String[] portRange = Utils.split(range, ",", true);
        int retval = -1;
        for (int i = 0; i < portRange.length; i++) {
            // Allow for empty segments
            if (portRange[i].length() == 0)
                continue;

            // See if this describes a range
            String[] limits = Utils.split(portRange[i], "-", true);

            try {
                int minPort = 0;
                if (limits.length > 0) {
                    minPort = Integer.parseInt(limits[0]);
                    // Segments are checked in list order, so with "6000,5000" a search from -1
                    // returns 6000 first.
                    if (minPort > port) {
                        return minPort;
                    }
                }

                if (limits.length > 1) {
                    int maxPort = Integer.parseInt(limits[1]);
                    if (port < maxPort) {
                        // We're still in range
                        return port + 1;
                    }
                }
            } catch (Exception ex) {
                // invalid portRange
            }
        }

        return retval;
    }

    protected void stopListening() {
        stopServer(true);
    }

    /**
     * Clearing listening and closing the socket make the blocked accept throw, which ends
     * runAcceptLoop. With waitToFinish, the caller spins on doEvents until the thread has cleared
     * listenerThread.
     */
    protected void stopServer(boolean waitToFinish) {
        synchronized (lock) {
            // Checking the thread as well lets a stop reach a listener whose loop has not yet set
            // listening.
            if (listening || listenerThread != null) {
                listening = false;
                if (serverSocket != null)
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        // ignore
                    }
                SocketHelper.wakeUp(lock);

                if (waitToFinish) {
                    while (listenerThread != null)
                        doEvents();
                }
            }
        }
    }

    /**
     * Runs on the listener thread. Each pass blocks in accept, then checks for a free slot under
     * the lock and hands the socket to handleAccepted. Sockets that are refused, throw, or come
     * back with false are closed here; a true result leaves the socket open for the subclass.
     */
    protected void runAcceptLoop() {
        // Setting this releases the wait in setListening.
        listening = true;
        while(listening) {
            synchronized (lock) {
                // Don't continue if we were de-activated while locked
                if (!listening) break;
            }

            Socket accepted = null;
            try {
                //A blocking call that returns a socket when a new connection is received
                accepted = serverSocket.accept();

                // The slot check and the hand-off share one hold of the lock, so they cannot
                // interleave with other code that takes the lock.
                synchronized (lock) {
                    boolean haveSlot = hasFreeSlot(); // abstract
                    if (!haveSlot) {
                        fireError(0, "Out of connection slots.");

                        // Close the socket
                        try {
                            accepted.close();
                        } catch (Exception ex) {
                            // nothing to do, ignore
                        }
                        // try again for the next accept
                        continue;
                    }

                    boolean keep = false;
                    try {
                        keep = handleAccepted(accepted);
                    } catch (Exception ex) {
                        try {
                            accepted.close();
                        } catch (Exception ex2) {
                            // nothing to do, ignore
                        }
                        // Errors from handleAccepted are reported both as an event and through
                        // reportException, and the loop goes on to the next accept.
                        fireError(0, "Listening error: " + NativeIpException.messageOf(ex));
                        reportException(ex);
                        // try again for the next accept
                        continue;
                    }

                    // success
                    if (!keep) {
                        try {
                            accepted.close();
                        } catch (Exception ex) {
                            // nothing to do, ignore
                        }
                    }
                }
            } catch (SocketTimeoutException ex) {
                // connection has timed out
            } catch (IOException ex) {
                // expect closed stream from accept if we were killed
            } catch (Exception ex) {
                // Other unexpected errors are reported but do not stop the loop; only clearing
                // listening does.
                fireError(0, NativeIpException.messageOf(ex));
            }
        }

        // Clean-up on exit
        synchronized (lock) {
            // On exit the socket field is cleared and waiters on the lock are woken.
            // listenerThread is cleared last, and that is what stopServer's wait loop watches.
            serverSocket = null;
            SocketHelper.wakeUp(lock);
        }
        listenerThread = null;
    }

    /**
     * Returning true keeps the socket open; false makes the loop close it.
     */
    protected abstract boolean handleAccepted(Socket accepted);
    /**
     * Checked before each hand-off; false closes the new connection and raises an "Out of
     * connection slots." error.
     */
    protected abstract boolean hasFreeSlot();

}
