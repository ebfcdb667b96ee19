package TorviRen;

/**
 * One list entry taken out of the model: its symbol (span), its count (cost) and its successor.
 */
class Bounds {
	public short cost;
	public short span;
	public Cursor2 ref;
}
