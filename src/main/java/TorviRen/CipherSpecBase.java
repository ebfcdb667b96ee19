package TorviRen;

import java.io.InputStream;

/**
 * Base of the records that describe one archive entry: its name in the archive, where its data
 * comes from (a file or a stream), its comment, password, AES strength, compression level and
 * attributes, and the values the writer reports back (CRC, compressed and uncompressed size).
 *
 * The lettered parameters are free text slots an entry carries along; Token copies them.
 */
public abstract class CipherSpecBase implements Cloneable {
	private String entryName = "";
	private String sourcePath = "";
	private String comment = "";
	private byte[] salt = null;
	private String password = "";
	private int aesStrength = 0;
	/** -1 selects the archive's default level. */
	private int compressionLevel = -1;
	private boolean keyReuseDisabled = false;
	private int attributes = 0;
	private long timeMillis = 0L;
	private long crc = -1L;
	private long compressedSize = -1L;
	private long uncompressedSize = -1L;
	private InputStream inputStream = null;
	private String[] params = new String[20];

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String value) {
		entryName = value == null ? "" : value;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String value) {
		sourcePath = value == null ? "" : value;
	}

	public String getComment() {
		return comment;
	}

	public byte[] getSalt() {
		return salt;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = value == null ? "" : value;
	}

	public int getAesStrength() {
		return aesStrength;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public boolean isKeyReuseDisabled() {
		return keyReuseDisabled;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int value) {
		attributes = value;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long value) {
		timeMillis = value;
	}

	public void setCrc(long value) {
		crc = value;
	}

	public void setCompressedSize(long value) {
		compressedSize = value;
	}

	public void setUncompressedSize(long value) {
		uncompressedSize = value;
	}

	/**
	 * The stream the entry data is read from, or null to read the source file.
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	private String param(int i) {
		return params[i];
	}

	public String getParamA() { return param(0); }
	public String getParamB() { return param(1); }
	public String getParamC() { return param(2); }
	public String getParamD() { return param(3); }
	public String getParamE() { return param(4); }
	public String getParamF() { return param(5); }
	public String getParamI() { return param(8); }
	public String getParamK() { return param(10); }
	public String getParamM() { return param(12); }
	public String getParamN() { return param(13); }
	public String getParamP() { return param(15); }
	public String getParamS() { return param(18); }

	/**
	 * Slots J and T are numeric: J is the attributes and T the compression level.
	 */
	public int getParamJ() { return attributes; }
	public int getParamT() { return compressionLevel; }

	public void setParamA(String value) { params[0] = value; }
	public void setParamB(String value) { params[1] = value; }
	public void setParamC(String value) { params[2] = value; }
	public void setParamE(String value) { params[4] = value; }
	public void setParamF(String value) { params[5] = value; }
	public void setParamG(String value) { params[6] = value; }

	/**
	 * A field copy; the parameter slots are copied, not shared.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		CipherSpecBase copy = (CipherSpecBase) super.clone();
		copy.params = params.clone();
		return copy;
	}
}
