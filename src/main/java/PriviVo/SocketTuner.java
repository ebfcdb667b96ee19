package PriviVo;

import java.net.Socket;
import java.net.SocketException;

/**
 * Sets buffer sizes on a socket.
 */
interface SocketTuner {
    /**
     * Applies buffer sizes to the given socket; may throw SocketException.
     */
    void setReceiveBufferSize(Socket socket, int size) throws SocketException;
    void setSendBufferSize(Socket socket, int size) throws SocketException;
}
