/*
 * Reads and writes one record's fields at a fixed position in a shared CharBuf. It holds a short
 * at the position, a second short one slot further, and a record reference stored as a long two
 * slots on. Copies and views keep the same buffer and position, so writes through any of them are
 * visible to all.
 */
package TorviRen;

/**
 * Mimics a C++-style pointer into a block buffer.
 */
class HeapCursor {
	private CharBuf blocks;

	int offset;

	public HeapCursor(CharBuf blocks, int offset) {
		this.blocks = blocks;
		this.offset = offset;
	}

	public HeapCursor copy() {
		return new HeapCursor(blocks, offset);
	}

	public short getShort() {
		return (short) blocks.getChar(offset);
	}

	public void setShort(short value) {
		blocks.setChar(offset, (char) value);
	}

	public short getNextShort() {
		return (short) blocks.getChar(offset + 1);
	}

	public void setNextShort(short value) {
		blocks.setChar(offset + 1, (char) value);
	}

	public void addToNextShort(short value) {
		short temp = getNextShort();
		// Short compound addition wraps silently, for example 32767 + 1 stores -32768.
		temp += value;
		setNextShort(temp);
	}

	public Cursor2 getRecord() {
		// The long is narrowed to int, and 0 is the null marker.
		int recordOffset = (int) blocks.getLong(offset + 2);
		Cursor2 result = (recordOffset == 0) ? null : new Cursor2(blocks,
				recordOffset);
		return result;
	}

	public void setRecord(Cursor2 value) {
		blocks.setLong(offset + 2, (value == null) ? 0L : value.getOffset());
	}

	public Chain toView() {
		return new Chain(blocks, offset);
	}
}
