package TorviRen;

/**
 * A cursor over a list of 6-cell entries in the model memory: symbol at +0, count at +1 and the
 * successor record (a 4-cell offset, 0 for none) at +2. next, prev and advance move by whole
 * entries.
 */
class Chain extends Cursor2 {
	static final int ENTRY = 6;

	Chain(CharBuf buffer, int offset) {
		super(buffer, offset);
	}

	public short getSymbol() {
		return (short) buffer.getChar(offset);
	}

	public short setSymbol(short value) {
		buffer.putChar(offset, (char) value);
		return value;
	}

	public short getCount() {
		return (short) buffer.getChar(offset + 1);
	}

	public short setCount(short value) {
		buffer.putChar(offset + 1, (char) value);
		return value;
	}

	public short addToCount(short value) {
		return setCount((short) (getCount() + value));
	}

	public Cursor2 getRef() {
		int off = (int) buffer.getLong(offset + 2);
		return off == 0 ? null : new Cursor2(buffer, off);
	}

	public void setRef(Cursor2 value) {
		buffer.putLong(offset + 2, value == null ? 0L : value.offset);
	}

	/**
	 * A separate cursor at the same entry.
	 */
	public Chain take() {
		return new Chain(buffer, offset);
	}

	@Override
	public Chain copy() {
		return take();
	}

	public Chain next() {
		offset += ENTRY;
		return this;
	}

	public Chain prev() {
		offset -= ENTRY;
		return this;
	}

	@Override
	public void advance(int entries) {
		offset += entries * ENTRY;
	}

	/**
	 * The entry i places away, as a cursor on its fields.
	 */
	public HeapCursor cursorAt(int i) {
		return new HeapCursor(buffer, offset + i * ENTRY);
	}

	/**
	 * A chain at the entry i places away.
	 */
	public Chain chainAt(int i) {
		return new Chain(buffer, offset + i * ENTRY);
	}

	/**
	 * Copies the entry at cursor into entry i.
	 */
	public void setCursor(int i, HeapCursor cursor) {
		cursorAt(i).setShort(cursor.getShort());
		cursorAt(i).setNextShort(cursor.getNextShort());
		cursorAt(i).setRecord(cursor.getRecord());
	}

	public Bounds getBounds() {
		Bounds b = new Bounds();
		b.span = getSymbol();
		b.cost = getCount();
		b.ref = getRef();
		return b;
	}

	public void setBounds(Bounds b) {
		setSymbol(b.span);
		setCount(b.cost);
		setRef(b.ref);
	}

	/**
	 * The block a chain's list starts in, as the allocator takes it.
	 */
	static Cursor2 slotIndexOf(Chain chain) {
		return new Cursor2(chain.buffer, chain.offset);
	}
}
