package TorviRen;

import java.io.IOException;

/**
 * A compression stage for one entry at a time. begin starts an entry, feed queues input, process
 * codes the queued input (and b, when given), finish ends the entry. Input not yet coded is held
 * between pos and end of the buffer, where readByte takes it from.
 */
abstract class Stream {
	protected byte[] buffer = new byte[0];
	public int pos = 0;
	public int end = 0;

	public void begin() {
		pos = 0;
		end = 0;
	}

	/**
	 * Queues len bytes of b.
	 */
	public void feed(byte[] b, int off, int len) {
		int pending = end - pos;
		if (end + len > buffer.length) {
			byte[] target = pending + len > buffer.length
					? new byte[Math.max(buffer.length * 2, pending + len)] : buffer;
			System.arraycopy(buffer, pos, target, 0, pending);
			buffer = target;
			pos = 0;
			end = pending;
		}
		System.arraycopy(b, off, buffer, end, len);
		end += len;
	}

	/**
	 * Queues b (unless it is null) and codes everything queued.
	 */
	public abstract void process(byte[] b, int off, int len) throws IOException;

	/**
	 * Codes what is left and ends the entry's data.
	 */
	public abstract void finish() throws IOException;

	/**
	 * Bytes of output produced for the current entry.
	 */
	public abstract long getTotalOut();

	/**
	 * Sets the level of the next entry; stages without levels ignore it.
	 */
	public void setLevel(int level) {
	}

	/**
	 * The next queued byte, or -1 when none is left.
	 */
	public int readByte() {
		return pos < end ? buffer[pos++] & 0xFF : -1;
	}
}
