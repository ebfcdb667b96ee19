package RalvoTix;

/**
 * The WebDAV client's callbacks: those of ClientEvents plus the two TLS events.
 */
public interface WebDavEvents extends ClientEvents, TransferEvents, StatusEvents {
}
