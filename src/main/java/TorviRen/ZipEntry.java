package TorviRen;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipEntry {
  private String charset = "";
  private String password = "";
  private int aesStrength = 0;
  private int attributes = 0;
  private int stateFlag = 0;
  private int compressionMethod = 8;
  private int compressionLevel = 4;
  private int extraFlags = 0;
  /**
   * -1 means the value was never set; the getters return it unchanged.
   */
  private long crc = -1L;
  private long uncompressedSize = -1L;
  private long compressedSize = -1L;
  private boolean keyReuseDisabled = false;
  private boolean passwordProtected = false;
  private boolean textFile = false;
  private boolean crcDeferred = false;
  private long timeMillis = 0L;
  private int cachedDosTime = 0;
  private int flagsOverride = -1;
  private int versionNeeded = 20;
  private boolean zip64Forced = false;
  private byte[] extraField = new byte[0];
  private byte[] salt = null;
  private String comment = "";
  /**
   * This field is public, so assigning it directly skips the ZIP64 check in setLocalHeaderOffset.
   */
  public long localHeaderOffset = -1L;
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
   * The effective compression method, considering AES.
   * @return 99 for an AES entry, otherwise the compression method.
   */
  public int getEffectiveMethod() {
    // The real method stays in compressionMethod and is written by appendAesExtra.
    return !this.isAes() ? this.compressionMethod : 99;
  }
  
  /**
   * The CRC-32 of the entry data.
   * @return The CRC.
   */
  public long getCrc() {
    return this.crc;
  }

  /**
   * Sets the CRC-32 of the entry data.
   * @param crc The CRC.
   */
  public void setCrc(long crc) {
    this.crc = crc;
  }
  
  /**
   * Whether the CRC is taken while the data is written instead of beforehand.
   * @return Whether the CRC is deferred.
   */
  public boolean isCrcDeferred() {
    return this.crcDeferred;
  }

  /**
   * Sets whether the CRC is taken while the data is written instead of beforehand.
   * @param value Whether the CRC is deferred.
   */
  public void setCrcDeferred(boolean value) {
    this.crcDeferred = value;
  }

 
  /**
   * The uncompressed size of the entry.
   * @return The uncompressed size.
   */
  public long getUncompressedSize() {
    return this.uncompressedSize;
  }


  /**
   * Sets the uncompressed size of the entry.
   * @param value The uncompressed size.
   */
  public void setUncompressedSize(long value) {
    this.uncompressedSize = value;
  }

  /**
   * The compressed size of the entry, encryption overhead included.
   * @return The compressed size.
   */
  public long getCompressedSize() {
    return this.compressedSize;
  }

  /**
   * Sets the compressed size of the entry.
   * @param value The compressed size.
   */
  
  public void setCompressedSize(long value) {
    this.compressedSize = value;
  }

  /**
   * Whether the entry is encrypted with its password.
   * @return Whether the entry is password protected.
   */
  public boolean isPasswordProtected() {
    return this.passwordProtected;
  }

  /**
   * Sets whether the entry is encrypted with its password.
   * @param value Whether the entry is password protected.
   */
  public void setPasswordProtected(boolean value) {
    this.passwordProtected = value;
  }

  /**
   * Indicates whether the entry is AES-encrypted.
   * @return Whether the entry is AES-encrypted.
   */
  public boolean isAes() {
    // stateFlag 2 is set only by setAesEncryption.
    return this.stateFlag == 2;
  }

  public boolean isTraditionalEncryption() {
    // Password protected, but not AES.
    return this.passwordProtected && this.stateFlag == 0;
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
   * Whether the AES keys of one entry are not kept for the next (see CipherState).
   * @return Whether key reuse is disabled.
   */
  public boolean isKeyReuseDisabled() {
    return this.keyReuseDisabled;
  }

  /**
   * Sets whether the AES keys of one entry are not kept for the next (see CipherState).
   * @param value Whether key reuse is disabled.
   */
  public void setKeyReuseDisabled(boolean value) {
    this.keyReuseDisabled = value;
  }

  /**
   * The AES salt to use instead of random bytes.
   * @return The salt bytes.
   */
  public byte[] getSalt() {
    // Null until set, unlike comment, which starts empty.
    return this.salt;
  }

  /**
   * Sets the AES salt to use instead of random bytes.
   * @param value The salt bytes.
   */
  public void setSalt(byte[] value) {
    this.salt = value;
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
   * General purpose flags that replace the computed ones.
   * @return The flags, or -1 to compute them.
   */
  public int getFlagsOverride() {
    return this.flagsOverride;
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
   * The offset of the entry's local header in the archive.
   * @return The local header offset.
   */
  public long getLocalHeaderOffset() {
    return this.localHeaderOffset;
  }

  /** 
   * Sets the offset of the entry's local header in the archive.
   * Offsets above 0xFFFFFFFE force ZIP64.
   * @param value The local header offset.
   */
  public void setLocalHeaderOffset(long value) {
    this.localHeaderOffset = value;
    // Forcing is one-way: setting a smaller offset later does not clear it.
    if (this.localHeaderOffset > 4294967294L) {  // 0xFFFFFFFE
      this.setZip64Forced(true);
    }
  }

  /**
   * The external file attributes.
   * @return The external attributes.
   */
  public int getAttributes() {
    return this.attributes;
  }


  /**
   * Sets the external file attributes.
   * @param value The external attributes.
   */
  public void setAttributes(int value) {
    this.attributes = value;
  }

  /**
   * Whether the internal attributes mark the entry as a text file.
   * @return Whether the entry is a text file.
   */
  public boolean isTextFile() {
    return this.textFile;
  }

  /**
   * Sets whether the internal attributes mark the entry as a text file.
   * @param value Whether the entry is a text file.
   */
  public void setTextFile(boolean value) {
    this.textFile = value;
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
