package RalvoTix;

/**
 * The WebDAV client's callbacks: those of ClientEvents, and the transfer and status callbacks
 * the HTTP client hands to the components that take them.
 */
public interface WebDavEvents extends ClientEvents, TransferEvents, StatusEvents {
}
