package TorviRen;

/**
 * Cell memory of the context model: an array of 16-bit cells addressed by index. A char or short
 * takes one cell, an int two and a long four (most significant cell first); a 12-cell unit is
 * three 4-cell words, which readInt and writeInt move whole.
 */
class CharBuf {
	protected final char[] cells;

	CharBuf(int size) {
		cells = new char[size];
	}

	public char getChar(int index) {
		return cells[index];
	}

	public void setChar(int index, char value) {
		cells[index] = value;
	}

	public void putChar(int index, char value) {
		cells[index] = value;
	}

	public char readChar(int index) {
		return cells[index];
	}

	public void writeChar(int index, char value) {
		cells[index] = value;
	}

	public int getInt(int index) {
		return cells[index] << 16 | cells[index + 1];
	}

	public void putInt(int index, int value) {
		cells[index] = (char) (value >>> 16);
		cells[index + 1] = (char) value;
	}

	public long getLong(int index) {
		return (long) cells[index] << 48 | (long) cells[index + 1] << 32 | (long) cells[index + 2] << 16 | cells[index + 3];
	}

	public void setLong(int index, long value) {
		cells[index] = (char) (value >>> 48);
		cells[index + 1] = (char) (value >>> 32);
		cells[index + 2] = (char) (value >>> 16);
		cells[index + 3] = (char) value;
	}

	public void putLong(int index, long value) {
		setLong(index, value);
	}

	public void writeLong(int index, long value) {
		setLong(index, value);
	}

	/**
	 * The 4-cell word at index.
	 */
	public long readInt(int index) {
		return getLong(index);
	}

	public void writeInt(int index, long word) {
		setLong(index, word);
	}

	public char[] readChars(int index, int count) {
		char[] result = new char[count];
		System.arraycopy(cells, index, result, 0, count);
		return result;
	}

	public void writeChars(int index, char[] data) {
		System.arraycopy(data, 0, cells, index, data.length);
	}

	/**
	 * The head of the list compaction builds, in the first unit (never a record: offset 0 reads
	 * as null).
	 */
	public HeapLongNode rootNode() {
		return new HeapLongNode(this, 0);
	}

	/**
	 * The scratch unit a record is built in before it is copied to its place.
	 */
	public Cursor2 toRef() {
		return new Cursor2(this, HeapAllocator.unitSize);
	}
}
