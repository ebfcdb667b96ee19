/*
 * An empty subclass that adds nothing to what CipherSpecBase provides.
 */
package TorviRen;

public class ArchiveEntryBase extends CipherSpecBase {
}
