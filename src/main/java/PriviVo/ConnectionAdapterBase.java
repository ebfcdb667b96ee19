package PriviVo;

/**
 * A connection listener that ignores every event.
 */
class ConnectionAdapterBase implements ConnectionListener {
}
