package WelveDor;

/**
 * Root of the engine's record classes.
 */
public abstract class RecordBase {

    protected RecordBase() {
    }
}
