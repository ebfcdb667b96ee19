package TorviRen;

/**
 * Heap node that also holds a second long value, stored at offset 8 when backed by a block buffer.
 */
class HeapLongNode extends HeapNode {
  private long localLong;

  public HeapLongNode(CharBuf blocks, int offset) {
    super(blocks, offset);
  }

  public HeapLongNode() {
  }

  public long getLocalLong() {
    return (blocks == null) ? localLong : blocks.getLong(offset + 8);
  }

  public void setLocalLong(long value) {
    if (blocks == null) {
      localLong = value;
    } else {
      blocks.setLong(offset + 8, value);
    }
  }

  public static Cursor2 toRecord(HeapLongNode value) {
    return new Cursor2(value.blocks, value.offset);
  }

  /**
   * Moves by 12 units per record and returns the new offset: from offset 0, advance(3) gives 36.
   */
  public int advance(int records) {
    offset += records * HeapAllocator.unitSize;
    return offset;
  }

}
