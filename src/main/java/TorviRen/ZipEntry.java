package TorviRen;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipEntry {
  private String charset = "";
  private String password = "";
  private int aesStrength = 0;
  private int volumeNumber = 0;
  private int stateFlag = 0;
  private int compressionMethod = 8;
  private int compressionLevel = 4;
  private int extraFlags = 0;
  /**
   * -1 means the time was never set; the getters return it unchanged.
   */
  private long creationTime = -1L;
  private long accessTime = -1L;
  private long modifiedTime = -1L;
  private boolean utf8Flag = false;
  private boolean dataDescriptor = false;
  private boolean zip64Required = false;
  private boolean directory = false;
  private long timeMillis = 0L;
  private int cachedDosTime = 0;
  private int dataStart = -1;
  private int versionNeeded = 20;
  private boolean zip64Forced = false;
  private byte[] extraField = new byte[0];
  private byte[] rawComment = null;
  private String comment = "";
  /**
   * This field is public, so assigning it directly skips the ZIP64 check in setUncompressedSize.
   */
  public long uncompressedSize = -1L;
  private int externalAttributes = -1;
  private int nameLength = 0;
  private String fileName;

  
  /**
   * Only the name is set here; other fields keep the defaults above, such as method 8 and level 4.
   */
  public ZipEntry(String fileName) {
    this.fileName = fileName;
  }
  
  public boolean getZip64Forced() {
    return this.zip64Forced;
  }
  
  public void setZip64Forced(boolean zip64Forced) {
    this.zip64Forced = zip64Forced;
  }
  
  public String getFileName() {
    return this.fileName;
  }
  
  /**
   * Compression method.
   * @return The compression method.
   */
  public int getCompressionMethod() {
    return this.compressionMethod;
  }


  /**
   * Sets the compression method.
   * @param method The compression method.
   */
  public void setCompressionMethod(int method) {
    this.compressionMethod = method;
  }

  /**
   * Compression level.
   * @return The compression level.
   */
  public int getCompressionLevel() {
    return this.compressionLevel;
  }
  
  /**
   * Sets the compression level.
   * @param level The compression level.
   */
  public void setCompressionLevel(int level) {
    this.compressionLevel = level;
  }
  
  /**
   * The effective compression method, considering encryption.
   * @return 99 for an encrypted entry, otherwise the compression method.
   */
  public int getEffectiveMethod() {
    // Any encryption reports method 99. The real method stays in compressionMethod and is written
    // by appendAesExtra.
    return !this.isEncrypted() ? this.compressionMethod : 99;
  }
  
  /**
   * Time of file creation.
   * @return The creation time.
   */
  public long getCreationTime() {
    return this.creationTime;
  }

  /**
   * Sets the creation timestamp.
   * @param creationTime The creation timestamp.
   */
  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }
  
  /**
   * Indicates whether this entry represents a directory.
   * @return Whether this entry represents a directory.
   */
  public boolean getDirectory() {
    return this.directory;
  }

  /**
   * Sets a value that indicates whether this entry represents a directory.
   * @param value A value that indicates whether this entry represents a directory.
   */
  public void setDirectory(boolean value) {
    this.directory = value;
  }

 
  /**
   * Time of last file access.
   * @return The access time.
   */
  public long getAccessTime() {
    return this.accessTime;
  }


  /**
   * Sets the access timestamp.
   * @param value The access timestamp.
   */
  public void setAccessTime(long value) {
    this.accessTime = value;
  }

  /**
   * Time of last file modification.
   * @return The last modified time of the entry.
   */
  public long getModifiedTime() {
    return this.modifiedTime;
  }

  /**
   * Sets the modification timestamp.
   * @param value The modification timestamp.
   */
  
  public void setModifiedTime(long value) {
    this.modifiedTime = value;
  }

  /**
   * Indicates the presence of a data descriptor.
   * @return The data descriptor bit.
   */
  public boolean getDataDescriptor() {
    return this.dataDescriptor;
  }

  /**
   * Sets the Data Descriptor flag.
   * @param value Whether to use a trailing DataDescriptor record.
   */
  public void setDataDescriptor(boolean value) {
    this.dataDescriptor = value;
  }

  /**
   * Indicates whether the entry is encrypted.
   * @return Whether the entry is encrypted.
   */
  public boolean isEncrypted() {
    // Only stateFlag 2, set by setAesEncryption, counts as encrypted.
    return this.stateFlag == 2;
  }

  public boolean hasPlainDescriptor() {
    // True only for unencrypted entries that use a data descriptor.
    return this.dataDescriptor && this.stateFlag == 0;
  }

  /**
   * Marks the entry as AES-encrypted and sets the AES strength.
   * @param type The AES strength (1, 2 or 3); other values leave the strength unchanged.
   */
  public void setAesEncryption(int type) {
    // The entry is marked encrypted even when type is outside 1 to 3.
    stateFlag = 2;
    if (type == 1) {
      aesStrength = 1;
    } else if (type == 2) {
      aesStrength = 2;
    } else if (type == 3) {
      aesStrength = 3;
    }
  }
  
  public int getAesStrength() {
    return aesStrength;
  }
  
  /**
   * Whether the entry is encoded using UTF-8.
   * @return Whether the entry is encoded using UTF-8.
   */
  public boolean getUtf8Flag() {
    return this.utf8Flag;
  }

  /**
   * Sets whether the entry is encoded using UTF-8.
   * @param value Whether the entry is encoded using UTF-8.
   */
  public void setUtf8Flag(boolean value) {
    this.utf8Flag = value;
  }

  /**
   * The raw value of the zip entry comment.
   * @return The raw comment bytes.
   */
  public byte[] getRawComment() {
    // Null until set, unlike comment, which starts empty.
    return this.rawComment;
  }

  /**
   * Plugs in the raw value of the comment.
   * @param value The bytes to use as the comment.
   */
  public void setRawComment(byte[] value) {
    this.rawComment = value;
  }

  
  /**
   * Sets the character encoding used to encode the password.
   * If no encoding is set, the default conversion is used.
   * @param value The text encoding to use.
   */
  public void setCharset(String value) {
    this.charset = value;
  }

  /**
   * Sets the password that will be used to encrypt or decrypt the entry.
   * @param value The password to use.
   */
  public void setPassword(String value) {
    this.password = value;
  }

  /**
   * Returns the password bytes, encoded with the charset if one is set.
   */
  
  public byte[] getPasswordBytes() throws ZipCodecException {
    // An empty password gives an empty array whatever the charset. An empty charset uses the
    // default conversion.
    return this.password.equals("") ? new byte[0]
      : this.charset.equals("") ? ByteArrays.toBytes(this.password)
                                : ByteArrays.toBytesInCharset(this.password, this.charset);
    
  }
  
  /** 
   * The offset into the file at which the entry starts.
   * @return The data start offset, or -1.
   */
  public int getDataStart() {
    return this.dataStart;
  }

  /**
   * Raw extra field data.
   * @return the extra field data.
   */
  public byte[] getExtraField() {
    // Returns the stored array itself, so edits to it change the entry.
    return this.extraField;
  }


  /**
   * The uncompressed size of the entry.
   * @return The uncompressed size of the entry.
   */
  public long getUncompressedSize() {
    return this.uncompressedSize;
  }

  /** 
   * Sets the uncompressed, unencrypted size of the entry data.
   * Sizes above 0xFFFFFFFE force ZIP64.
   * @param value The uncompressed, unencrypted size of the entry data.
   */
  public void setUncompressedSize(long value) {
    this.uncompressedSize = value;
    // Forcing is one-way: setting a smaller size later does not clear it.
    if (this.uncompressedSize > 4294967294L) {  // 0xFFFFFFFE
      this.setZip64Forced(true);
    }
  }

  /**
   * The volume number.
   * @return The volume number.
   */
  public int getVolumeNumber() {
    return this.volumeNumber;
  }


  /**
   * Sets the volume number.
   * @param value The volume number.
   */
  public void setVolumeNumber(int value) {
    this.volumeNumber = value;
  }

  /**
   * Whether this entry requires ZIP64.
   * @return Whether ZIP64 extensions are required for this entry.
   */
  public boolean getZip64Required() {
    return this.zip64Required;
  }

  /**
   * Sets whether this entry requires ZIP64.
   * @param value Whether ZIP64 extensions are required for this entry.
   */
  public void setZip64Required(boolean value) {
    this.zip64Required = value;
  }
  
  /**
  * The comment attached to the zip item.
  * @return The comment attached to the zip item.
   */
  public String getComment() {
    return this.comment;
  }

  /**
   * Sets the comment.
   * @param value The comment to set.
   */
  public void setComment(String value) {
    this.comment = value;
  }

  public int getVersionNeeded() {
    // Forced ZIP64 always reports 45, overriding setVersionNeeded.
    return this.zip64Forced ? 45 : this.versionNeeded;
  }

  public void setVersionNeeded(int version) {
    this.versionNeeded = version;
  }

  public void setExtraFlags(int value) {
    this.extraFlags = value;
  }

  // Appends an AES extra field (header id 0x9901, vendor "AE") to the extra field data.
  public void appendAesExtra() throws IOException {
    // Eleven bytes are appended on each call, so calling twice adds two fields. aesStrength and
    // compressionMethod (low byte first) are read now, so set them beforehand.
    byte[] appendix = new byte[] {
        (byte)1, 
        (byte)153,
        (byte)7,
        (byte)0,
        (byte)2,
        (byte)0,
        (byte)65,
        (byte)69,
        (byte)(aesStrength),
        (byte)(compressionMethod & 0xff),
        (byte)((compressionMethod >> 8) & 0xff)};
    byte[] field = new byte[extraField.length + appendix.length];
    System.arraycopy(extraField, 0, field, 0, extraField.length);
    System.arraycopy(appendix, 0, field, extraField.length, appendix.length);
    extraField = field;
  }

  public int getDosTime() {
    if (cachedDosTime != 0) {
      return cachedDosTime;
    } else {
      Date date = new Date(timeMillis);
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      // Uses the default time zone. Years before 1980, including the default timeMillis of 0, give
      // 0. Seconds are halved, so 59 becomes 29, and the month is stored 1-based.
      return calendar.get(Calendar.YEAR) < 1980 ? 0 : 
          ((calendar.get(Calendar.YEAR) - 1980) & 0x7F) << 25 |
          ((calendar.get(Calendar.MONTH) + 1) << 21) |
          calendar.get(Calendar.DATE) << 16 |
          calendar.get(Calendar.HOUR_OF_DAY) << 11 |
          calendar.get(Calendar.MINUTE) << 5 |
          calendar.get(Calendar.SECOND) >> 1;
    }
  }

  public void setTimeMillis(long timeMillis) {
    // Clears the cached value so the next getDosTime recomputes it.
    cachedDosTime = 0;
    this.timeMillis = timeMillis;
  }

}
