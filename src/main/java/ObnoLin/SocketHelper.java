package ObnoLin;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Small helpers of the socket components.
 */
final class SocketHelper {

    private SocketHelper() {
    }

    /** The local port the server socket is bound to. */
    static int getPort(ServerSocket socket) {
        return socket == null ? 0 : socket.getLocalPort();
    }

    /** The local address the server socket is bound to, as text. */
    static String getHost(ServerSocket socket) {
        InetAddress address = socket == null ? null : socket.getInetAddress();
        return address == null ? "" : address.getHostAddress();
    }

    /** The address of this host, as text. */
    static String getDefaultHost() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /** Wakes the threads waiting on lock. */
    static void wakeUp(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
