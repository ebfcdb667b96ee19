package TorviRen;

class Cursor2 {
	public CharBuf buffer;
	public int offset;

	public Cursor2(CharBuf bufferIn, int offsetIn) {
		buffer = bufferIn;
		offset = offsetIn;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offsetIn) {
		offset = offsetIn;
	}

	public void advance(int offsetIn) {
		// Moves by a byte count. A negative value moves back.
		offset += offsetIn;
	}

	public char readChar() {
		return buffer.readChar(offset);
	}

	public void writeChar(char value) {
		buffer.writeChar(offset, value);
	}

	// Copies this cursor as a new instance.
	public Cursor2 copy() {
		// The new cursor shares the buffer but moving it leaves this cursor where it is.
		return new Cursor2(buffer, offset);
	}

	// Creates a block reference to the cursor.
	public static HeapLongNode toBlockRef(Cursor2 cursor) {
		return new HeapLongNode(cursor.buffer, cursor.offset);
	}

	// Creates a chain reference to the cursor, or null for no cursor.
	public static Chain toFlRef(Cursor2 cursor) {
		// Null maps to null, so callers can pass an absent cursor.
		return (cursor == null ? null : new Chain(cursor.buffer, cursor.offset));
	}

	public static HeapNode toSlotRef(Cursor2 cursor) {
		return new HeapNode(cursor.buffer, cursor.offset);
	}
}
