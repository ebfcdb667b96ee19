/*
 * Shared base for the zip streams. A static block builds the byte constants for CR, LF and their
 * pairs, reads the line and file separators, and detects a Dalvik VM. An instance needs a non-null
 * lock object. recordError and throwPendingError synchronize on that lock, so an error recorded on
 * one thread is thrown later on whichever thread checks for it. finishStream runs the
 * onCloseChanged hook and marks the stream ended.
 */
package TorviRen;

import java.io.File;
import java.util.Locale;

public class ZipStreamBase {
  public static final byte[] EMPTY_BYTES;
  public static final char[] EMPTY_CHARS;
  public static final byte[] CR;
  public static final byte[] LF;
  public static final byte[] CRLF;
  public static final byte[] DOUBLE_CRLF;
  public static boolean isStandardJvm = true;
  public static final String LINE_SEPARATOR;
  public static final byte[] LINE_SEPARATOR_BYTES;
  public static final String FILE_SEPARATOR;
  public static boolean debugMode;
  public boolean closed = false;
  protected ModeSetting textMode = new ModeSetting(false);
  protected ZipCodecException pendingError = null;
  protected ZipCodecException deferredError = null;
  protected boolean ended = false;
  protected Object lock = null;
  
  static {
    EMPTY_BYTES = new byte[0];
    EMPTY_CHARS = new char[0];
    CR = new byte[1];
    LF = new byte[1];
    CRLF = new byte[2];
    DOUBLE_CRLF = new byte[4];
    CR[0] = 13;
    LF[0] = 10;
    CRLF[0] = 13;
    CRLF[1] = 10;
    DOUBLE_CRLF[0] = 13;
    DOUBLE_CRLF[1] = 10;
    DOUBLE_CRLF[2] = 13;
    DOUBLE_CRLF[3] = 10;
    // Falls back to CR LF when the property is absent.
    LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
    LINE_SEPARATOR_BYTES = ByteArrays.toBytes(LINE_SEPARATOR);
    FILE_SEPARATOR = File.separator;
    String vm = System.getProperty("java.vm.name");
    // A missing java.vm.name property leaves isStandardJvm true.
    if (vm != null && vm.equalsIgnoreCase("Dalvik")) {
      isStandardJvm = false;
    }
    debugMode = false;
  }
  
  
  protected ZipStreamBase(Object lock) {
    // setLock throws ZipCodecException 202 on null, so construction fails before the text mode is
    // set.
    this.setLock(lock);
    setMode(this.detectJapaneseLocale());
  }
  
  public void finishStream() {
    try {
      // The flag is true only on the first call. Because ended is set in finally, even a throwing
      // hook makes later calls pass false.
      this.onCloseChanged(!this.ended);
    }
    finally {
      this.ended = true;
    }
  }
  
  public void onCloseChanged(boolean first)
  {
  }

  
  public void setLock(Object lock) {
    if (lock == null) {
      throw new ZipCodecException(202, "Synchronization object cannot be null.");
    }
    this.lock = lock;
  }
  
  protected int detectJapaneseLocale() {
    Locale locale = Locale.getDefault();
    // Locale.equals is exact, so 1 is returned only for the ja_JP or bare ja locale; ja with any
    // other country gives 0.
    return locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE) ? 1 : 0;
  }

  public void setFlag(boolean utf8) throws ZipCodecException {
  }
  
  public void setMode(int mode) {
    this.textMode.setValue(mode);
  }
  
  public void recordError(Exception ex) {
    synchronized (this.lock) {
      if (ex == null) {
        this.pendingError = null;
        return;
      }
      // Only the first error is kept until it is thrown or cleared by passing null. Exceptions of
      // other types are wrapped in ZipCodecException.
      if (this.pendingError == null) {
        this.pendingError = ex instanceof ZipCodecException ? (ZipCodecException)ex : new ZipCodecException(ex);
      }
    }
  }
  
  protected void throwPendingError() throws ZipCodecException {
    synchronized (this.lock) {
      ZipCodecException t;
      if (this.pendingError != null) {
        t = this.pendingError;
        // The finally clears the field as the exception leaves, so each stored error is thrown
        // once. Because this throw exits the method, deferredError is reached only when no pending
        // error exists.
        try { throw t;}
        finally
        {
        this.pendingError = null;
        }
      }
      if (this.deferredError != null) {
        t = this.deferredError;
        try { throw t; }
        finally
        {
        this.deferredError = null;
        }
      }
    }
  }


}
