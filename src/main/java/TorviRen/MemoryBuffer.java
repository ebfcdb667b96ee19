package TorviRen;

/**
 * The model memory of an allocator: size cells for records after the two reserved units (the
 * compaction list head and the scratch unit) that precede initialOffset.
 */
class MemoryBuffer extends CharBuf {
	public static final int initialOffset = 2 * HeapAllocator.unitSize;

	MemoryBuffer(int size) {
		super(size + initialOffset);
	}
}
