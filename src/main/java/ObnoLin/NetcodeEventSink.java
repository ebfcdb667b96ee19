package ObnoLin;

/**
 * The event NetcodeEngine raises; the Netcode facade implements it.
 */
public interface NetcodeEventSink {

    void fireProgress(int percentDone);
}
