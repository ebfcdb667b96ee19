package RalvoTix;

/**
 * The WebDAV client's callbacks: those of ClientEvents plus the two TLS events.
 */
public interface cd extends ClientEvents, TransferEvents, StatusEvents {
}
