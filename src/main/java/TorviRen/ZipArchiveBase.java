package TorviRen;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Engine state of a zip component: the list of files to compress, the archive target (a file,
 * a caller's stream, or streaming through progress events), the settings, and the events reported
 * to the component (a ZipSource). Errors are ZipCodecException; an exception thrown by an event
 * listener is saved and thrown by the next processEvents.
 */
public abstract class ZipArchiveBase extends ZipStreamBase {
	/** No archive file or stream was given. */
	public static final int ERR_NO_ARCHIVE = 101;
	/** A file to include does not exist. */
	public static final int ERR_FILE_NOT_FOUND = 102;
	/** A setting is out of range. */
	public static final int ERR_INVALID_VALUE = 103;
	/** An I/O error while writing the archive or reading a file. */
	public static final int ERR_IO = 1;

	/** The entries, in archive order. */
	protected Vector<CipherSpecBase> files = new Vector<CipherSpecBase>();
	/** Which entries flushArchive writes, by index. */
	protected boolean[] selected = new boolean[0];
	protected OutputStream outputStream = null;
	protected boolean streaming = false;
	protected boolean closeStream = false;
	protected int ioBufferSize = 65536;
	protected String charset = "UTF-8";
	protected String archivePath = "";
	protected boolean aborted = false;
	protected long bytesProcessed = 0L;
	protected long totalSize = 0L;
	/** 0 idle, 2 compressing. */
	protected int operation = 0;
	protected int defaultCompressionLevel = 4;
	protected ZipSource zipSource = null;
	/** Set while the component applies its defaults; setters then skip their checks. */
	public boolean initializing = false;

	private String excludedFiles = "";
	private String extractToPath = "";
	private String tempPath = "";
	private boolean preservePaths = true;
	private boolean recurseSubdirectories = true;
	private boolean looperAvailable = false;
	private int encryptionAlgorithm = 0;
	private int currentIndex = -1;

	protected ZipArchiveBase(Object lock) {
		super(lock);
	}

	// ---- settings

	public void setArchiveFile(String value) throws ZipCodecException {
		archivePath = value == null ? "" : value;
	}

	public String getArchiveFile() {
		return archivePath;
	}

	/**
	 * Deflate level, 0 (store) to 9.
	 */
	public void setCompressionLevel(int value) throws ZipCodecException {
		if (!initializing && (value < 0 || value > 9)) {
			raiseError(ERR_INVALID_VALUE, "Invalid compression level: " + value + " (0 to 9).");
			return;
		}
		defaultCompressionLevel = value;
	}

	/**
	 * 0 is the traditional PKZip encryption; 1, 2 and 3 are AES with 128, 192 and 256-bit keys.
	 * It is used when a password is set.
	 */
	public void setEncryptionAlgorithm(int value) throws ZipCodecException {
		if (!initializing && (value < 0 || value > 3)) {
			raiseError(ERR_INVALID_VALUE, "Invalid encryption algorithm: " + value + ".");
			return;
		}
		encryptionAlgorithm = value;
		setAesStrength(value);
	}

	public int getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	/**
	 * The AES strength given to encrypted entries; ZipArchive keeps it.
	 */
	public void setAesStrength(int value) {
	}

	/**
	 * File name patterns (* and ?, separated by '|') that are left out of the archive.
	 */
	public void setExcludedFiles(String value) throws ZipCodecException {
		excludedFiles = value == null ? "" : value;
	}

	public void setExtractToPath(String value) throws ZipCodecException {
		extractToPath = value == null ? "" : value;
	}

	public String getExtractToPath() {
		return extractToPath;
	}

	/**
	 * Whether entry names keep the folders below the included path; without it only file names
	 * are stored and folders get no entry of their own.
	 */
	public void setPreservePaths(boolean value) throws ZipCodecException {
		preservePaths = value;
	}

	public void setRecurseSubdirectories(boolean value) throws ZipCodecException {
		recurseSubdirectories = value;
	}

	public void setTempPath(String value) throws ZipCodecException {
		tempPath = value == null ? "" : value;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setLooperAvailable(boolean value) {
		looperAvailable = value;
	}

	// ---- the file list

	/**
	 * Adds an empty entry at the end of the list.
	 */
	protected void addDefaultEntry() {
		files.add(new ArchiveEntryBase());
	}

	/**
	 * Adds files to the archive. The filter is one or more paths separated by '|'. A path whose
	 * last part holds * or ? adds the matching files of its folder (and of the folders below it
	 * when recursing); a folder adds itself and, when recursing, everything below it; a file adds
	 * itself. Entry names are relative to the folder the path starts in.
	 */
	public void includeFiles(String filter) throws ZipCodecException {
		if (filter == null) {
			return;
		}
		for (String part : filter.split("\\|")) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			File f = new File(part);
			String name = f.getName();
			if (name.indexOf('*') >= 0 || name.indexOf('?') >= 0) {
				File dir = f.getParentFile() == null ? new File(".") : f.getParentFile();
				if (!dir.isDirectory()) {
					raiseError(ERR_FILE_NOT_FOUND, "Folder not found: " + dir.getPath());
					continue;
				}
				addFolder(dir, "", name);
			} else if (f.isDirectory()) {
				addFile(f, name + "/");
				if (recurseSubdirectories) {
					addFolder(f, name + "/", "*");
				}
			} else if (f.isFile()) {
				addFile(f, name);
			} else {
				raiseError(ERR_FILE_NOT_FOUND, "File not found: " + part);
			}
		}
	}

	private void addFolder(File dir, String prefix, String pattern) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				if (recurseSubdirectories) {
					addFile(child, prefix + child.getName() + "/");
					addFolder(child, prefix + child.getName() + "/", pattern);
				}
			} else if (matches(child.getName(), pattern)) {
				addFile(child, prefix + child.getName());
			}
		}
	}

	private void addFile(File f, String entryName) {
		boolean dir = f.isDirectory();
		if (!preservePaths) {
			if (dir) {
				return;
			}
			entryName = f.getName();
		}
		addDefaultEntry();
		CipherSpecBase entry = files.lastElement();
		entry.setSourcePath(f.getAbsolutePath());
		entry.setEntryName(entryName);
		entry.setTimeMillis(f.lastModified());
		entry.setAttributes(getFileAttributes(f, dir));
	}

	/**
	 * Wildcard match: * is any run of characters, ? one character; case is ignored.
	 */
	static boolean matches(String name, String pattern) {
		return matches(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
	}

	private static boolean matches(String s, int si, String p, int pi) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				for (int k = si; k <= s.length(); k++) {
					if (matches(s, k, p, pi + 1)) {
						return true;
					}
				}
				return false;
			}
			if (si >= s.length() || (c != '?' && c != s.charAt(si))) {
				return false;
			}
			si++;
			pi++;
		}
		return si == s.length();
	}

	protected boolean isDirectory(String path) {
		return path != null && path.length() > 0 && new File(path).isDirectory();
	}

	/**
	 * True when the file's name or path matches one of the excluded patterns.
	 */
	protected boolean isSkipped(String path, int index) {
		if (excludedFiles.length() == 0 || path == null) {
			return false;
		}
		String name = new File(path).getName();
		for (String pattern : excludedFiles.split("\\|")) {
			pattern = pattern.trim();
			if (pattern.length() > 0 && (matches(name, pattern) || matches(path, pattern))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The DOS attributes of a file: 0x10 for a folder, 0x20 (archive) for a file, plus read-only
	 * (0x01) and hidden (0x02).
	 */
	protected int getFileAttributes(File f, boolean directory) {
		int attributes = directory ? 0x10 : 0x20;
		if (f.exists() && !f.canWrite()) {
			attributes |= 0x01;
		}
		if (f.isHidden()) {
			attributes |= 0x02;
		}
		return attributes;
	}

	// ---- the run

	/**
	 * Checks that there is a target, selects every entry and sums the sizes for the progress
	 * percentage. False when the run must not start.
	 */
	protected boolean validateArchive() throws ZipCodecException {
		recordError(null);
		if (archivePath.length() == 0 && outputStream == null && !streaming) {
			raiseError(ERR_NO_ARCHIVE, "No archive file specified.");
			return false;
		}
		selected = new boolean[files.size()];
		totalSize = 0L;
		for (int i = 0; i < files.size(); i++) {
			selected[i] = true;
			CipherSpecBase entry = files.get(i);
			if (entry.getInputStream() == null && !isDirectory(entry.getSourcePath())) {
				totalSize += new File(entry.getSourcePath()).length();
			}
		}
		bytesProcessed = 0L;
		aborted = false;
		return true;
	}

	/**
	 * Continues an unfinished run: entries added since are selected as well.
	 */
	protected void resumeArchive() throws ZipCodecException {
		if (selected.length < files.size()) {
			boolean[] more = Arrays.copyOf(selected, files.size());
			for (int i = selected.length; i < more.length; i++) {
				more[i] = true;
			}
			selected = more;
		}
	}

	/**
	 * Throws the exception an event listener left, if any.
	 */
	protected void processEvents(int timeout) throws ZipCodecException {
		throwPendingError();
	}

	/**
	 * Keeps an exception from an event listener; processEvents throws it.
	 */
	public void saveException(ZipCodecException ex) {
		recordError(ex);
	}

	protected void fireProgress(byte[] data, int length, String filename, long processed) {
		if (zipSource == null) {
			return;
		}
		byte[] copy = data == null ? null : Arrays.copyOf(data, length);
		int percent = totalSize > 0 ? (int) Math.min(100L, processed * 100L / totalSize) : 0;
		zipSource.fireProgress(copy, filename, processed, percent);
	}

	protected void fireBeforeEntry(int index, boolean[] skip) {
		currentIndex = index;
		if (zipSource != null) {
			zipSource.fireBeginFile(index, skip);
		}
	}

	protected void fireAfterEntry(int index) throws ZipCodecException {
		if (zipSource != null) {
			zipSource.fireEndFile(index);
		}
		currentIndex = -1;
		processEvents(0);
	}

	/**
	 * Reports the error through the error event and throws it, unless a listener ignores it.
	 */
	protected void raiseError(int code, String message) throws ZipCodecException {
		boolean[] ignore = new boolean[1];
		if (zipSource != null) {
			String filename = currentIndex >= 0 && currentIndex < files.size()
					? files.get(currentIndex).getSourcePath() : "";
			zipSource.fireError(message, code, currentIndex, filename, ignore);
		}
		if (!ignore[0]) {
			throw new ZipCodecException(code, message);
		}
	}

	/**
	 * An I/O error ends the run; it is reported and thrown with code 1.
	 */
	protected void raiseError(IOException e) throws ZipCodecException {
		String message = ZipCodecException.messageOf(e);
		if (zipSource != null) {
			zipSource.fireError(message, ERR_IO, currentIndex, "", new boolean[1]);
		}
		throw new ZipCodecException(e, ERR_IO, message);
	}

	/**
	 * Closes what the engine holds open; ZipArchive closes its sink.
	 */
	protected void releaseOutput() throws IOException {
	}

	/**
	 * Clears the file list and the archive target.
	 */
	public void reset() throws ZipCodecException {
		files.clear();
		selected = new boolean[0];
		archivePath = "";
		aborted = false;
		bytesProcessed = 0L;
		totalSize = 0L;
		operation = 0;
		currentIndex = -1;
		recordError(null);
	}

	public void dispose() throws ZipCodecException {
		try {
			releaseOutput();
		} catch (IOException e) {
			throw new ZipCodecException(e, ERR_IO, ZipCodecException.messageOf(e));
		} finally {
			files.clear();
		}
	}
}
