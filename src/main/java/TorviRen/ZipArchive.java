/*
 * Builds a zip archive from the entries in files. flushArchive picks a writer for the target, then
 * hands each selected entry to writeEntryAt, which collects that entry's settings and calls
 * writeEntry to fill in a ZipEntry and copy the data through the writer. Archive-wide settings
 * (password, AES strength, compression method, comment) override or fill in the per-entry ones at
 * write time. When isFinished is false, the writer is kept and state stays STATE_WRITING, so a
 * later flushArchive resumes rather than opening a new writer.
 */
package TorviRen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ZipArchive extends ZipArchiveBase implements DataSink {
	
	/**
	 * STATE_WRITING is held only while an unfinished archive keeps its writer open across
	 * flushArchive calls.
	 */
	private static int STATE_IDLE = 0;
	private static int STATE_WRITING = 1;
	protected ZipOutput2 sink;
	private byte[] cachedHeader = null;
	protected String comment = "";
	boolean textFile = false;
	boolean streamingAllowed = false;
	boolean keyReuseDisabled = false;
	private boolean streamingMode = false;
	private boolean skipCrc = false;
	private boolean useDataDescriptor = false;
	private String password = "";
	private int aesStrength = 0;
	private long bytesWritten = 0L;
	/**
	 * The values 0, 1 and 2 pick both the method number in writeEntry (8, 98, 12) and the
	 * compressor in createCompressor.
	 */
	private int compressionMethod = 0;
	private int modelMemory = 64;
	private int modelOrder = 16;
	private int compressionLevel = 9;
	private boolean finished = true;
	private int state = STATE_IDLE;
	ZipWriter writer = null;

	/**
	 * Progress callback for writers that were given this object as their sink. It reports len
	 * against the running bytesProcessed total and writes nothing itself.
	 */
	@Override
    public void write(byte b[], int off, int len) {
        fireProgress(b, len, archivePath, bytesProcessed);
    }
	
	public ZipArchive(Object source, Object lock) {
		super(lock);
		// A source of any other type leaves zipSource unchanged.
		if (source instanceof ZipSource) {
			zipSource = (ZipSource) source;
		}
	}

	public long getBytesWritten() {
		return this.bytesWritten;
	}

	public void setPassword(String password) throws ZipCodecException {
		this.password = password == null ? "" : password;
		// Entries queued earlier get the new password too; null is stored as empty.
		for( int i = 0 ; i < files.size() ; i++ ) {
			files.get( i ).setPassword( this.password );
		}
	}

	public boolean isFinished() {
		return this.finished;
	}

	public int getModelMemory() {
		return this.modelMemory;
	}

	public int getModelOrder() {
		return this.modelOrder;
	}

	public void setAesStrength(int value) {
		this.aesStrength = value;
	}

	public void setComment(String value) throws ZipCodecException {
		this.comment = value == null ? "" : value;
	}

	@Override
	protected void addDefaultEntry() {
		files.add(new StubCipherSpec());
	}

	public void setTextFile(boolean value) {
		this.textFile = value;
	}

	public boolean isTextFile() {
		return this.textFile;
	}

	@Override
	public void setArchiveFile(String value) throws ZipCodecException {
		super.setArchiveFile(value);
		// cachedHeader is dropped whenever the target path changes.
		this.cachedHeader = null;
	}

	/**
	 * Returns the CRC of the whole source while leaving a given stream back at its start, so
	 * writeEntry can read the same bytes again for the entry data. A file path is opened and
	 * closed just for this pass.
	 */
	private long computeCrc(String sourceFile, InputStream sourceStream) throws IOException {
		long bytesRead = 0L;
		FileInputStream fis = null;
		byte[] buffer = new byte[ioBufferSize];
		CrcCalculator crc = new CrcCalculator();
		int size = 0;
		if (sourceStream == null) {
			fis = new FileInputStream(sourceFile);
			while ((size = fis.read(buffer, 0, ioBufferSize)) != -1) {
				crc.update(buffer, 0, size);
			}
			fis.close();
			return crc.getValue();
		} else if (sourceStream.markSupported()) {
			// The read limit is the byte count that available() reports at this point; reset then
			// rewinds to the mark.
			sourceStream.mark(sourceStream.available());
			while ((size = sourceStream.read(buffer, 0, ioBufferSize)) != -1) {
				crc.update(buffer, 0, size);
			}
			sourceStream.reset();
			return crc.getValue();
		} else {
			// no mark support: read through, then seek back by the number of bytes read
			while ((size = sourceStream.read(buffer, 0, ioBufferSize)) != -1) {
				bytesRead += size;
				crc.update(buffer, 0, size);
			}
			// The stream must move back exactly bytesRead bytes. Otherwise the entry data could
			// not be read again, so error 106 is raised.
			if (Math.abs(sourceStream.skip(-bytesRead)) != bytesRead) {
				throw new ZipCodecException(106, "The input stream does not support seeking. Please use a stream that supports seeking.");
			}
			return crc.getValue();
		}
		
	}

	/**
	 * Writes one entry and returns its ZipEntry, or null if aborted while copying. A non-empty
	 * archive password replaces the entry's own password, key-reuse flag and AES strength. Data
	 * comes from inputStream if one is given, or else from the file at pathAndfileName, and the
	 * stream is closed after the copy.
	 */
	public ZipEntry writeEntry(String entryName, String pathAndfileName, int attributes, String comment, InputStream inputStream, long time, ZipWriter zw, int aesStrength, String originalPassword, boolean keyReuseDisabled, int compressionLevel, byte[] salt) throws IOException, ZipCodecException {
		ZipEntry entry = null;
		int bytesRead = 0;
		// Only these writers get per-chunk progress events from the copy loop below.
		boolean seekable = (zw instanceof RandomAccessZipWriter || zw instanceof SeekableZipWriter);
		entry = new ZipEntry(entryName);

		if (inputStream != null) {
			entry.setTimeMillis(time);
		} else {
			entry.setTimeMillis(new File(pathAndfileName).lastModified());
		}

		entry.setAttributes(attributes);
		entry.setComment(comment);
		entry.setTextFile(isTextFile());
		// Directories are written as stored, empty entries needing version 1.0, with no data.
		if (isDirectory(pathAndfileName)) {
			entry.setCompressionMethod(0);
			entry.setVersionNeeded(10);
			entry.setCompressedSize(0L);
			entry.setUncompressedSize(0L);
			zw.putEntry(entry);
		} else {
			// A negative level means unset and falls back to defaultCompressionLevel. Level 0
			// forces stored regardless of compressionMethod.
			if (compressionLevel < 0) {
				compressionLevel = defaultCompressionLevel;
			}
			entry.setCompressionLevel(compressionLevel);
			if (compressionLevel == 0) {
				entry.setCompressionMethod(0);
				entry.setVersionNeeded(10);
			} else {
				switch (this.compressionMethod) {
				case 0: {
					entry.setCompressionMethod(8);
					zw.setLevel(compressionLevel);
					break;
				}
				case 1: {
					entry.setCompressionMethod(98);
					break;
				}
				case 2: {
					entry.setCompressionMethod(12);
					break;
				}
				}
			}
			// Encryption applies if either the archive or the entry has a password.
			if (this.password.equals("") == false || originalPassword.equals("") == false) {
				entry.setCharset(charset);
				entry.setPassword(this.password.equals("") == false ? this.password : originalPassword);

				entry.setPasswordProtected(true);
				entry.setKeyReuseDisabled(this.password.equals("") == false ? this.keyReuseDisabled : keyReuseDisabled);
				entry.setSalt(salt);
				if (this.password.equals("") == false) {
					// With an archive password, the archive's aesStrength replaces the entry's. A
					// value of 0 selects the non-AES path.
					aesStrength = this.aesStrength;
				}
				// The non-AES header needs the CRC before any data is written, since
				// initEncryption takes its top bytes. With skipCrc, crcDeferred makes it use the
				// DOS time instead.
				if (aesStrength == 0) {
					if (!skipCrc) {
						entry.setCrc(computeCrc(pathAndfileName, inputStream));
					} else {
						entry.setCrcDeferred(true);
					}
				} else {
					entry.setAesEncryption(aesStrength);
				}
			}

			// Sizes above 4200000000 bytes, a little under 2^32, force Zip64 header fields.
			if (inputStream != null && inputStream.available() > 4200000000L) {
				entry.setZip64Forced(true);
			} else if (new File(pathAndfileName).length() > 4200000000L) {
				entry.setZip64Forced(true);
			}

			// putEntry writes the local header before any data, so the method, encryption and
			// Zip64 settings must all be set above.
			zw.putEntry(entry);
			if (inputStream == null) {
				inputStream = new FileInputStream(pathAndfileName);
			}
			byte[] b = new byte[ioBufferSize];
			try {
				while ((bytesRead = inputStream.read(b, 0, ioBufferSize)) != -1) {
					// On abort, the chunk just read is dropped. The entry comes back null and
					// closeEntry is skipped.
					if (aborted) {
						break;
					}
					bytesProcessed += bytesRead;
					if (seekable) {
						fireProgress(null, 0, archivePath, bytesProcessed);
					}
					zw.write(b, 0, bytesRead);
					processEvents(0);
				}
			} finally {
				inputStream.close();
			}

			// closeEntry finalizes the sizes and CRC; it is skipped after an abort.
			if (aborted) {
				entry = null;
			} else {
				zw.closeEntry();
			}
		}
		return entry;
	}

	/**
	 * Writes entry i unless isSkipped or a before-entry listener says to skip it. It then copies
	 * the CRC and sizes from the written entry back onto the queued one and fires the after-entry
	 * event.
	 */
	protected void writeEntryAt(int i, ZipWriter zw) throws IOException, ZipCodecException {
		// A one-element array lets fireBeforeEntry change the skip decision.
		boolean skip[] = new boolean[1];
		ZipEntry ze;
		int attributes = 0;
		skip[0] = isSkipped(files.elementAt(i).getSourcePath(), i);
		fireBeforeEntry(i, skip);
		if (skip[0]) {
			return;
		}
		// Directory attributes are read from disk only for path-based entries, and are stored on
		// the queued entry before use.
		if ((files.elementAt(i).getInputStream() == null)
				&& isDirectory(files.elementAt(i).getSourcePath())) {
			attributes = getFileAttributes( new File( files.elementAt( i ).getSourcePath() ), true );
			files.elementAt( i ).setAttributes( attributes );
		}	
		attributes = files.elementAt( i ).getAttributes() ;
		ze = writeEntry( files.elementAt(i).getEntryName(), 
						 files.elementAt(i).getSourcePath(), 
						 attributes, files.elementAt(i).getComment(), 
						 files.elementAt(i).getInputStream(), 
						 files.elementAt(i).getTimeMillis(), zw, 
						 files.elementAt( i).getAesStrength(), 
						 files.elementAt(i).getPassword(), 
						 files.get(i ).isKeyReuseDisabled(), 
						 files.get(i ).getCompressionLevel(), 
						 files.get(i ).getSalt() );
		// writeEntry returns null on abort, so this return must come before ze is used.
		if (aborted)
			return;
		files.get(i).setCrc(ze.getCrc());
		files.elementAt(i).setCompressedSize(ze.getCompressedSize());
		files.elementAt(i).setUncompressedSize(ze.getUncompressedSize());
		fireAfterEntry(i);
	}

	public Stream createCompressor() {
		Stream pMain = null;
		switch (compressionMethod) {
		case 0 :
			pMain = new DefaultCompressor();
			break;
		case 1 :
			pMain = new BlockCompressor(getModelOrder(), getModelMemory());
			break;
		case 2 :
			pMain = new DeflateEncoder(compressionLevel);
			break;
		// Unknown method values get the same compressor as 0.
		default :
			pMain = new DefaultCompressor();
			break;
		}
		return pMain;
	}

	/**
	 * Writes every selected entry. From idle it first validates, builds the writer and sets Zip64
	 * and options; from STATE_WRITING it calls resumeArchive and reuses the existing writer. Any
	 * exception closes the writer (unless the caller's stream must stay open), resets state and is
	 * rethrown as ZipCodecException. An abort deletes the archive file and resets the object.
	 */
	public void flushArchive() throws ZipCodecException {
		try {
				
			File f = null;
		
			if (state == STATE_IDLE) {
				if (!validateArchive()) {
					return;
				}

				operation = 2;
				
				if (archivePath.equals("") == false) {
					f = new File(archivePath);
				}
				Stream pMain = createCompressor();
				
				// A caller's outputStream is always streamed, with this object as sink only in
				// streaming mode. Streaming with neither a stream nor a path gets a null output,
				// and streaming with a path opens a FileOutputStream. Otherwise the file is opened
				// read-write for random access.
				if ((streaming) && (outputStream != null)) {
					writer = new StreamingZipWriter(outputStream, pMain, charset, this);
				} else if (outputStream != null) {
					writer = new StreamingZipWriter(outputStream, pMain, charset, null);
				} else if ((streaming) && (f == null)) {
					writer = new StreamingZipWriter(null, pMain, charset, this);
				} else if (streaming) {
					writer = new StreamingZipWriter(new FileOutputStream(f), pMain, charset, this);
				} else {
					writer = new RandomAccessZipWriter(new RandomAccessFile(f, "rw"), pMain, charset);
				}

				writer.setStartOffset( getBytesWritten() );
				writer.setCompressed(true);
				writer.setArchiveComment(comment);

				// Zip64 is switched on for totals above 4200000000 bytes or for 65534 or more
				// entries.
				if (totalSize > 4200000000L) {
					writer.setZip64(true);
				}
				if (files.size() >= 65534) {
					writer.setZip64(true);
				}

				// Error 106 is raised for an archive password with any stream target unless
				// streamingAllowed is set.
				if ( !password.equals( "" ) && ( streaming || outputStream != null ) && !streamingAllowed) {
					raiseError( 106, "Streaming not supported while encrypting zip files." );
				}
				if (!isFinished()) {
					state = STATE_WRITING;
				}
			} else {
				resumeArchive();
			}
			for (int i = 0; i < files.size(); i++) {
				if (selected[i]) {
					if (!aborted) {
						writeEntryAt(i, writer);
					}
				}
			}
			// Only a finished archive writes its closing records and drops the writer. An aborted
			// one skips finish but is still closed.
			if (isFinished()) {
				if (!aborted)
					writer.finish();
				// A caller-supplied outputStream stays open unless closeStream is set.
				if ((outputStream == null) || (closeStream)) {
					writer.close();
				}
				writer = null;
				state = STATE_IDLE;
			}
		} catch (Exception ex) {
			// State is forced back to idle so that the next call builds a new writer.
			state = STATE_IDLE;
			try {
				if ((outputStream == null || closeStream) && writer != null) {
					writer.close();
				}
			} catch (Exception ex2) {
			}
			operation = 0;
			
			if (ex instanceof IOException) {
				raiseError((IOException) ex);
			} else if (ex instanceof ZipCodecException) {
				throw ((ZipCodecException) ex);
			} else {
				// Exceptions that are neither IO nor codec errors become error 700, carrying the
				// class name.
				String errMsg = "Unknown exception type ("
						+ ex.getClass().getName() + "): " + ZipCodecException.messageOf(ex);
				throw new ZipCodecException(700, errMsg);
			}
		}

		operation = 0;
		
		// Aborted output is partial, so the file at archivePath is deleted; any failure to delete
		// is ignored.
		if (aborted) {
			try {
				new File(archivePath).delete();
			} catch (Exception ex3) {
			}
			reset();
		}
	}
	
	protected void closeSink() throws IOException {
		sink.release();
	}

	@Override
	protected void releaseOutput() throws IOException {
		if (sink != null) {
			closeSink();
		}
	}

	/**
	 * setPassword runs after super.reset, so it reaches only the entries that remain in files.
	 * Returning to idle means no writer is resumed.
	 */
	@Override
	public void reset() throws ZipCodecException {
		super.reset();
		setPassword("");
		setComment("");
		setTextFile(false);
		this.bytesWritten = 0L;
		state = STATE_IDLE;
	}

}
