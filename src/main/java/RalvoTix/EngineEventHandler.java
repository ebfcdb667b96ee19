package RalvoTix;

/**
 * The HTTPS engine's callbacks to its component.
 */
public interface EngineEventHandler extends TransferEvents, StatusEvents {
}
