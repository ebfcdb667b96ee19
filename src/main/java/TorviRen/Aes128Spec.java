package TorviRen;

/**
 * Holds the DES round engine shared by the Triple-DES block packing of WordPacker.
 */
public class Aes128Spec {
	protected static final DesRounds mixer = new DesRounds();
}
