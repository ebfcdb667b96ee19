package TorviRen;

/**
 * Raw deflate at a fixed level given at construction.
 */
class DeflateEncoder extends DefaultCompressor {
	DeflateEncoder(int level) {
		super(level);
	}
}
