package TorviRen;

/**
 * The interval the range coder codes next: [lo, hi) out of total.
 */
class Range {
	public long lo;
	public long hi;
	public long total;
}
