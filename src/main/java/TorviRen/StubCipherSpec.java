package TorviRen;

/**
 * The record behind telrifen.ZIPFile: one file of a zip archive.
 */
public class StubCipherSpec extends ArchiveEntryBase {
	public StubCipherSpec() {
	}
}
