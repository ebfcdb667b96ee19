/*
 * Compresses a symbol stream with an adaptive context model that feeds a 32-bit range coder,
 * writing bytes to a BitSink. encode calls encodeBlock, which reads each symbol and codes it in
 * the current context node. A node whose symbol field is non-zero holds a table of entries and
 * goes through updateLiteral, while a zero field means one inline entry coded by encodeMatch. A
 * miss leaves tree null, so the loop follows getNext links and codes each further node with
 * encodeRep after excluding symbols already tried, marking them in seen with the current flag. The
 * Node methods leave the interval in rangeState for encodeRange or shiftBit, then updateState adds
 * the symbol to the nodes that missed it and moves root, and finishBlock trims or rebuilds the
 * model when the HeapAllocator runs out of room.
 */
package TorviRen;

import java.io.IOException;

class LzmaDecoder {

    /**
     * normalize emits a byte while the top 8 bits of low and low+range agree, that is while their
     * xor is below 2^24, or while range has fallen below 2^15.
     */
    private static int topValue = (1 << 24);
    private static int bottomValue = (1 << 15);
    /**
     * Indexed in encodeMatch by the lowered cell value shifted right by 10, so its 16 entries
     * cover values below 16384, the value of fullRange; the chosen entry becomes distBase.
     */
    private static byte[] distBits = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};
    /**
     * Seeds the first 8 columns of every distCost row in startBlock as fullRange minus weights[j]
     * divided by a row-dependent divisor.
     */
    private static int[] weights = {15581, 7999, 22975, 18675, 25761, 23228, 26162, 24657};

    /**
     * Number of leading slotMap entries that map to themselves.
     */
    public static int posBits = 5;
    /**
     * Sets halfRange, 128, the amount encodeMatch adds to a cell on a hit before subtracting its
     * rounded shift.
     */
    public static int lcBits = 7;
    /**
     * Serves as slotValue's shift in encodeMatch and as the upper limit of Prob.shift; Prob.init
     * starts the shift at lpBits minus 4.
     */
    public static int lpBits = 7;
    /**
     * These derived values are computed once at class initialisation, so assigning lcBits or
     * lpBits later leaves them unchanged; with the defaults totalBits is 14 and fullRange 16384,
     * the scale of the binary intervals that shiftBit codes without a division.
     */
    public static int totalBits = lcBits + lpBits;
    public static int halfRange = (1 << lcBits);
    public static int fullRange = (1 << totalBits);
    /**
     * Above this count advanceSlot rescales a table; maxLen/4 (31), maxLen-9 (115) and maxLen/3
     * (41) serve as further thresholds in updateState, buildChain and advanceSlot.
     */
    public static int maxLen = 124;
    /**
     * expandRight frees an inline node whose successor link was cut only when its depth exceeds
     * this value.
     */
    public static int minDist = 9;

    /**
     * Write cursor into model memory: updateState appends each newly added symbol here and points
     * new entries just past it; finishBlock and findTarget move it back to model.head.
     */
    Cursor2 stream = null;

    private Bounds bounds = new Bounds();
    /**
     * Interval of the symbol being coded, lo and hi out of total, filled by the Node coding
     * methods and consumed by encodeRange or shiftBit.
     */
    private Range rangeState = new Range();
    /**
     * Used by selectProb for the root node, whose symbol field is 255, where the interval total is
     * fixed at 1.
     */
    private Prob endProb = new Prob();
    /**
     * Adaptive estimates read by selectProb, with the row chosen through slotMap from the node's
     * symbol field and the column from cost and flags; rebuilt on each full startBlock.
     */
    private Prob[][] probs = new Prob[24][32];
    /**
     * Exclusion marks indexed by symbol: an entry equal to flag means the symbol was already ruled
     * out for the current input symbol. finishTree increments flag modulo 256, which invalidates
     * all old marks at once, and only when flag wraps to 0 does resetBlock clear the array.
     */
    private short[] seen = new short[256];
    /**
     * Column offsets for encodeMatch keyed by the parent node's symbol field: initModel sets 0 for
     * 0, 2 for 1, 4 for 2 to 10 and 6 for 11 to 255.
     */
    private short[] posStates = new short[256];
    /**
     * Maps a count or symbol field to a row: initModel makes entries 0 to 4 the identity, then
     * gives value 5 to one entry, 6 to two, 7 to three and so on, so entries 6 and 7 hold 6 and
     * entries 8 to 10 hold 7.
     */
    private short[] slotMap = new short[260];
    /**
     * Binary hit estimates for inline nodes on the fullRange scale, row from slotMap by the inline
     * count, column from posStates, prevIndex, flag and the sign of slot; each hit raises and each
     * miss lowers the cell.
     */
    private int[][] distCost = new int[25][64];
    /**
     * Result of an encodeBlock call that stopped because input ran out, kept so the next encode
     * call resumes from its node instead of rebuilding the model.
     */
    private Result pending = null;
    /**
     * Context node where coding of the next symbol starts.
     */
    private Node root;
    private long position = 0L;
    /**
     * Range coder state held in longs and masked back to 32 bits after every update, so carries
     * past bit 31 are dropped.
     */
    private long low;
    private long range;
    /**
     * Starts at the negative posBase; each inline hit and each dominant first table entry raise
     * it, and finishTree resets it. encodeMatch takes its sign bit (slot >>> 26 & 0x20) to use
     * columns 32 to 63 while it is negative: with depth 4, posBase is -5, so five raises move
     * coding to columns 0 to 31.
     */
    private int slot;
    private int posBase;
    /**
     * Depth budget: set to maxDepth on restarts, decremented as updateState adds symbols, and
     * incremented for each node walked in encodeBlock's miss loop and each entry findTarget
     * collects; at zero, encodeBlock and updateState follow or build successor nodes instead of
     * appending text.
     */
    private int remaining;
    /**
     * Symbol field of the last node whose entries were all excluded, or 0 after an inline miss;
     * encodeRep scans getSymbol() minus this many entries, and encodeBlock passes over nodes whose
     * field equals it.
     */
    private int lastCount;
    /**
     * Set from distBits on an inline miss; updateState adds it to the cost of a node converted
     * from inline to table form.
     */
    private int distBase;
    private int maxDepth;
    /**
     * Memory limit handed to the allocator by advance and compared with model.freeBytes() in
     * finishBlock.
     */
    private int maxNodes;
    /**
     * Restart policy in finishBlock: 0 always rebuilds, 1 rebuilds or prunes depending on free
     * memory, 2 prunes once with expandLeft and moves to 3, and above 2 keeps the model and steps
     * model.state; findTarget and updateState also branch on values above 2.
     */
    private int mode;
    private HeapAllocator model;
    /**
     * 1 after an inline hit or a dominant first table entry, 0 after a miss; added into
     * encodeMatch's column index.
     */
    private short prevIndex;
    /**
     * Entry of the symbol found in the current coding step; null while it is still missing, which
     * keeps encodeBlock walking along getNext.
     */
    private Chain tree;
    /**
     * Current exclusion generation written into seen, kept within 0 to 255 by finishTree.
     */
    private short flag;
    /**
     * Counts the full and wrap-triggered clears of seen.
     */
    private short blockCount;

    /**
     * The allocator must exist before initModel, which fills its slotSizes and slotIndex tables.
     */
    public LzmaDecoder(int maxDepth, int maxNodes) {
        this.maxDepth = maxDepth;
        this.maxNodes = maxNodes;
        this.model = new HeapAllocator(this);
        initModel();
    }

    /**
     * Defaults to a depth of 4 and a node budget of 10.
     */
    public LzmaDecoder() {
        this(4, 10);
    }

    /**
     * Stores pos and returns whether the allocator accepted a buffer of maxNodes.
     */
    boolean advance(long pos) {
        this.position = pos;
        return model.setBufferSize(maxNodes);
    }

    /**
     * Returns 0 when more input is needed, 1 once the stream has ended and been flushed, and 2 on
     * failure. A pending status-0 result with input at its end returns 0 again without coding; any
     * other call runs encodeBlock and keeps its result for resumption unless it finished.
     */
    public int encode(Input input, BitSink sink) {
        int retval = 2;
        try {
            if (pending != null && pending.getStatus() == 0 && input.atEnd()) {
                retval = pending.getStatus();
            } else {
                Result result = encodeBlock(input, sink, maxDepth, mode);
                if (result.getStatus() == 1) {
                    pending = null;
                    retval = result.getStatus();
                } else {
                    pending = result;
                    retval = result.getStatus();
                }
            }
        } catch (Exception e) {
            // any failure is reported as status 2
        }
        return retval;
    }

    /**
     * Without a pending result it resets the range coder and rebuilds the model with startBlock;
     * otherwise it resumes from the saved node. Each loop pass codes one input symbol, first in
     * the starting node and then, while the symbol stays missing, in each node along getNext, and
     * finally updates the model and renormalises. It returns status 0 when input runs out before a
     * symbol, and status 1 after flushing when no node holds the symbol.
     */
    private Result encodeBlock(Input input, BitSink sink, int depth, int modeVar) throws Exception {
        int position;
        if (pending == null) {
            resetRange();
            startBlock(depth, modeVar);
            position = -1;
        } else {
            position = pending.getNextPos();
        }
        while (true) {
            Node node;
            int byteCode;
            // A negative position starts at a copy of root; otherwise the pending node and its
            // saved symbol field continue the interrupted pass.
            if (position < 0) {
                node = root.copy();
                byteCode = node.getSymbol();
            } else {
                node = pending.getNode();
                byteCode = pending.getPrevPos();
            }
            // Returns before consuming anything; a nextPos of 0 marks the result as resumable.
            if (input.atEnd()) {
                return new Result(false, 0, node, byteCode, 0);
            }
            int curByte = input.peekSymbol();
            // Table nodes code the symbol against their entry counts; inline nodes code a binary
            // hit or miss on the 2^14 scale, hence shiftBit by totalBits instead of a division.
            if (byteCode != 0) {
                node.updateLiteral(curByte);
                encodeRange();
            } else {
                node.encodeMatch(curByte);
                shiftBit((short) (totalBits));
            }
            // Each pass first emits settled bytes, then moves to the next node that still has
            // unexcluded entries and codes the symbol there against those entries only.
            while (sameRef(tree, null)) {
                normalize(sink);
                // Nodes whose symbol field equals lastCount are passed over, because encodeRep
                // would have zero unexcluded entries to scan there.
                do {
                    remaining++;
                    node = nextNode(node.getNext());
                    // Reaching the end of the chain means no node holds the symbol; the last
                    // interval written was a miss, so the four bytes of low are flushed and coding
                    // ends with status 1.
                    if (node == null) {
                        flushRange(sink);
                        return new Result(false, 1);
                    }
                } while (node.getSymbol() == lastCount);
                node.encodeRep(curByte);
                encodeRange();
            }
            // With the budget at zero and the found entry linking beyond model.tail, where nodes
            // rather than appended text live, the context simply moves to that node; otherwise
            // updateState adds the symbol to the nodes that missed it and picks the next root.
            if ((remaining == 0) && (tree.getRef().getOffset() > model.tail.getOffset())) {
                attachNode(root = newNode(this, tree.getRef()));
            } else {
                updateState(node.copy());
                attachNode(root);
                // flag reaches 0 either by wrapping in finishTree or by a rebuild in finishBlock;
                // resetBlock then restores 1 with cleared marks so no stale entry in seen can
                // match.
                if (flag == 0) {
                    resetBlock();
                }
            }
            normalize(sink);
            position = -1;
        }
    }

    private void attachNode(Node node) {
    }

    /**
     * Slot sizes grow in four bands: the sizeA band steps by 1 from 1, and each later band skips
     * one value and steps by 2, 3 and then 4; with a sizeA of 4 the first band is 1, 2, 3, 4 and
     * the second starts 6, 8.
     */
    private void initModel() {
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 32; j++) {
                probs[i][j] = new Prob();
            }
        }
        int units = 1;
        int slotNo = 0;
        while (slotNo < HeapAllocator.sizeA) {
            model.slotSizes[slotNo] = (short) units;
            slotNo++;
            units++;
        }
        units++;
        while (slotNo < HeapAllocator.sizeA + HeapAllocator.sizeB) {
            model.slotSizes[slotNo] = (short) units;
            slotNo++;
            units += 2;
        }
        units++;
        while (slotNo < HeapAllocator.sizeA + HeapAllocator.sizeB + HeapAllocator.sizeC) {
            model.slotSizes[slotNo] = (short) units;
            slotNo++;
            units += 3;
        }
        units++;
        while (slotNo < HeapAllocator.sizeA + HeapAllocator.sizeB + HeapAllocator.sizeC + HeapAllocator.sizeD) {
            model.slotSizes[slotNo] = (short) units;
            slotNo++;
            units += 4;
        }
        model.state = 0;
        int sum = 0;
        // slotIndex[i] becomes the first slot whose size is at least i + 1, the index advancing by
        // at most one per step; with sizes 1, 2, 3, 4, 6 the requests for 5 and 6 units both map
        // to slot 4.
        for (int i = 0; i < 0x80; i++) {
            sum += (model.slotSizes[sum] < (i + 1)) ? 1 : 0;
            model.slotIndex[i] = (short) (sum);
        }
        posStates[0] = 0;
        posStates[1] = (short) (2);
        fillRange(posStates, (short) 4, 2, 9);
        fillRange(posStates, (short) 6, 11, 245);
        for (int i = 0; i < posBits; i++) {
            slotMap[i] = (short) (i);
        }
        // After the identity part, each value covers one more entry than the one before: skip
        // counts the entries left for the current value, and size grows by one each time value
        // advances.
        int skip = 1;
        int value = posBits;
        int size = 1;
        for (int i = posBits; i < 260; i++) {
            slotMap[i] = ((short) value);
            skip -= 1;
            if (skip == 0) {
                value++;
                skip = ++size;
            }
        }
        // Fixed starting state for the root's estimate; startBlock does not reinitialise it.
        endProb.value = 44943;
        endProb.shift = (short) 172;
        endProb.count = (short) 132;
    }

    /**
     * Runs once flag has wrapped to 0: marks equal to 1 left from earlier generations could
     * otherwise match, so seen is cleared as flag returns to 1.
     */
    private void resetBlock() {
        flag = (short) (1);
        fill(seen, (short) 0, (seen.length));
        blockCount++;
    }

    /**
     * Sets low to 0 and range to 2^32 - 1, the full 32-bit interval.
     */
    private void resetRange() {
        low = 0L;
        range = 4294967295L;
    }

    /**
     * Divides range by total first, then moves low by lo units and keeps hi - lo units; with range
     * 2^32 - 1, total 8, lo 3 and hi 5 the unit is 536870911, low grows by 1610612733 and range
     * becomes 1073741822. A total of 0 would make the division throw.
     */
    private void encodeRange() {
        low += rangeState.lo * (range /= rangeState.total);
        range *= rangeState.hi - rangeState.lo;
        low &= 0xffffffffL;
        range &= 0xffffffffL;
    }

    /**
     * Same step for a total of 2^shift, with an unsigned shift in place of the division.
     */
    private void shiftBit(short shift) {
        low += rangeState.lo * (range >>>= shift);
        range *= rangeState.hi - rangeState.lo;
        low &= 0xffffffffL;
        range &= 0xffffffffL;
    }

    /**
     * Outputs the top byte of low while it is settled, meaning low and low + range share their top
     * 8 bits, or while range is below 2^15.
     */
    private void normalize(BitSink sink) throws IOException {
        while ((low ^ (low + range)) < topValue || range < bottomValue) {
            // When range is small but the top bytes still differ, range is cut to the distance
            // from low up to the next multiple of 2^15, so the interval ends on that boundary: low
            // 0x12FFF000 gives range 0x1000, ending exactly at 0x13000000.
            if ((low ^ (low + range)) >= topValue && range < bottomValue) {
                range = (int) -low & (bottomValue - 1);
            }
            sink.writeBits((short) (int) (low >>> 24) & 0xFF, 8);
            range <<= 8;
            low <<= 8;
            low &= 0xffffffffL;
            range &= 0xffffffffL;
        }
    }

    /**
     * Emits the four bytes of low, most significant first; only bits 24 to 31 are taken each
     * round, so the unmasked shift still yields exactly those bytes.
     */
    private void flushRange(BitSink sink) throws IOException {
        for (int i = 0; i < 4; ++i) {
            sink.writeBits((short) (int) (low >>> 24) & 0xFF, 8);
            low <<= 8;
        }
    }

    /**
     * With depth 2 or more the model is rebuilt: allocator setup, a root whose 256 entries hold
     * every symbol with count 1, and fresh distCost and probs tables. A smaller depth keeps the
     * model and only recomputes remaining as maxDepth minus the number of getNext links from root.
     */
    private void startBlock(int depth, int modeVar) {
        fill(seen, (short) 0, (seen.length));
        blockCount = (short) (1);
        flag = (short) (1);
        if (depth >= 2) {
            maxDepth = depth;
            remaining = depth;
            mode = modeVar;
            model.setup();
            // posBase is minus the depth capped at 12, minus 1: depth 4 gives -5 and depth 20
            // gives -13.
            slot = posBase = (-(((depth) < 12) ? (depth) : 12) - 1);
            root = newNode(this, model.allocateHead());
            root.setNext(null);
            // A field of 255 means 256 entries, and it is the value selectProb checks to pick
            // endProb.
            root.setSymbol((short) 255);
            root.setCost(256 + 1);
            root.setTree(Cursor2.toFlRef(model.allocate(128)));
            Chain chain = root.getTree();
            prevIndex = (short) 0;
            for (int i = 0; i < 0x100; i++) {
                HeapCursor cursor = chain.cursorAt(i);
                cursor.setShort((short) (i));
                cursor.setNextShort((short) (1));
                cursor.setRecord(null);
            }
            // For row i, index ends at the first slotMap position past value i, so the divisor
            // index + 1 grows with the row: row 0 divides by 2, row 5 by 7 and row 6 by 9, using
            // integer division.
            int index = 0;
            for (int i = 0; i < 25; i++) {
                while (slotMap[index] == i) {
                    index++;
                }
                for (int j = 0; j < 8; j++) {
                    distCost[i][j] = fullRange - weights[j] / (index + 1);
                }
                // Columns 8 to 63 repeat the first 8 in blocks of eight, so every column group
                // starts from the same values.
                for (int j = 8; j < 64; j += 8) {
                    for (int k = 0; k < 8; k++) {
                        distCost[i][j + k] = distCost[i][k + 0];
                    }
                }
            }
            // Row i starts from start * 2 + 5, where start advances while slotMap at start + 3
            // equals i + 3: row 0 stops at start 1 and gets 7, which Prob.init turns into value 56
            // with shift 3.
            int start = 0;
            for (int i = 0; i < 24; i++) {
                while (slotMap[start + 3] == i + 3) {
                    start++;
                }
                probs[i][0].init(start * 2 + 5);
                for (int j = 1; j < 32; j++) {
                    // Each column gets its own copy so the 32 estimates of a row adapt
                    // independently.
                    probs[i][j] = probs[i][0].copy();
                }
            }
        } else {
            remaining = maxDepth;
            Node node = root.copy();
            while (node.getNext() != null) {
                remaining--;
                node = node.getNext();
            }
        }
    }

    /**
     * Copies the count, symbol and successor of an entry from a node's inline header into a table
     * entry; restoreState does the reverse when a table shrinks back to one inline entry.
     */
    private static void saveState(Chain chain, HeapCursor cursor) {
        chain.setCount(cursor.getNextShort());
        chain.setSymbol(cursor.getShort());
        chain.setRef(cursor.getRecord());
    }

    private static void restoreState(HeapCursor cursor, Chain chain) {
        cursor.setNextShort(chain.getCount());
        cursor.setShort(chain.getSymbol());
        cursor.setRecord(chain.getRef());
    }

    /**
     * Writes a Bounds back into an inline header, used by advanceSlot after collapsing a table to
     * one entry.
     */
    private static void restoreBounds(HeapCursor cursor, Bounds bounds) {
        cursor.setNextShort(bounds.cost);
        cursor.setShort(bounds.span);
        cursor.setRecord(bounds.ref);
    }

    /**
     * Runs after the symbol was found in node with tree on its entry; ref, prev and stop capture
     * that entry's count, symbol and successor before anything moves. It credits the symbol one
     * node further along, then either follows or builds successor nodes, or appends prev to the
     * text at stream and gives each node from root up to node a new entry for prev. Whenever
     * allocation fails it hands over to finishBlock.
     */
    private void updateState(Node node) {
        Chain chain = null;
        Node pos = root.copy();
        long ref = tree.getCount();
        short prev = tree.getSymbol();
        Cursor2 stop = (tree.getRef() == null) ? null : tree.getRef().copy();
        Node next = nextNode(node.getNext());
        // Only entries with count below 31 pass credit one level on: a table entry for prev is
        // moved one place forward if it already equals its predecessor, then raised by 2 while
        // below 115; an inline entry gains 1 while below 32.
        if (ref < (maxLen / 4) && next != null) {
            if (next.getSymbol() != 0) {
                chain = next.getTree().take();
                if (chain.getSymbol() != prev) {
                    short curValue;
                    do {
                        curValue = chain.cursorAt(1).getShort();
                        chain.next();
                    } while (curValue != prev);
                    if (chain.cursorAt(0).getNextShort() >= chain.cursorAt(-1).getNextShort()) {
                        swapSlots(chain, 0, -1);
                        chain.prev();
                    }
                }
                long limit = ((chain.getCount() < (maxLen - 9)) ? 1 : 0) * 2;
                chain.addToCount((short) (int) limit);
                next.setCost((int) (limit + next.getCost()));
            } else {
                chain = next.getHeader().toView();
                chain.addToCount((short) ((chain.getCount() < 32) ? 1 : 0));
            }
        }
        // With the budget spent and a successor known, buildChain creates nodes for the collected
        // entries; a null result means allocation failed.
        if (remaining == 0 && stop != null) {
            Cursor2 built = buildChain(true, chain, node);
            tree.setRef(built);
            if (built == null) {
                finishBlock(pos, node, newNode(this, stop));
            } else {
                root = newNode(this, tree.getRef());
            }
        } else {
            // The symbol is written into the text at stream and successor points just past it, so
            // new entries link into the text until real nodes are built for them.
            stream.writeChar((char) prev);
            stream.advance(1);
            Cursor2 successor = stream.copy();
            // The text has grown into the node area at model.tail, so no room is left.
            if (stream.getOffset() >= model.tail.getOffset()) {
                finishBlock(pos, node, newNode(this, stop));
            } else {
                // A successor into the text is turned into nodes by buildChain; a missing one is
                // found or created by findTarget.
                if (stop != null) {
                    if (stop.getOffset() < model.tail.getOffset()) {
                        stop = buildChain(false, chain, node);
                    }
                } else {
                    Node target = findTarget(chain, node);
                    stop = target == null ? null : target.toRef();
                }
                if (stop == null) {
                    finishBlock(pos, node, root);
                } else {
                    // When the budget reaches zero the new entries link straight to stop, and
                    // stream steps back one char if any node will receive an entry, undoing the
                    // append; above mode 2 they also link to stop but stream restarts at
                    // model.head.
                    if ((--remaining) == 0) {
                        successor = stop.copy();
                        stream.setOffset(stream.getOffset() - (differentNode(root, node) ? 1 : 0));
                    } else if (mode > 2) {
                        successor = stop.copy();
                        stream = model.head.copy();
                        remaining = 0;
                    }
                    long total = node.getCost();
                    long count = node.getSymbol();
                    // state7 is the found node's cost left after its symbol field and the found
                    // entry's count; together with pos's cost it scales the new entry's starting
                    // count.
                    long state7 = total - count - ref;
                    short cost = (short) ((prev >= 64 ? 1 : 0) * 8);
                    while (differentNode(pos, node)) {
                        long state1 = pos.getSymbol();
                        if (state1 != 0) {
                            // A table of n + 1 entries is sized as (n + 2) >>> 1 units, so when n
                            // is odd its units are full and the table is grown before the new
                            // entry goes in.
                            if ((1 & state1) != 0) {
                                Chain fl = Cursor2.toFlRef(model.grow(Chain.slotIndexOf(pos.getTree()), (int) (1 + state1 >>> 1)));
                                if (fl == null) {
                                    finishBlock(pos, node, newNode(this, stop));
                                    return;
                                }
                                pos.setTree(fl.take());
                            }
                            // A node with fewer than about a third as many entries as the found
                            // node gets one extra cost unit.
                            pos.setCost((state1 * 3 + 1 < count ? 1 : 0) + pos.getCost());
                        } else {
                            // An inline node becomes a table: its single entry is copied into a
                            // new one-unit table, its count doubled while below 30 or set to 120,
                            // and its cost rebuilt from distBase.
                            Chain temp = Cursor2.toFlRef(model.allocate(1));
                            if (temp == null) {
                                finishBlock(pos, node, newNode(this, stop));
                                return;
                            }
                            saveState(temp, pos.getHeader());
                            pos.setTree(Cursor2.toFlRef(temp.copy()));
                            if (temp.getCount() < ((maxLen / 4) - 1)) {
                                temp.addToCount(temp.getCount());
                            } else {
                                temp.setCount((short) (maxLen - 4));
                            }
                            short tempCount = temp.getCount();
                            pos.setCost((count > 2 ? 1 : 0) + (distBase + tempCount));
                        }
                        // The new entry's count compares the found count, scaled by pos's cost
                        // plus 6, with the mass state5: below 6 times it gives 1 to 3 and adds 4
                        // to the cost, otherwise 4 to 7, which is added to the cost. With ref 4,
                        // pos cost 10 and state7 20, state2 is 128 and state5 30, giving 3.
                        long doubled = 2 * ref;
                        long state2 = (pos.getCost() + 6) * doubled;
                        long state5 = state7 + pos.getCost();
                        long state3;
                        if (state2 < 6 * state5) {
                            state3 = (state2 >= state5 * 4 ? 1 : 0) + ((state2 > state5 ? 1 : 0) + 1);
                            pos.setCost(pos.getCost() + 4);
                        } else {
                            state3 = (state2 > state5 * 15 ? 1 : 0) + ((state2 > 9 * state5 ? 1 : 0) + 4 + (state2 > 12 * state5 ? 1 : 0));
                            pos.setCost((int) (pos.getCost() + state3));
                        }
                        // The field grows by one and the new last entry gets prev, its count and
                        // successor; flag bit 8 marks nodes holding a symbol of 64 or more.
                        short symbolIndex = pos.setSymbol((short) (pos.getSymbol() + 1));
                        Chain next2 = pos.getTree().chainAt(symbolIndex);
                        next2.setRef(successor);
                        next2.setSymbol(prev);
                        next2.setCount((short) (int) state3);
                        pos.setFlag((short) (pos.getFlag() | cost));
                        pos = nextNode(pos.getNext());
                    }
                    root = newNode(this, stop.copy());
                }
            }
        }
    }

    /**
     * Handles a found entry without a successor: it makes a node view at the text position, points
     * tree at it, then walks along getNext, finding prev in each node and crediting it as
     * updateState does. Entries without a successor are collected in a 16-slot array and pointed
     * at the text. The walk stops at the first entry that has a successor, or at the chain end,
     * where above mode 2 every collected entry is linked to the last node reached and stream
     * restarts one past model.head.
     */
    private Node findTarget(Chain chain, Node node) {
        Chain[] chains = new Chain[16];
        Node start = node.copy();
        Node pos = newNode(this, stream.copy());
        short prev = tree.getSymbol();
        chains[0] = tree;
        tree.setRef(pos.copy().toRef());
        remaining++;
        int skip = 0;
        // With chain given, the next node was already credited by updateState, so the walk starts
        // one level on and skips crediting on its first step.
        if (chain != null) {
            node = nextNode(node.getNext());
            skip = 1;
        }
        int len;
        int index;
        Node next;
        Chain tail;
        // Above mode 2 the walk starts from chain's successor with len 1, so reaching the chain
        // end links all collected entries.
        if (mode > 2) {
            next = newNode(this, chain.getRef());
            len = 1;
            index = 1;
            tail = chain;
        } else {
            len = 0;
            index = 1;
            next = node;
            tail = chain;
        }
        while (true) {
            if ((skip == 0) || (len != 0)) {
                if ((next.getNext() == null) || (len != 0)) {
                    if (mode > 2 || len != 0) {
                        do {
                            index--;
                            chains[index].setRef(next.toRef());
                        } while (index != 0);
                        stream = model.head.copy();
                        stream.advance(1);
                        remaining = 1;
                    }
                    return next.copy();
                }
                next = nextNode(next.getNext());
                if (next.getSymbol() != 0) {
                    tail = next.getTree().take();
                    if (tail.getSymbol() != prev) {
                        short curValue;
                        do {
                            curValue = tail.cursorAt(1).getShort();
                            tail.next();
                        } while (curValue != prev);
                    }
                    short limit = (short) (((tail.getCount() < (maxLen - 9)) ? 1 : 0) * 2);
                    tail.addToCount(limit);
                    next.setCost(limit + next.getCost());
                } else {
                    tail = next.getHeader().toView();
                    tail.addToCount((short) ((tail.getCount()) < 32 ? 1 : 0));
                }
            }
            skip = 0;
            if (tail.getRef() != null) {
                break;
            }
            chains[index++] = tail.take();
            tail.setRef(pos == null ? null : pos.toRef());
            remaining++;
        }
        // In mode 2 or below, a successor that still points into the text at or before the new
        // position is turned into real nodes by buildChain, with tree swapped to tail for the call
        // and restored afterwards.
        if (mode <= 2 && tail.getRef().offset <= pos.offset) {
            Chain fl1 = this.tree.take();
            this.tree = tail.take();
            tail.setRef(buildChain(false, null, next));
            this.tree = fl1.take();
        }
        // When only the starting entry was collected and the walk began at root, tree takes tail's
        // successor and the text append is undone.
        if (remaining == 1 && start.offset == this.root.offset) {
            this.tree.setRef(tail.getRef());
            stream.advance(-1);
        }
        return tail.getRef() == null ? null : newNode(this, tail.getRef());
    }

    /**
     * Recovers when memory ran out mid-update; stream restarts at model.head. From root to node1
     * it removes the entry just added: tables shrink via encodeDist, and a node left with one
     * entry returns to inline form with its count cut to (c + 11) >>> 3, so 20 becomes 3. From
     * there to node2 it ages counts, and mode then decides how the model continues.
     */
    private void finishBlock(Node node1, Node node2, Node node) {
        Node pos = root.copy();
        stream = model.head.copy();
        while (differentNode(pos, (node1))) {
            if (pos.setSymbol((short) ((pos.getSymbol()) - 1)) != 0) {
                pos.encodeDist((pos.getSymbol() + 3) >>> 1, false);
                pos = nextNode(pos.getNext());
            } else {
                int keep = pos.getFlag() & 0x10;
                pos.setFlag((short) ((((pos.getTree().getSymbol()) >= 64) ? 1 : 0) * 8 + keep));
                Chain curValue = pos.getTree().take();
                restoreState(pos.getHeader(), curValue);
                model.free(curValue);
                pos.getHeader().setNextShort((short) ((pos.getHeader().getNextShort() + 11) >>> 3));
                pos = nextNode(pos.getNext());
            }
        }
        // Table nodes gain 4 cost units and are halved by encodeDist once cost exceeds four times
        // the field plus 128; inline counts lose half rounded down, so 9 becomes 5.
        while (differentNode(pos, (node2))) {
            if (pos.getSymbol() != 0) {
                if (pos.setCost((pos.getCost()) + 4) > (pos.getSymbol()) * 4 + 128) {
                    pos.encodeDist((pos.getSymbol() + 2) >>> 1, true);
                }
            } else {
                HeapCursor cursor = pos.getHeader();
                cursor.addToNextShort((short) -(cursor.getNextShort() >>> 1));
            }
            pos = nextNode(pos.getNext());
        }
        // Above mode 2 the model is kept and coding resumes at node, with model.state stepped by 1
        // when the low bit of slot 1's local value is clear.
        if (mode > 2) {
            root = node.copy();
            model.state = (((model.slots[1].getLocalValue() & 1L) != 0L) ? 0 : 1) + model.state;
            model.state = model.state & 0xffffffffL;
        } else if (mode == 2) {
            // Mode 2 moves root to the last node of the chain, prunes from there with expandLeft
            // and switches to mode 3.
            while (root.getNext() != null) {
                root = nextNode(root.getNext());
            }
            root.expandLeft(0);
            mode++;
            model.state = 0L;
            remaining = maxDepth;
        } else {
            // Mode 0, or mode 1 with free space under half of maxNodes, rebuilds everything; flag
            // 0 makes encodeBlock call resetBlock right after updateState returns.
            if (mode == 0 || model.freeBytes() < (maxNodes >>> 1)) {
                startBlock(maxDepth, mode);
                flag = (short) (0);
            } else {
                // Otherwise it prunes from the last node with expandRight and releaseAll,
                // repeating while free space stays above (maxNodes >>> 2) * 3, which is 6 for a
                // maxNodes of 10.
                while (root.getNext() != null) {
                    root = nextNode(root.getNext());
                }
                do {
                    root.expandRight(0);
                    model.releaseAll();
                } while (model.freeBytes() > ((maxNodes >>> 2) * 3));
                model.state = 0L;
                remaining = maxDepth;
            }
        }
    }

    /**
     * Creates real nodes for entries that still link into the text at prev. Unless skip is set,
     * tree's entry is collected first; the walk then goes on from node, or its next node when fl
     * is given, crediting the symbol end in each and collecting entries while they link to prev. A
     * template in model.buffer receives one inline entry for the text symbol after prev, and one
     * node is allocated per collected entry, each linking to the one before. It returns the node
     * for the first collected entry, or null when allocation fails.
     */
    private Cursor2 buildChain(boolean skip, Chain fl, Node node) {
        Node pos1 = newNode(this, model.buffer.toRef());
        Cursor2 prev = tree.getRef();
        Chain[] chains = new Chain[16];
        short end = tree.getSymbol();
        int atTop = 0;
        int depth;
        if (!skip) {
            depth = 1;
            chains[0] = tree;
            if (node.getNext() == null) {
                atTop = 1;
            }
        } else {
            depth = 0;
        }
        Node pos;
        if (atTop == 0) {
            int walked;
            Chain link;
            if (differentRef(fl, null)) {
                pos = nextNode(node.getNext());
                walked = 1;
                link = fl;
            } else {
                walked = 0;
                pos = node;
                link = fl;
            }
            while (true) {
                if (walked == 0) {
                    pos = pos.getNext().copy();
                    if (pos.getSymbol() != 0) {
                        link = pos.getTree().take();
                        if (link.getSymbol() != end) {
                            short curValue;
                            do {
                                curValue = link.cursorAt(1).getShort();
                                link.next();
                            } while (curValue != end);
                        }
                        short limit = (short) (((link.getCount()) < (maxLen - 9)) ? 1 : 0);
                        link.addToCount(limit);
                        pos.setCost(limit + (pos.getCost()));
                    } else {
                        link = pos.getHeader().toView();
                        // Inline entries gain 1 while below 24, but only when the next node is
                        // also inline.
                        link.addToCount((short) (pos.getNext().getSymbol() != 0 ? 0 : (((link.getCount()) < 24 ? 1 : 0) & 1)));
                    }
                }
                if (!sameRef(link.getRef(), prev)) {
                    pos = newNode(this, link.getRef());
                    break;
                }
                chains[depth++] = link;
                if (pos.getNext() == null) {
                    break;
                }
                walked = 0;
            }
        } else {
            pos = node;
        }
        if (depth != 0) {
            pos1.setSymbol((short) (0));
            pos1.setFlag((short) ((end >= 64 ? 1 : 0) * 16));
            HeapCursor cursor = pos1.getHeader();
            // The template's inline entry predicts the text symbol right after prev and links one
            // char further on.
            short curValue = (short) (prev.readChar());
            cursor.setShort(curValue);
            int off = prev.getOffset();
            pos1.getHeader().setRecord(new Cursor2(pos.toRef().buffer, off + 1));
            pos1.setFlag((short) ((curValue >= 64 ? 1 : 0) * 8 | pos1.getFlag()));
            // Count for the template: from the matching table entry, len is its count minus 1 and
            // dist the rest of the node's cost; len 3 with dist 10 gives 2, and len 6 with dist 4
            // gives (6 + 8 - 3) / 4 + 1 = 3.
            if (pos.getSymbol() != 0) {
                Chain link = pos.getTree().take();
                if (link.getSymbol() != curValue) {
                    short symbol;
                    do {
                        symbol = link.cursorAt(1).getShort();
                        link.next();
                    } while (symbol != curValue);
                }
                int len = (link.getCount()) - 1;
                int dist = pos.getCost() - pos.getSymbol() - len;
                HeapCursor heapCursor = pos1.getHeader();
                int limit;
                if (len * 2 <= dist) {
                    limit = (len * 5 > dist) ? 1 : 0;
                } else {
                    limit = (len + dist * 2 - 3) / dist;
                }
                limit++;
                heapCursor.setNextShort((short) limit);
            } else {
                pos1.getHeader().setNextShort(pos.getHeader().getNextShort());
            }
            // Nodes are created from the last collected entry backwards: each copies the
            // template's first 8 chars, links to the node created before it and becomes the
            // successor of its collected entry.
            do {
                Cursor2 unit = model.allocateHead();
                if (unit == null) {
                    return null;
                }
                Node next = newNode(this, unit);
                char[] data = pos1.data.readChars(pos1.offset, 8);
                next.data.writeChars(next.offset, data);
                next.setNext(pos);
                depth--;
                pos = next.copy();
                chains[depth].setRef(pos.toRef());
            } while (depth != 0);
            return pos.toRef();
        }
        return pos.toRef();
    }

    /**
     * Two refs match when both are null or both view the same buffer object at the same offset.
     */
    static boolean sameRef(Cursor2 cursor1, Cursor2 cursor2) {
        if ((cursor1 == null && cursor2 != null) || (cursor1 != null && cursor2 == null)) {
            return false;
        } else if (cursor1 == null && cursor2 == null) {
            return true;
        } else {
            return cursor1.buffer == cursor2.buffer && cursor1.offset == cursor2.offset;
        }
    }

    static boolean differentRef(Cursor2 cursor1, Cursor2 cursor2) {
        return !sameRef(cursor1, cursor2);
    }

    /**
     * Nodes match under the same rule, comparing their data buffer and offset.
     */
    static boolean sameNode(Node node1, Node node2) {
        if ((node1 == null && node2 != null) || (node1 != null && node2 == null)) {
            return false;
        } else if (node1 == null && node2 == null) {
            return true;
        } else {
            return node1.data == node2.data && node1.offset == node2.offset;
        }
    }

    public static boolean differentNode(Node node1, Node node2) {
        return !sameNode(node1, node2);
    }

    /**
     * Writes pattern into the first count elements.
     */
    public static void fill(short[] array, short pattern, int count) {
        fillRange(array, pattern, 0, count);
    }

    public static void fillRange(short[] array, short pattern, int i, int count) {
        for (int k = 0; k < count; k++) {
            array[i + k] = pattern;
        }
    }

    /**
     * Exchanges the 6-char entries at positions i and i1 relative to the chain's offset; callers
     * pass 0 and -1 to move an entry one place forward.
     */
    static void swapSlots(Chain chain, int i, int i1) {
        int off1 = chain.offset + (i * 6);
        int off2 = chain.offset + (i1 * 6);
        char[] c1 = chain.buffer.readChars(off1, 6);
        char[] c2 = chain.buffer.readChars(off2, 6);
        chain.buffer.writeChars(off1, c2);
        chain.buffer.writeChars(off2, c1);
    }

    /**
     * Exchanges the 6-char entries at the current positions of two chains.
     */
    static void swapTails(Chain first, Chain second) {
        char[] c1 = first.buffer.readChars(first.offset, 6);
        char[] c2 = second.buffer.readChars(second.offset, 6);
        first.buffer.writeChars(first.offset, c2);
        second.buffer.writeChars(second.offset, c1);
    }

    /**
     * Copies so that walking a chain never moves a caller's own view; a null link stays null.
     */
    static Node nextNode(Node node) {
        return node == null ? null : node.copy();
    }

    /**
     * Builds an inner Node for decoder over the cursor's buffer and offset.
     */
    static Node newNode(LzmaDecoder decoder, Cursor2 cursor) {
        return decoder.new Node(decoder, cursor.buffer, cursor.offset);
    }

    /**
     * View of a context node stored in a CharBuf at offset: a symbol field holding entries minus
     * one (0 meaning one inline entry), a flag, an int cost, and table and next offsets stored as
     * longs with 0 standing for null. For an inline node the header view at offset + 2 overlays
     * cost and table with the single entry. Copies share the buffer, so writes through any copy
     * are seen by all.
     */
    class Node {

        private LzmaDecoder owner;
        public CharBuf data;
        public int offset;

        public Node(LzmaDecoder owner, CharBuf d, int o) {
            this.owner = owner;
            this.data = d;
            this.offset = o;
        }

        public Node copy() {
            return new Node(owner, data, offset);
        }

        public short getSymbol() {
            return (short)this.data.getChar(offset);
        }

        public short setSymbol(short symbol) {
            this.data.putChar(offset, (char)symbol);
            return symbol;
        }

        public short getFlag() {
            return (short)this.data.getChar(offset + 1);
        }

        public short setFlag(short flag) {
            this.data.putChar(offset + 1, (char)flag);
            return flag;
        }

        public int getCost() {
            return this.data.getInt((offset + 2));
        }

        public int setCost(int cost) {
            this.data.putInt((offset + 2), cost);
            return cost;
        }

        public Chain getTree() {
            int off = (int)this.data.getLong(offset + 4);
            return off == 0 ? null : new Chain(data, off);
        }

        public Chain setTree(Chain tree) {
            this.data.putLong((offset + 4), tree == null ? (long)0 : tree.offset);
            return tree;
        }

        public Node getNext() {
            int off = (int)this.data.getLong(offset + 8);
            return off == 0 ? null : new Node(owner, data, off);
        }

        public Node setNext(Node next) {
            this.data.putLong((offset + 8), next == null ? (long)0 : next.offset);
            return next;
        }

        public Cursor2 toRef() {
            return new Cursor2(data, offset);
        }

        public HeapCursor getHeader() {
            return new HeapCursor(this.data, this.offset + 2);
        }

        /**
         * Codes byteCode in a table node against a total equal to its cost. A match on the first
         * entry gives [0, count), raises it by 4 and sets prevIndex when it holds at least half
         * the total; a later match gives [sum of earlier counts, that plus its count) and goes
         * through updateTree. A miss gives [sum of all counts, total), excludes every entry and
         * clears tree. With counts 10, 6, 4 and cost 22, the second symbol codes as [10, 16) and a
         * miss as [20, 22).
         */
        public void updateLiteral(int byteCode) {
            short last = getTree().getSymbol();
            Chain chain = getTree().take();
            owner.rangeState.total = getCost();
            if (last != byteCode) {
                short count = chain.getCount();
                short left = getSymbol();
                owner.prevIndex = 0;
                int stats = left;
                int start = count;
                do {
                    if (chain.next().getSymbol() == byteCode) {
                        owner.rangeState.hi = (owner.rangeState.lo = start) + chain.getCount();
                        updateTree(chain);
                        return;
                    }
                    start += chain.getCount();
                } while (--stats != 0);
                if (getNext() != null) {
                }
                owner.rangeState.lo = start;
                owner.seen[chain.getSymbol()] = owner.flag;
                int masked = owner.lastCount = getSymbol();
                owner.tree = null;
                // mark every symbol of this node as already tried
                do {
                    owner.seen[chain.prev().getSymbol()] = owner.flag;
                } while (--masked != 0);
                owner.rangeState.hi = owner.rangeState.total;
                return;
            }
            owner.prevIndex = (short) (2L * (owner.rangeState.hi = chain.getCount()) >= owner.rangeState.total ? 1 : 0);
            (owner.tree = chain).addToCount((short) 4);
            setCost(getCost() + 4);
            owner.slot += owner.prevIndex;
            if (chain.getCount() > maxLen) {
                advanceSlot();
            }
            owner.rangeState.lo = 0L;
        }

        /**
         * Raises the found entry by 4; when it then exceeds its predecessor the two swap and tree
         * follows, and only in that case is the maxLen limit checked.
         */
        public void updateTree(Chain chain) {
            (owner.tree = chain).addToCount((short) (1 << 2));
            setCost(getCost() + (1 << 2));
            if (chain.cursorAt(0).getNextShort() > chain.cursorAt((-1)).getNextShort()) {
                swapSlots(chain, 0, -1);
                owner.tree = chain.prev();
                if (chain.getCount() > maxLen) {
                    advanceSlot();
                }
            }
        }

        /**
         * Rescales a table whose entry passed maxLen. The found entry is moved to the front, then
         * every count is halved, rounding up unless the budget is zero in mode 2 or below, with
         * entries reordered as needed; count tracks the cost not held by entries. Trailing zero
         * counts are dropped, and a node left with one entry becomes inline. With rounding up,
         * counts 125, 3, 1 become 63, 2, 1; without it 62, 1, 0, and the last entry is dropped.
         */
        public void advanceSlot() {
            int highBit = 1;
            int len = getSymbol();
            Chain chain = owner.tree.take();
            while (differentRef(chain, getTree())) {
                swapSlots(chain, 0, -1);
                chain.prev();
            }
            chain.addToCount((short) (1 << 2));
            setCost(getCost() + (1 << 2));
            int count = getCost() - chain.getCount();
            int limit = ((owner.remaining == 0) && (owner.mode <= 2)) ? 0 : 1;
            chain.setCount((short) (chain.getCount() + limit >>> 1));
            setCost((int) chain.getCount());
            do {
                count -= chain.next().getCount();
                chain.setCount((short) (chain.getCount() + limit >>> 1));
                setCost(getCost() + chain.getCount());
                if (chain.cursorAt(0).getNextShort() > chain.cursorAt(-1).getNextShort()) {
                    Chain other = chain.take();
                    Bounds bounds = other.getBounds();
                    short cost = bounds.cost;
                    do {
                        other.setCursor(0, other.cursorAt(-1).copy());
                    } while (cost > other.prev().cursorAt(-1).getNextShort());
                    other.setBounds(bounds);
                }
            } while (--len != 0);
            if (chain.getCount() == 0) {
                do {
                    len++;
                } while (chain.prev().getCount() == 0);
                count += len;
                int index = (getSymbol() + 2) >>> 1;
                if (setSymbol((short) (getSymbol() - len)) == 0) {
                    Bounds bounds = getTree().getBounds();
                    // The collapsed entry's count becomes twice its value divided by the
                    // unassigned mass, rounded up and capped at 41: count 10 with mass 6 gives 4.
                    bounds.cost = (short) ((bounds.cost * 2 + count - 1) / count);
                    if (bounds.cost > (maxLen / 3)) {
                        bounds.cost = (short) (maxLen / 3);
                    }
                    owner.model.release(getTree(), index);
                    restoreBounds(getHeader(), bounds);
                    setFlag((short) ((getFlag() & 0x10) + ((bounds.span < 64) ? 0 : highBit) * 8));
                    owner.tree = getHeader().toView();
                    return;
                }
                setTree(Cursor2.toFlRef(owner.model.relocate(getTree(), index, (getSymbol() + 2) >>> 1)));
                setFlag((short) (getFlag() & ~8));
                short state2 = getSymbol();
                short state3 = getFlag();
                Chain state4 = getTree().take();
                // Flag bit 8 is rebuilt from the remaining symbols and set when any of them is 64
                // or more.
                setFlag((short) (((state4.getSymbol() >= 64) ? 1 : 0) * 8 | state3));
                int stats = state2;
                do {
                    short flags = getFlag();
                    setFlag((short) (((state4.next().getSymbol() >= 64) ? 1 : 0) * 8 | flags));
                } while (--stats != 0);
            }
            // Half the unassigned mass, rounded up, stays in the cost; flag bit 4 records that the
            // table was rescaled.
            setCost(getCost() + (count - (count >>> 1)));
            setFlag((short) (getFlag() | 4));
            owner.tree = getTree().take();
        }

        /**
         * Codes an inline node's single entry as a binary choice on the 2^14 scale: a hit gets [0,
         * p) and a miss [p, 16384), p being the distCost cell. A hit raises the cell by 128 minus
         * (p + 32) >>> 7 and the entry count by 1 while below 196; a miss lowers the cell by (p +
         * 32) >>> 7, picks distBase and excludes the symbol. With p 8192 a hit leaves 8256 and a
         * miss 8128.
         */
        public void encodeMatch(int byteCode) {
            short index = (short) (owner.posStates[getNext().getSymbol()] + owner.prevIndex + getFlag());
            HeapCursor heapCursor = getHeader();
            short dist2 = owner.slotMap[heapCursor.getNextShort() - 1];
            int column = index + (owner.slot >>> 26 & 0x20);
            int dist3 = owner.distCost[dist2][column];
            if (heapCursor.getShort() == byteCode) {
                owner.tree = heapCursor.toView();
                heapCursor.addToNextShort((short) (heapCursor.getNextShort() < 196 ? 1 : 0));
                owner.rangeState.lo = 0L;
                owner.rangeState.hi = dist3;
                owner.distCost[dist2][column] += halfRange - slotValue(dist3, lpBits, 2);
                owner.prevIndex = (short) 1;
                owner.slot++;
            } else {
                owner.rangeState.lo = dist3;
                int updated = owner.distCost[dist2][column] -= slotValue(dist3, lpBits, 2);
                owner.rangeState.hi = fullRange;
                owner.distBase = (short) distBits[updated >>> 10];
                owner.seen[heapCursor.getShort()] = owner.flag;
                owner.lastCount = 0;
                owner.prevIndex = (short) 0;
                owner.tree = null;
            }
        }

        /**
         * Codes byteCode in a further node after a miss, scanning only entries not yet marked in
         * seen; count starts as the number of such entries and each scanned symbol gets marked.
         * selectProb supplies the miss mass as total. A miss codes [sum of scanned counts, that
         * plus the miss mass) and adds the new total into prob.value; a hit codes [start, start +
         * count) against the miss mass plus all unexcluded counts, updates prob and credits the
         * entry through finishTree.
         */
        public void encodeRep(int byteCode) {
            int found = 0;
            Prob prob = selectProb();
            int count = getSymbol() - owner.lastCount;
            Chain chain = getTree().take();
            chain.advance(-1);
            int start = 0;
            while (true) {
                // chain starts one entry before the table, so this reads the symbol of the
                // following entry and then steps onto it.
                short sym = (short) this.data.getChar(chain.offset + 6);
                chain.next();
                if (owner.seen[sym] != owner.flag) {
                    owner.seen[sym] = owner.flag;
                    if (sym == byteCode) {
                        found = 1;
                    } else {
                        start += chain.getCount();
                        if (--count != 0) {
                            continue;
                        }
                    }
                    if (found == 0) {
                        owner.rangeState.hi = owner.rangeState.total += owner.rangeState.lo = start;
                        prob.value += (int) owner.rangeState.total;
                        prob.value &= 0xFFFF;
                        owner.lastCount = getSymbol();
                    } else {
                        owner.rangeState.lo = start;
                        int hi = start + chain.getCount();
                        owner.rangeState.hi = hi;
                        Chain rest = chain.take();
                        // Sums the counts of the unexcluded entries after the hit, so the total
                        // covers every symbol still possible.
                        while (--count != 0) {
                            short other;
                            do {
                                other = (short) this.data.getChar(rest.offset + 6);
                                rest.next();
                            } while (owner.seen[other] == owner.flag);
                            hi += rest.getCount();
                        }
                        owner.rangeState.total += (long) hi;
                        prob.update();
                        finishTree(chain);
                    }
                    return;
                }
            }
        }

        /**
         * Returns (v + 2^(s1 - s2)) >>> s1, a rounded right shift; with s1 7 and s2 2 that is (v +
         * 32) >>> 7.
         */
        public int slotValue(int state0, int state1, int state2) {
            return (((1 << ((state1) - state2)) + state0) >>> state1);
        }

        /**
         * Raises the coded entry by 4, rescales past maxLen, then starts a new exclusion
         * generation and resets slot to posBase.
         */
        private void finishTree(Chain chain) {
            (owner.tree = chain).addToCount((short) (1 << 2));
            setCost(getCost() + (1 << 2));
            if (chain.getCount() > maxLen) {
                advanceSlot();
            }
            ++(owner.flag);
            owner.flag = (short) (owner.flag & 0xFF);
            owner.slot = owner.posBase;
        }

        /**
         * Chooses the estimate that sizes the miss interval. The row is slotMap at the field plus
         * 2, minus 3, so a field of 3 maps to row 2; the column adds 1 when cost exceeds 11 per
         * entry, 2 when twice the field is below the next node's field plus lastCount, and the
         * flag. The root's field of 255 uses endProb with total 1.
         */
        public Prob selectProb() {
            Prob state2;
            int state1 = (getSymbol()) * 2;
            if (getSymbol() != 255) {
                short nextSymbol = getNext().getSymbol();
                int temp = owner.slotMap[getSymbol() + 2] - 3;
                int start = (getCost() > (getSymbol() + 1) * 11) ? 1 : 0;
                Prob state0 = owner.probs[temp][start];
                int shift = (state1 >= nextSymbol + owner.lastCount ? 0 : 1) * 2 + getFlag();
                state2 = owner.probs[temp][start + shift];
                owner.rangeState.total = state2.nextBit();
            } else {
                state2 = owner.endProb;
                owner.rangeState.total = 1L;
            }
            return state2;
        }

        /**
         * Moves the table to (field + 2) >>> 1 units, index being its current unit count, and
         * recomputes flag bit 8 while keeping bit 0x10 and, when rep0, bit 4. With rep0 every
         * count and the unassigned mass are halved rounding up, so 7, 4, 1 become 4, 2, 1; without
         * it counts stay and cost is just re-summed.
         */
        public void encodeDist(int index, boolean rep0) {
            short dist = getSymbol();
            Cursor2 ref2 = owner.model.relocate(getTree(), index, (dist + 2) >>> 1);
            setTree(Cursor2.toFlRef(ref2));
            Chain chain = Cursor2.toFlRef(ref2);
            int state7 = getFlag() & ((rep0 ? 1 : 0) * 4 + 0x10);
            setFlag((short) (((chain.getSymbol() >= 64) ? 1 : 0) * 8 + state7));
            int state4 = getCost() - chain.getCount();
            int state6 = rep0 ? 1 : 0;
            setCost(chain.setCount((short) (state6 + chain.getCount() >>> state6)));
            int stats = dist;
            do {
                state4 -= chain.next().getCount();
                int cost = getCost();
                setCost(chain.setCount((short) (state6 + chain.getCount() >>> state6)) + cost);
                short flags = getFlag();
                setFlag((short) (((chain.getSymbol() >= 64) ? 1 : 0) * 8 | flags));
            } while (--stats != 0);
            setCost((state4 + state6 >>> ((!rep0) ? 0 : 1)) + getCost());
        }

        /**
         * Walks successors depth-first up to maxDepth: links at or beyond model.tail are followed
         * and replaced by the result, any other link is cut. An inline node left without a
         * successor is released and yields null when its next node is inline or has flag 255.
         * Table entries are visited from last to first.
         */
        public Node expandLeft(int depth) {
            Node node = this;
            if (getSymbol() == 0) {
                Chain chain2TempRef = getHeader().toView();
                if (chain2TempRef.getRef().offset >= owner.model.tail.offset && depth < owner.maxDepth) {
                    chain2TempRef.setRef(newNode(owner, chain2TempRef.getRef()).expandLeft(depth + 1).toRef());
                } else {
                    chain2TempRef.setRef(null);
                }
                if (chain2TempRef.getRef() == null && (getNext().getSymbol() == 0 || getNext().getFlag() == 255)) {
                    owner.model.release(toRef(), 1);
                    node = null;
                }
            } else {
                Chain node2Temp = getTree().chainAt(getSymbol());
                while (node2Temp.offset >= getTree().offset) {
                    if (node2Temp.getRef().offset >= owner.model.tail.offset && depth < owner.maxDepth) {
                        node2Temp.setRef(newNode(owner, node2Temp.getRef()).expandLeft(depth + 1).toRef());
                    } else {
                        node2Temp.setRef(null);
                    }
                    node2Temp.prev();
                }
            }
            return node;
        }

        /**
         * Prunes depth-first: table entries linking into the text are cut and swapped to the end,
         * node links are followed up to maxDepth. Below the top level a table that lost entries is
         * freed when none remain, turned inline with count (c + 11) >>> 3 when one remains, or
         * else compacted by encodeDist, halving when cost exceeds 16 times the new field. Inline
         * nodes linking into the text are freed, as are those left without a successor deeper than
         * minDist; a freed node returns null.
         */
        public Node expandRight(int depth) {
            Node node = this;
            boolean shrink = true;
            if (getSymbol() != 0) {
                int index = (getSymbol() + 2) >>> 1;
                setTree(Cursor2.toFlRef(owner.model.shrink(getTree(), index)));
                int zeroSymbol = getSymbol();
                Chain chain2TempRef = getTree().chainAt(zeroSymbol);
                while (chain2TempRef.offset >= getTree().offset) {
                    if (chain2TempRef.getRef().offset < owner.model.tail.offset) {
                        chain2TempRef.setRef(null);
                        swapTails(chain2TempRef, getTree().cursorAt(zeroSymbol).toView());
                        --zeroSymbol;
                    } else if (depth < owner.maxDepth) {
                        chain2TempRef.setRef(newNode(owner, chain2TempRef.getRef()).expandRight(depth + 1).toRef());
                    } else {
                        chain2TempRef.setRef(null);
                    }
                    chain2TempRef.prev();
                }
                if (zeroSymbol != getSymbol() && depth != 0) {
                    setSymbol((short) zeroSymbol);
                    Chain first = getTree().take();
                    if (zeroSymbol < 0) {
                        owner.model.release(first, index);
                        owner.model.free(toRef());
                        node = null;
                    } else if (zeroSymbol == 0) {
                        int keep = getFlag() & 0x10;
                        setFlag((short) (((first.getSymbol() >= 64) ? 1 : 0) * 8 + keep));
                        restoreState(getHeader(), first);
                        owner.model.release(first, index);
                        HeapCursor heapCursor = getHeader();
                        heapCursor.setNextShort((short) ((heapCursor.getNextShort() + 11) >>> 3));
                    } else {
                        encodeDist(index, getCost() <= zeroSymbol * 16 ? false : shrink);
                    }
                }
            } else {
                Chain chain2TempRef = getHeader().toView();
                if (chain2TempRef.getRef().offset < owner.model.tail.offset) {
                    owner.model.free(toRef());
                    node = null;
                } else {
                    if (depth < owner.maxDepth) {
                        chain2TempRef.setRef(newNode(owner, chain2TempRef.getRef()).expandRight(depth + 1).toRef());
                    } else {
                        chain2TempRef.setRef(null);
                    }
                    if ((chain2TempRef.getRef() == null) && (depth > LzmaDecoder.minDist)) {
                        owner.model.free(toRef());
                        node = null;
                    }
                }
            }
            return node;
        }
    }

    /**
     * Reads symbols from a Stream; an Input built without one returns -1 from every peek and
     * reports no end.
     */
    class Input {

        private boolean empty;
        private Stream source;

        public Input() {
            this.empty = true;
        }

        public Input(Stream s) {
            this.empty = false;
            this.source = s;
        }

        public int peekSymbol() {
            return empty ? -1 : this.source.readByte();
        }

        public boolean atEnd() {
            return !empty && this.source.pos == this.source.end;
        }
    }

    /**
     * Adaptive estimate kept within 16 bits: nextBit returns value >>> shift, at least 1, and
     * lowers value by it; encodeRep adds the coded total back on a miss, and update doubles value
     * and raises shift after each count period until shift reaches lpBits.
     */
    class Prob {

        public int value;
        public short shift;
        public short count;

        /**
         * With shift 3, value becomes dec * 8 masked to 16 bits and count 7; dec 7 gives 56.
         */
        public void init(int dec) {
            value = 0xFFFF & dec << (shift = (short) (lpBits - 4));
            count = 7;
        }

        /**
         * With value 56 and shift 3 this returns 7 and leaves 49; a value below 8 returns 1 and
         * stays unchanged.
         */
        public long nextBit() {
            long limit = value >>> shift;
            value -= (int) limit;
            value &= 0xFFFF;
            return ((limit == 0) ? 1 : 0) + limit;
        }

        /**
         * When count reaches 0, value doubles and the next period is 3 << shift taken before shift
         * grows, so at shift 3 the next period is 24.
         */
        public void update() {
            if (shift < lpBits && --count == 0) {
                value += value;
                value &= 0xFFFF;
                count = (short) (3 << (shift++));
            }
        }

        /**
         * Returns an independent copy, so later updates to one do not affect the other.
         */
        public Prob copy() {
            Prob prob = new Prob();
            prob.value = value;
            prob.shift = shift;
            prob.count = count;
            return prob;
        }
    }

    /**
     * Status 0 means more input is needed, 1 means finished and 2 means failed, as encode passes
     * them on.
     */
    class Result {

        private boolean done;
        private int status;
        private Node node;
        private int prevPos;
        private int nextPos;

        /**
         * Short form for finished or failed results, with -1 positions so no resume state is
         * carried.
         */
        public Result(boolean d, int s) {
            this(d, s, null, -1, -1);
        }

        /**
         * A nextPos of 0 or more makes encodeBlock resume with node, using prevPos as its symbol
         * field.
         */
        public Result(boolean done, int status, Node node, int prevPos, int nextPos) {
            this.done = done;
            this.status = status;
            this.node = node;
            this.prevPos = prevPos;
            this.nextPos = nextPos;
        }

        public int getStatus() {
            return status;
        }

        public Node getNode() {
            return node;
        }

        public int getPrevPos() {
            return prevPos;
        }

        public int getNextPos() {
            return nextPos;
        }
    }
}
