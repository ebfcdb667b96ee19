/*
 * A list node that keeps its value and successor either in local fields, when blocks is null, or
 * in the shared CharBuf. In the buffer the value is a long at the node's offset and the
 * successor's offset is a long at offset+4, where 0 means none. A head node's value serves as a
 * count: appendRecord adds a leaf after the head and raises it by one, and popNext unlinks the
 * first leaf and lowers it by one.
 */
package TorviRen;

/**
 * Represents one heap element.
 */
class HeapNode {
  private long localValue;
  private HeapNode localNext;

  CharBuf blocks;
  int offset;

  // Constructs a blank element.
  public HeapNode() {
  	blocks = null;
  }

  public HeapNode(CharBuf blocks, int offset) {
    this.blocks = blocks;
    this.offset = offset;
  }

  public long getLocalValue() {
    return (blocks == null) ? localValue : blocks.getLong(offset + 0);
  }

  public void setLocalValue(long value) {
    if (blocks == null) {
      localValue = value;
    } else {
      blocks.setLong(offset + 0, value);
    }
  }

  public HeapNode getNext() {
    if (blocks == null) {
      return localNext;
    } else {
      // Each call builds a fresh wrapper, so buffer-backed nodes must be compared by offset, not
      // by reference.
      int nextOffset = (int)blocks.getLong(offset + 4);
      return (nextOffset == 0) ? null : new HeapNode(blocks, nextOffset);
    }
  }

  public void setNext(HeapNode value) {
    if ((value != null) && (value.offset == 20952968)) {
    }
    
    if (blocks == null) {
      localNext = value;
    } else {
      blocks.setLong(offset + 4, (value == null) ? 0L : value.offset);
    }
  }

  public boolean hasNext() {
    return getNext() != null;
  }

  public void insertAfter(HeapNode value) {
  	// The new node takes over the current successor before this node is relinked to it; in the
  	// other order the rest of the chain would be lost.
  	value.setNext(getNext());
    setNext(value);
  }

  public void removeNext() {
    // Requires a successor, because getNext() is dereferenced directly.
    setNext(getNext().getNext());
  }

  public Cursor2 popNext() {
  	HeapNode value = getNext();
    removeNext();
    setLocalValue(getLocalValue() - 1);
    return refOf(value); 
  }

  public static Cursor2 refOf(HeapNode value) {
    return new Cursor2(value.blocks, value.offset);
  }

  public void appendRecord(Cursor2 record, int weight) {
    HeapLongNode leaf = Cursor2.toBlockRef(record);
    insertAfter(leaf);
    // The leaf is a HeapLongNode at the record's position. It gets UINT32_MAX as its value and the
    // weight as its second long.
    leaf.setLocalValue(UINT32_MAX);
    leaf.setLocalLong(weight);
    setLocalValue(getLocalValue() + 1);
  }

  private static final long UINT32_MAX = 4294967295L;
}
