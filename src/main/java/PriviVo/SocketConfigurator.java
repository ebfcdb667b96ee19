package PriviVo;

/**
 * Sets buffer sizes on a socket (the SocketTuner contract).
 */
interface SocketConfigurator extends SocketTuner {
}
