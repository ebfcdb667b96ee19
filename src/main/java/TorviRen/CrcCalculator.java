package TorviRen;

import java.util.zip.CRC32;

/**
 * The CRC-32 of the zip format, handed on to java.util.zip.CRC32.
 */
class CrcCalculator {
	private final CRC32 crc = new CRC32();

	public void update(byte[] buffer, int offset, int length) {
		crc.update(buffer, offset, length);
	}

	public long getValue() {
		return crc.getValue();
	}

	public void reset() {
		crc.reset();
	}
}
