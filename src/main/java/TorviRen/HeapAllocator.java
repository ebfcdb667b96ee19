/*
 * Sub-allocates one MemoryBuffer in 12-byte units for the owning LzmaDecoder. setBufferSize must
 * run before setup, which puts the decoder's stream cursor at head and top at the buffer end, with
 * tail and midPoint about seven eighths of the buffer below top. Requests are served first from
 * the free lists, then from the unclaimed midPoint-to-top gap, then by splitting a larger free
 * block or carving downward from tail.
 */
package TorviRen;

// Hands out blocks of 12-byte units from one buffer and keeps a free list per block size.
class HeapAllocator {
	public MemoryBuffer buffer;
	public Cursor2 head;
	/**
	 * allocate moves midPoint up and allocateHead moves top down; the space between them is
	 * unclaimed.
	 */
	public Cursor2 midPoint;
	public Cursor2 tail;
	public Cursor2 top;
	private int bufferSize;
	/**
	 * Indexed by unit count minus one (1 to 128); the code reads slotIndex[n-1] as the first slot
	 * holding at least n units, so a size mismatch means the slot just below holds fewer.
	 */
	public short[] slotIndex;
	public short[] slotSizes;
	public HeapNode[] slots;
	/**
	 * Set to 8192 by compact and decremented each time allocateFrom reaches the tail path; when it
	 * is 0 on entry, allocateFrom runs compact first.
	 */
	public long state;
	private LzmaDecoder owner;

	public static int sizeA = 4;
	public static int sizeB = 4;
	public static int sizeC = 4;
	/**
	 * Evaluates to (131 - 4 - 8 - 12) / 4 = 26, so slotCount is 38.
	 */
	public static int sizeD = (131 - sizeA * 1 - sizeB * 2 - sizeC * 3) / 4;
	public static int unitSize = 12;
	public static int slotCount = sizeA + sizeB + sizeC + sizeD;

	public HeapAllocator(LzmaDecoder owner) {
		this.bufferSize = 0;
		this.slotSizes = new short[slotCount];
		this.slotIndex = new short[0x80];
		this.slots = new HeapNode[slotCount];
		this.owner = owner;
	}

	private void reset() {
		if (this.bufferSize > 0) {
			this.bufferSize = 0;

			if (this.buffer != null) {
				this.buffer = null;
			}
		}
	}

	/**
	 * This is 12 * units kept to 32 bits; for example, 4 units give 48 bytes.
	 */
	private long slotBytes(int units) {
		return 0xFFFFFFFFL & (8L * units + units * 4L);
	}

	// Splits the block at indexFrom and files the part beyond the indexTo size in the free lists.
	private void moveSlot(Cursor2 block, int indexFrom, int indexTo) {
		int size = slotSizes[indexFrom] - slotSizes[indexTo];
		Cursor2 rest = block.copy();
		rest.setOffset((int) ((long) block.getOffset() + this.slotBytes(slotSizes[indexTo])));
		int index = slotIndex[size - 1];

		// If no slot matches the remaining size, the next smaller slot is filed first and then the
		// leftover. For example, with no 7-unit slot but a 6-unit one, a 7-unit rest is filed as 6
		// + 1.
		if (slotSizes[index] != size) {
			index--;
			short sz = slotSizes[index];
			slots[index].appendRecord(rest, sz);
			rest.advance((int) this.slotBytes(sz));
			size -= sz;
		}

		slots[slotIndex[size - 1]].appendRecord(rest, size);
	}

	public long freeBytes() {
		long free;

		// Subtracts from bufferSize the midPoint-to-top gap, the stream-to-tail gap and every free
		// list's bytes (unit size × slot size × the count kept in the list head). What remains is
		// the bytes handed out.
		free = (long) this.bufferSize - (long) (this.top.offset - this.midPoint.offset)
				- (long) (this.tail.offset - this.owner.stream.offset);

		for (long pos = 0L; pos < slotCount; ++pos) {
			free -= (long) unitSize * (long) this.slotSizes[(int) pos] * this.slots[(int) pos].getLocalValue();
		}

		return free;
	}

	// Merges neighbouring free blocks and files them again in the free lists.
	private void compact() {
		HeapLongNode root = this.buffer.rootNode();

		if (this.midPoint.getOffset() != this.top.getOffset()) {
			// Clears the 16-bit field at midPoint so that a merge scan reaching the unclaimed gap
			// does not read it as free.
			this.midPoint.writeChar('\000');
		}

		HeapLongNode next = new HeapLongNode(root.blocks, root.offset);
		next.setNext((HeapNode) null);

		for (int i = 0; i < slotCount; ++i) {
			while (this.slots[i].hasNext()) {
				HeapLongNode cur = Cursor2.toBlockRef(this.slots[i].popNext());

				if (cur.getLocalLong() != 0L) {
					int start = cur.offset;

					while (true) {
						int pos = (int) (start + cur.getLocalLong() * unitSize);
						HeapLongNode following = new HeapLongNode(cur.blocks, pos);

						// Only a following block whose low 16 bits are all ones is absorbed. Its
						// count is zeroed, so the check above skips it when it is popped from its
						// own list.
						if ((following.getLocalValue() & 0xFFFFL) != 0xFFFFL) {
							break;
						}

						cur.setLocalLong(cur.getLocalLong() + following.getLocalLong());
						following.setLocalLong(0L);
					}

					next.insertAfter(cur);
					next = new HeapLongNode(cur.blocks, cur.offset);
				}
			}
		}

		while (root.hasNext()) {
			HeapLongNode cur = Cursor2.toBlockRef(root.popNext());
			int n = (int) cur.getLocalLong();

			if (n != 0) {
				// Runs over 128 units are filed as 128-unit pieces in the last slot; a 300-unit
				// run becomes two pieces plus 44 units.
				while (n > 128) {
					this.slots[slotCount - 1].appendRecord(HeapLongNode.toRecord(cur), 128);
					n -= 128;
					cur = new HeapLongNode(cur.blocks, cur.advance(128));
				}

				int index = this.slotIndex[n - 1];

				if (this.slotSizes[index] != n) {
					index--;
					int remainder = n - this.slotSizes[index];
					HeapLongNode rest = new HeapLongNode(cur.blocks, cur.offset);
					rest.advance(n - remainder);
					this.slots[remainder - 1].appendRecord(HeapNode.refOf(rest), remainder);
				}

				this.slots[index].appendRecord(HeapNode.refOf(cur), this.slotSizes[index]);
			}
		}

		this.state = 8192L;
	}

	public void setup() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new HeapNode();
		}

		owner.stream = head.copy();
		this.top = new Cursor2(this.buffer, this.head.getOffset() + bufferSize);

		// With a 1 MiB buffer: 1048576 / 8 = 131072, / 12 = 10922, * 7 = 76454 units, * 12 =
		// 917448 bytes below top.
		long reserved = this.bufferSize / 8;
		reserved = reserved / unitSize * 7L;
		reserved = (long) unitSize * reserved;
		this.tail = new Cursor2(this.buffer, ((int) (this.top.getOffset() - reserved)));
		this.midPoint = this.tail.copy();
		this.state = 0L;
	}

	public boolean setBufferSize(int bytesIn) {
		// The argument is in mebibytes. The buffer is replaced only when the size changes.
		bytesIn = bytesIn << 20;

		// Not the same value as before
		if (bufferSize != bytesIn) {
			reset();
			buffer = new MemoryBuffer(bytesIn);
			this.head = new Cursor2(buffer, MemoryBuffer.initialOffset);
			this.bufferSize = bytesIn;
		}

		return true;
	}

	private Cursor2 allocateFrom(int slot) {
		if (this.state == 0L) {
			this.compact();

			if (this.slots[slot].hasNext()) {
				return this.slots[slot].popNext();
			}
		}

		int i = slot;
		Cursor2 result;

		while (true) {
			i++;

			if (i == slotCount) {
				this.state -= 1L;
				int size = (int) this.slotBytes(this.slotSizes[slot]);

				// Carving from tail needs a gap to the decoder stream strictly larger than the
				// block; otherwise null is returned.
				if (this.tail.getOffset() - this.owner.stream.getOffset() > size) {
					this.tail.advance(-size);
					result = this.tail.copy();
					break;
				}

				result = null;
				break;
			}

			if (this.slots[i].hasNext()) {
				result = this.slots[i].popNext();
				this.moveSlot(result, i, slot);
				break;
			}
		}

		return result;
	}

	/**
	 * The argument is a unit count from 1 to 128, not a slot index, and the block gets the full
	 * size of the slot it maps to.
	 */
	public Cursor2 allocate(int slot) {
		Cursor2 aOut = null;

		if (slots[slotIndex[slot - 1]].hasNext()) {
			aOut = slots[slotIndex[slot - 1]].popNext();
		} else {
			aOut = this.midPoint.copy();
			midPoint.advance((int) this.slotBytes(this.slotSizes[this.slotIndex[slot - 1]]));

			if (midPoint.getOffset() > top.getOffset()) {
				midPoint.advance((int) (-this.slotBytes(this.slotSizes[this.slotIndex[slot - 1]])));
				aOut = this.allocateFrom(this.slotIndex[slot - 1]);
			}
		}

		return aOut;
	}

	public Cursor2 allocateHead() {
		Cursor2 s = null;

		if (top.getOffset() != midPoint.getOffset()) {
			top.advance(-unitSize);
			s = top.copy();
		} else if (slots[0].hasNext()) {
			s = slots[0].popNext();
		} else {
			s = (this.allocateFrom(0));
		}

		return s;
	}

	private void copySlots(Cursor2 target, Cursor2 source, int sz) {
		CharBuf p;
		int off;
		int sourceOff;

		p = source.buffer;
		off = target.offset;
		sourceOff = source.offset;

		// Copies sz units of three ints each; the do-while needs sz of at least 1.
		do {
			p.writeInt(off + 0, p.readInt(sourceOff + 0));
			p.writeInt(off + 4, p.readInt(sourceOff + 4));
			p.writeInt(off + 8, p.readInt(sourceOff + 8));
			off += 3 * 4;
			sourceOff += 3 * 4;
		} while ((--sz) != 0);
	}

	public Cursor2 grow(Cursor2 block, int n) {
		Cursor2 bigger = null;

		Cursor2 result = block;
		short sl = this.slotIndex[n - 1];

		// When n and n+1 units share a slot, the block is returned unchanged. If the allocation
		// fails, null is returned and the old block is left in place.
		if (sl != this.slotIndex[n]) {
			bigger = allocate(n + 1);

			if (bigger != null) {
				copySlots(bigger, result, n);
				this.slots[sl].appendRecord(result, n);
			}

			result = bigger;
		}
		return result;
	}

	public Cursor2 relocate(Cursor2 block, int n, int newUnits) {
		Cursor2 result = block;
		short sl = slotIndex[n - 1];
		short sl2 = slotIndex[newUnits - 1];

		// The block moves only when the size class changes. It is copied into a free block of the
		// smaller slot, or, if that list is empty, it is split in place and keeps its start.
		if (sl != sl2) {
			if (this.slots[sl2].hasNext()) {
				Cursor2 target = this.slots[sl2].popNext();
				copySlots(target, result, newUnits);
				this.slots[sl].appendRecord(result, this.slotSizes[sl]);
				result = target;
			} else {
				this.moveSlot(result, sl, sl2);
			}
		}
		return result;
	}

	public void release(Cursor2 block, int n) {
		short sl = this.slotIndex[n - 1];
		this.slots[sl].appendRecord(block, this.slotSizes[sl]);
	}

	public void free(Cursor2 block) {
		// A unit at tail is marked with all ones and tail moves past it; any other unit goes to
		// the one-unit list.
		if (block.offset != this.tail.offset) {
			this.slots[0].appendRecord(block, 1);
		} else {
			block.buffer.writeLong(block.offset, 0xFFFF_FFFFL);
			this.tail.advance(unitSize);
		}
	}

	// Moves the tail past the marked free blocks that follow it and drops
	// those blocks from their free lists.
	public void releaseAll() {
		int[] counts = new int[slotCount];

		while (true) {
			HeapNode node = Cursor2.toSlotRef(this.tail.copy());

			if ((node.getLocalValue() & 0xFFFFL) != 0xFFFFL) {
				break;
			}

			HeapLongNode block = Cursor2.toBlockRef(HeapNode.refOf(node));
			HeapLongNode end = new HeapLongNode(block.blocks, block.offset);
			end.advance((int) end.getLocalLong());
			this.tail.setOffset(end.offset);
			counts[this.slotIndex[(int) (block.getLocalLong() - 1L)]]++;
			block.setLocalValue(0L);
		}

		for (int i = 0; i < slotCount; ++i) {
			HeapNode node = this.slots[i];

			while (counts[i] != 0) {
				while (node.getNext().getLocalValue() == 0L) {
					node.removeNext();
					this.slots[i].setLocalValue(this.slots[i].getLocalValue() - 1L);

					if (--counts[i] == 0) {
						break;
					}
				}

				node = node.getNext();
			}
		}
	}

	public Cursor2 shrink(Cursor2 block, int n) {
		Cursor2 result = block;
		short sl = this.slotIndex[n - 1];

		// Only a block within 16384 bytes above tail and at or below the first free block of its
		// slot is moved, so its contents go to an equal or higher address.
		if (result.offset <= this.tail.offset + 4096 * 4 && result.offset <= this.slots[sl].getNext().offset) {
			Cursor2 target = this.slots[sl].popNext();
			this.copySlots(target, result, n);
			short szBack = this.slotSizes[sl];

			if (result.offset != this.tail.offset) {
				this.slots[sl].appendRecord(result, szBack);
			} else {
				this.tail.advance((int) this.slotBytes(szBack));
			}

			return target;
		}

		return result;
	}
}
