/*
 * Writes the zip byte format for a sequence of entries. putNextEntry writes a local header with
 * zero CRC and sizes, marks where those fields sit, and sets up compression and encryption.
 * writeData passes plain bytes through the CRC, traditional encryption or the compressor.
 * closeEntry works out the sizes, advances offset, and either patches the marked header or appends
 * a data descriptor. finish writes the central directory and end records. Calls go put, write,
 * close (put and finish close an open entry themselves), and after finish a put fails with error
 * 199.
 */
package TorviRen;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;

public class ZipStreamWriter extends ZipFilterOutput implements DataSink {

	private boolean zip64 = false;
	/**
	 * Holds the 12 encrypted header bytes of the current traditionally encrypted entry; closeEntry
	 * adds its length to the compressed size.
	 */
	byte[] encryptionHeader;
	private String archiveComment = "";
	private CipherState cipherState = null;
	private ZipEntry currentEntry = null;
	/**
	 * Closed entries in write order, read back by finish and set to null once finish has run.
	 */
	private Vector entries = new Vector();
	private CrcCalculator crcCalculator = new CrcCalculator();
	/**
	 * Counts the uncompressed bytes written to the current entry.
	 */
	long entryBytes = 0L;
	long offset = 0L;
	String encoding = "";

	public ZipStreamWriter(ZipOutput out, Stream compressor, String encoding) {
		super(out, compressor);
		this.encoding = encoding;
		// The encoder sends its compressed output back through this object's write method.
		if (compressor instanceof Encoder) {
			((Encoder) compressor).setSink(this);
		}
	}

	public void setArchiveComment(String value) {
		archiveComment = value;
	}

	public void setZip64(boolean value) {
		zip64 = value;
	}

	/**
	 * Builds the 12-byte encryption header from random bytes. Its last byte or two carry the DOS
	 * time or the CRC. Each byte is encrypted first, then the keystream is updated with the plain
	 * byte, and this order must hold.
	 */
	private void initEncryption(byte[] password, long crc, int dosTime, boolean crcDeferred) {
		int i = 0;
		byte crypted = 0;
		keystream = new CipherKeystream(password);
		encryptionHeader = new byte[12];

		SecureRandom rand = new SecureRandom();
		rand.nextBytes(encryptionHeader);

		// Example: a CRC of 0xAABBCCDD puts 0xBB in byte 10 and 0xAA in byte 11. With a deferred
		// CRC only byte 11 is set, from bits 8 to 15 of the DOS time.
		if (crcDeferred) {
			encryptionHeader[11] = (byte) (dosTime >> 8);
		} else {
			encryptionHeader[10] = (byte) (crc >> 16);
			encryptionHeader[11] = (byte) (crc >> 24);
		}

		for (i = 0; i < 12; ++i) {
			crypted = (byte) (encryptionHeader[i] ^ keystream.nextByte());
			keystream.update(encryptionHeader[i]);
			encryptionHeader[i] = crypted;
		}
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	private int buildFlags(ZipEntry entry) {
		int flags = 0;
		// A set flags override replaces every computed flag.
		if (entry.getFlagsOverride() != -1) {
			flags = entry.getFlagsOverride();
		} else {
			flags = 0;
			// Bit 0 marks encryption, 8 marks a trailing data descriptor, and 0x800 marks a
			// non-default name encoding.
			if (entry.isPasswordProtected()) {
				flags = 1;
			}

			if (out.usesDataDescriptor()) {
				flags |= 8;
			}

			if (!ByteArrays.isDefaultEncoding(encoding)) {
				flags |= 0x800;
			}

			// For methods 8 and 9, level 1 sets bits 6, level 2 sets 4 and level 6 sets 2; other
			// levels add nothing.
			if (entry.getCompressionMethod() == 8
					|| entry.getCompressionMethod() == 9) {
				if (entry.getCompressionLevel() == 1) {
					flags |= 6;
				} else if (entry.getCompressionLevel() == 2) {
					flags |= 4;
				} else if (entry.getCompressionLevel() == 6) {
					flags |= 2;
				}
			}
		}
		return flags;
	}

	public void restore() throws IOException {
		if (out instanceof RestorableOutput) {
			((RestorableOutput) out).restoreMark("restore");
		}
	}

	/**
	 * Starts a new entry, first closing any open one. A stored entry takes its compressed size
	 * from the preset uncompressed size.
	 */
	public void putNextEntry(ZipEntry entry) throws IOException {
		if (entries == null) {
			throw new ZipCodecException(199,
					"Can't put another zip entry -- stream was finished!");
		}
		int compressionMethod = entry.getCompressionMethod();

		if (compressionMethod == 0) {
			entry.setCompressedSize(entry.getUncompressedSize());
		}

		if (currentEntry != null) {
			closeEntry();
		}

		// finish writes the local header offset as the relative offset in the central directory.
		entry.setLocalHeaderOffset(offset);
		entry.setCompressionMethod(compressionMethod);

		// The fixed part of the local header is 30 bytes: signature, version, flags, method, DOS
		// time, CRC and two sizes, then the name and extra lengths. closeEntry adds the same 30 to
		// offset.
		writeInt32(67324752);
		writeInt16(entry.getVersionNeeded());

		writeInt16(buildFlags(entry));

		writeInt16(entry.getEffectiveMethod());

		writeInt32(entry.getDosTime());

		// The mark sits on the CRC and size fields, so closeEntry can seek back and overwrite the
		// three zeros.
		out.markPosition("descriptor");

		writeInt32(0);
		writeInt32(0);
		writeInt32(0);
		byte data[] = null;
		int extraLen = 0;

		data = encodeName(entry.getFileName());
		if (entry.isAes()) {
			entry.appendAesExtra();
		}

		extraLen = entry.getExtraField().length;

		int myExtraSize = 0;
		// A forced Zip64 entry reserves a 20-byte extra field (a 4-byte header and two 8-byte
		// sizes) ahead of the entry's own extra data; closeEntry fills it in.
		if (entry.getZip64Forced()) {
			myExtraSize = 20;
		}

		writeInt16(data.length);
		writeInt16(myExtraSize + extraLen);
		out.writeBytes(data, 0, data.length);
		if (entry.getZip64Forced()) {
			out.markPosition("zip64header");
			writeInt32(0);
			writeInt64(0L);
			writeInt64(0L);
		}
		out.writeBytes(entry.getExtraField(), 0, extraLen);
		entryBytes = 0L;
		currentEntry = entry;
		crcCalculator.reset();
		if (compressionMethod == 8 || compressionMethod == 98
				|| compressionMethod == 12) {
			compressor.begin();
		}
		if (entry.isPasswordProtected()) {
			if (entry.isAes()) {
				// One CipherState is created for the first AES entry and shared by later ones. A
				// non-empty salt sets its key data and turns it on.
				if (cipherState == null) {
					cipherState = new CipherState();
					cipherState.setEnabled(!(entry.isKeyReuseDisabled()));
				}
				if (entry.getSalt() != null && entry.getSalt().length > 0) {
					cipherState.keyData = entry.getSalt();
					cipherState.setEnabled( true );
				}
				// out is wrapped for this entry's data. closeEntry unwraps it, so the cast there
				// depends on this step.
				out = new ZipAesOutputStream(out, entry.getAesStrength(),
						entry.getPasswordBytes(), cipherState);

				keystream = null;
			} else {
				// The encryption header goes out right after the local header, so it counts toward
				// the entry's compressed size.
				initEncryption(entry.getPasswordBytes(), entry
						.getCrc(), entry.getDosTime(), entry
						.isCrcDeferred());

				out.writeBytes(encryptionHeader, 0, encryptionHeader.length);
			}
		} else {
			keystream = null;
		}
	}

	/**
	 * Completes the open entry: it fixes the CRC and sizes, advances offset past the whole entry,
	 * writes the values into the header or a descriptor, and queues the entry for the central
	 * directory.
	 */
	public void closeEntry() throws IOException {
		ZipEntry currentEntry = this.currentEntry;
		if (currentEntry == null) {
			throw new ZipCodecException(199, "current entry is null");
		}
		if ((currentEntry.getCompressionMethod() == 8) || (currentEntry.getCompressionMethod() == 98) || (currentEntry.getCompressionMethod() == 12)) {
			super.finish();
		}
		long compressedSize = 0L;
		if ((currentEntry.getCompressionMethod() == 8) || (currentEntry.getCompressionMethod() == 98) || (currentEntry.getCompressionMethod() == 12)) {
			compressedSize = compressor.getTotalOut();
		} else {
			compressedSize = entryBytes;
		}

		// Traditional encryption adds its 12 header bytes. AES adds the bytes its stream reports
		// and stores CRC 0. Unencrypted entries use the CRC gathered by writeData.
		if ((currentEntry.getPasswordBytes().length > 0)
				&& (currentEntry.isPasswordProtected())) {
			if (!(currentEntry.isAes())) {
				if (currentEntry.isCrcDeferred()) {
					currentEntry.setCrc(crcCalculator.getValue());
				}
				compressedSize += encryptionHeader.length;
			} else {
				ZipAesOutputStream aesStream = (ZipAesOutputStream) out;

				out = aesStream.finishAndGetOutput();
				compressedSize += aesStream.getBytesWritten();
				currentEntry.setCrc(0L);
			}
		} else {
			currentEntry.setCrc(crcCalculator.getValue());
		}

		currentEntry.setUncompressedSize(entryBytes);
		currentEntry.setCompressedSize(compressedSize);

		// Example: a stored 100-byte entry named a.txt with no extras adds 100 + 30 + 5 = 135,
		// plus 16 for a non-Zip64 descriptor, for 151 in all.
		offset += compressedSize;

		offset += 30;

		offset += encodeName(currentEntry.getFileName()).length;
		offset += currentEntry.getExtraField().length;
		int extraSize = 0;
		if (currentEntry.getZip64Forced()) {
			extraSize = 20;
		}
		offset += extraSize;

		String tag = "descriptor";
		// Patching needs a known CRC and an output that can return to the descriptor mark;
		// otherwise the values follow the data.
		boolean found = !currentEntry.isCrcDeferred() && out.seekToMark(tag);
		if (currentEntry.isCrcDeferred() || !found) {
			// trailing data descriptor
			writeInt32(134695760);
			writeInt32((int) currentEntry.getCrc());
			if (zip64) {
				writeInt64(compressedSize);
				writeInt64(entryBytes);
			} else {
				writeInt32((int) compressedSize);
				writeInt32((int) entryBytes);
			}
			// The descriptor is a signature, the CRC and two sizes: 16 bytes, or 24 with 8-byte
			// sizes.
			offset += 16;
			if (zip64) {
				offset += 8;
			}
			out.flushOutput();
			currentEntry.setExtraFlags((zip64) ? 24 : 16);
		} else if (found) {
			// patch the local header written earlier
			writeInt32((int) currentEntry.getCrc());
			if (!currentEntry.getZip64Forced()) {
				writeInt32((int) compressedSize);
				writeInt32((int) entryBytes);
			} else {
				// With forced Zip64, the 32-bit sizes read 0xFFFFFFFF and the real values go into
				// the reserved extra field, uncompressed size first.
				writeInt32(-1);
				writeInt32(-1);
				out.seekToEnd();
				tag = "zip64header";
				found = out.seekToMark(tag);
				writeInt16(1);
				writeInt16(16);
				writeInt64(entryBytes);
				writeInt64(compressedSize);
			}
			out.seekToEnd();
		}
		entries.add(currentEntry);
		this.currentEntry = null;
	}

	@Override
	public void writeData(byte[] b, int off, int len)
			throws IOException {
		ZipEntry currentEntry = this.currentEntry;
		if (currentEntry == null) {
			throw new ZipCodecException(199, "current entry is null");
		}
		// The CRC is taken over plain bytes only when it was not precomputed, which covers
		// unencrypted entries and traditional ones with a deferred CRC.
		if ((currentEntry.getPasswordBytes().length == 0)
				|| (currentEntry.isCrcDeferred())) {
			crcCalculator.update(b, off, len);
		}
		if (currentEntry.getCompressionMethod() == 0) {
			// Encryption happens in place, so the caller's buffer holds ciphertext afterwards.
			if (currentEntry.isTraditionalEncryption()) {
				int i = 0;
				byte crypted = 0;
				for (i = off; i < (off + len); ++i) {
					crypted = (byte) (b[i] ^ keystream.nextByte());
					keystream.update(b[i]);
					b[i] = crypted;
				}
			}
			out.writeBytes(b, off, len);
		} else if (currentEntry.getCompressionMethod() == 12) {
			writeChunked(b, off, len);
		} else {
			super.writeData(b, off, len);
		}

		entryBytes += len;
	}

	private void writeChunked(byte[] b, int off, int len)
			throws IOException {
		// Feeds at most 1000 bytes per call, so 2500 bytes go as 1000, 1000 and 500.
		while (len > 0) {
			int dataLen = len;
			if (dataLen < 1000) {
				dataLen = len;
			} else {
				dataLen = 1000;
			}
			compressor.feed(b, off, dataLen);
			compressor.process(null, 0, 0);

			off += dataLen;
			len -= dataLen;
		}
	}

	@Override
	public void write(byte b[], int off, int len) {
		try {
			// Receives compressed output. A slice is copied only when off is nonzero, and checked
			// exceptions are wrapped because this override declares none.
			super.writeCompressed(off == 0 ? b : Arrays.copyOfRange(b, off, off + len), len); 
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
    
    private byte[] encodeName(String pName)
            throws IOException {
        try {
            byte[] pData = (encoding.equals("")) ? ByteArrays.encodeDefault(pName) :
                    ByteArrays.encode(pName, encoding);
            return pData;
        }
        catch (ZipCodecException fwe) {
            throw new IOException("Invalid encoding " + encoding +".");
        }
    }

	/**
	 * Both the entry and the archive must be in Zip64 mode before any field above 4294967294 can
	 * be written.
	 */
	private void checkZip64(ZipEntry entry)
			throws IOException {
		if (entry.getZip64Forced() == false) {
			throw new IOException(
					"Expected to be writing Zip64 format archive.");
		} else if (zip64 == false) {
			throw new IOException(
					"Expected to be writing Zip64 format archive.");
		}
	}

	/**
	 * Writes the Zip64 end record and its locator. 44 is the record length after the size field.
	 * offset here is the start of the central directory, so offset + totalEntrySizes is where this
	 * record begins.
	 */
	public void writeZip64EndRecord(int numEntries, int totalEntrySizes)
			throws IOException {
		writeInt32(0x06064b50);

		writeInt64(44L);
		writeInt16(45);
		writeInt16(45);

		writeInt64(0L);
		writeInt64((long) numEntries);
		writeInt64((long) numEntries);

		writeInt64((long) totalEntrySizes);
		writeInt64(offset);

		writeInt32(0x07064b50);

		writeInt32(0);

		writeInt64(offset + totalEntrySizes);

		writeInt32(1);
	}

	/**
	 * Writes one central directory header per closed entry in order, then the Zip64 records if
	 * enabled, then the end record with the archive comment. A second call returns at once.
	 */
	@Override
	public void finish() throws IOException {
		if (entries == null) {
			return;
		}
		int totalEntrySizes = 0;
		if (currentEntry != null) {
			closeEntry();
		}
		byte[] data = encodeName(archiveComment);
		for (int i = 0; i < entries.size(); ++i) {
			int extraSize = 0;
			ZipEntry entry = ((ZipEntry) entries.get(i));
			int method = entry.getEffectiveMethod();
			// 0x02014b50, a central directory header of 46 fixed bytes.
			writeInt32(33639248);
			writeInt16(entry.getVersionNeeded());
			writeInt16(entry.getVersionNeeded());

			writeInt16(buildFlags(entry));

			writeInt16((short) method);
			writeInt32(entry.getDosTime());
			writeInt32((int) entry.getCrc());
			long comp64 = entry.getCompressedSize();
			// Values above 4294967294 are stored as 0xFFFFFFFF and add 8 bytes each to a Zip64
			// extra field, plus its 4-byte header. For example, an oversized compressed size alone
			// gives extraSize 12 and a data length of 8.
			if (comp64 > 4294967294L) {
				checkZip64(entry);
				writeInt32(-1);
				extraSize = 8;
			} else {
				writeInt32((int) comp64);
			}
			long len64 = entry.getUncompressedSize();
			if (len64 > 4294967294L) {
				checkZip64(entry);
				writeInt32(-1);
				extraSize += 8;
			} else {
				writeInt32((int) len64);
			}
			long offset64 = entry.getLocalHeaderOffset();
			if (offset64 > 4294967294L) {
				checkZip64(entry);
				extraSize += 8;
			}
			if (extraSize > 0) {
				extraSize += 4;
			}
			byte[] nameData = encodeName(entry.getFileName());
			writeInt16(nameData.length);
			byte[] extraData = entry.getExtraField();
			writeInt16(extraData.length + extraSize);
			byte[] commentData = encodeName(entry.getComment());
			writeInt16(commentData.length);

			writeInt16(0);

			writeInt16(entry.isTextFile() ? 1 : 0);

			// A name ending in / must carry attribute bit 16, or else the header is rejected.
			if (entry.getFileName().endsWith("/")
					&& (entry.getAttributes() & 16) == 0) {
				throw new IOException("Mismatch in directory attribute.");
			}

			writeInt32(entry.getAttributes());
			if (offset64 > 4294967294L) {
				writeInt32(-1);
			} else {
				writeInt32((int) offset64);
			}
			out.writeBytes(nameData, 0, nameData.length);
			if (extraSize > 0) {
				// Zip64 extended information extra field
				writeInt16( 1 );
				writeInt16( extraSize - 4 );
				if (len64 > 4294967294L) {
					writeInt64( len64 );
				}
				if (comp64 > 4294967294L) {
					writeInt64( comp64 );
				}
				if (offset64 > 4294967294L) {
					writeInt64( offset64 );
				}
			}
			out.writeBytes(extraData, 0, extraData.length);
			out.writeBytes(commentData, 0, commentData.length);
			// Each header is 46 fixed bytes plus the name, Zip64 extra, extra field and comment,
			// and the running total becomes the central directory size.
			totalEntrySizes += nameData.length + 46 + extraSize
					+ extraData.length + commentData.length;
		}
		if (zip64) {
			writeZip64EndRecord(entries.size(), totalEntrySizes);
		}
		writeInt32(101010256);
		writeInt16(0);
		writeInt16(0);
		int numEntries = entries.size();
		// From 65534 entries on, both 16-bit counts are written as 0xFFFF.
		if (entries.size() >= 65534) {
			numEntries = -1;
		}
		writeInt16((short) numEntries);
		writeInt16((short) numEntries);
		writeInt32(totalEntrySizes);
		long thisHeader = offset;
		if (thisHeader > 4294967294L) {
			writeInt32(-1);
		} else {
			writeInt32((int) thisHeader);
		}
		writeInt16(data.length);
		out.writeBytes(data, 0, data.length);
		out.flushOutput();
		entries = null;
	}

	@Override
	public void finishAndClose() throws IOException {
		try {
			finish();
		} finally {
			out.closeOutput();
		}
	}

}
