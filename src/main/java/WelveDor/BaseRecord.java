/*
 * Abstract subtype of RecordBase that declares no members of its own.
 */
package WelveDor;

public abstract class BaseRecord extends RecordBase {
}
