/*
 * Runs a line-oriented session on top of SessionBase. Outgoing commands are encoded and either
 * written to a caller stream or handed to the base sendBytes. Incoming data collects in lineBuffer
 * until a terminator yields responseText, and waitForLine blocks on readAvailable while onData
 * fills the buffer. Local data goes through writeData to uploadStream or to a RandomAccessFile
 * opened by openLocalFile, and closeLocalStreams releases both. Several callbacks here are empty
 * hooks.
 */
package RalvoTix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class ChannelTransfer extends SessionBase {
    protected static final byte[] SPACE = ByteUtil.toBytes(" ");
    protected static final byte[] DASH = ByteUtil.toBytes("-");
    protected int responseCode;
    protected LineBuffer lineBuffer = new LineBuffer();
    protected String responseText = null;
    protected InputStream downloadStream = null;
    protected String remotePath = "";
    protected String localPath = "";
    protected int errorMode = 0;
    protected OutputStream uploadStream = null;
    private RandomAccessFile localFile = null;
    /**
     * Running total increased by onWrite while lastError is null and passed to writeAt as the
     * cumulative count.
     */
    long bytesWritten = 0L;
    protected TransferSlot[] transferSlots = {new TransferSlot(), new TransferSlot()};
    /**
     * Compared with ownerMode in determineMode when readMode gives 0.
     */
    int modeFlag = 0;

    ChannelTransfer(Object owner, Socket socket, Object context) {
        super(owner, socket, context);
        // Starts with timeout 60 and setOwnsStream(true). closeLocalStreams closes uploadStream
        // only while ownsStream() is true.
        this.setTimeout(60);
        this.setOwnsStream(true);
    }

    ChannelTransfer(Object owner, Object context) {
        this(owner, null, context);
    }

    @Override
    void determineMode() {
        this.mode = this.readMode();
        if (this.mode == 0) {
            // A nonzero readMode wins. Otherwise mode is 2 when ownerMode equals modeFlag and 1
            // when it does not; for example, ownerMode 0 with modeFlag 0 gives 2.
            this.mode = this.ownerMode() == this.modeFlag ? 2 : 1;
        }

    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseText() {
        // Returns an empty string, never null, before any line has been read.
        return this.responseText != null ? this.responseText : "";
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String path) {
        // A non-empty path drops uploadStream, so hasLocalTarget and writeData then rely on the
        // path. An empty path keeps any stream.
        this.localPath = ByteUtil.normalize(path);
        if (this.localPath.length() != 0) {
            this.uploadStream = null;
        }

    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String path) {
        // A non-empty path drops downloadStream; otherwise getAvailableBytes would prefer the
        // stream.
        this.remotePath = ByteUtil.normalize(path);
        if (this.remotePath.length() != 0) {
            this.downloadStream = null;
        }

    }

    @Override
    void reset() {
        super.reset();
        // pollCount is set to 1 after the base reset, so this value replaces whatever the base
        // left.
        this.pollCount = 1;
    }

    void sendCommand(String command, int mode) throws StatusException {
        this.sendBytes(TbsCertificate.encodeString(command), mode);
    }

    void sendLine(String command) throws StatusException {
        // Uses the stream overload with a null stream, so the call ends in the base sendBytes with
        // mode 1.
        this.sendCommand(command, (OutputStream) null);
    }

    void sendCommand(String command, OutputStream stream) throws StatusException {
        this.sendBytes(TbsCertificate.encodeString(command), 1, stream);
    }

    void sendRaw(byte[] data) throws StatusException {
        this.sendBytes(data, 1);
    }

    @Override
    void sendBytes(byte[] data, int mode) throws StatusException {
        this.sendBytes(data, 0, data.length, mode, (OutputStream) null);
    }

    void sendBytes(byte[] data, int mode, OutputStream stream) throws StatusException {
        this.sendBytes(data, 0, data.length, mode, stream);
    }

    void sendBytes(byte[] data, int offset, int length, int mode, OutputStream stream) throws StatusException {
        // With a caller stream, the bytes bypass the base sender. onWrite counts them unless mode
        // is 1, and an IOException becomes StatusException 304.
        if (stream != null) {
            try {
                stream.write(data, offset, length);
                if (mode != 1) {
                    this.onWrite(length, data);
                }
            } catch (IOException e) {
                throw new StatusException(304, e.getMessage());
            }
        } else {
            this.sendBytes(data, offset, length, mode);
        }

    }

    void shutdown() throws StatusException {
        synchronized (this.lock) {
            // Acts only when isOpen is false. Under lock, it drops the reading flag, discards
            // buffered line bytes and runs stop(true, true).
            if (!this.isOpen()) {
                this.setReading(false);
                this.lineBuffer.clear();
                this.stop(true, true);
            }
        }
    }

    protected static String normalizeLine(String text) {
        String result;
        if (text != null && text.length() != 0) {
            if (text.endsWith("\r")) {
                result = text + "\n" + "\r\n";
            } else {
                result = text + "\r\n" + "\r\n";
            }

            // The appended blank line guarantees indexOf finds a match, so the result ends at the
            // first CRLF of the first blank line. "abc" and "abc\r" both give "abc\r\n", and
            // "a\r\n\r\nb" gives "a\r\n".
            result = result.substring(0, result.indexOf("\r\n\r\n") + "\r\n".length());
        } else {
            result = "";
        }

        return result;
    }

    protected boolean hasLocalTarget() {
        return this.uploadStream != null || this.localPath.length() != 0;
    }

    protected long getAvailableBytes() {
        long available = 0L;
        // An existing downloadStream takes precedence, and any error from available() leaves 0.
        // Otherwise remotePath is checked as a file: its length is returned, or StatusException
        // 303 is thrown if it is missing. With neither set, the result is 0.
        if (this.downloadStream != null) {
            try {
                available = this.downloadStream.available();
            } catch (Exception ignored) {
            }
        } else if (this.remotePath != null && this.remotePath.length() > 0) {
            File file = new File(this.remotePath);
            if (!file.exists()) {
                throw new StatusException(303, "Specified file does not exist.");
            }

            available = file.length();
        }

        return available;
    }

    protected void openLocalFile(long offset) throws StatusException {
        try {
            this.localFile = FileHelper.openWrite(this.localPath, offset);
        } catch (IOException e) {
            StatusException error = new StatusException(304, "Cannot open/write file \"" + this.localPath + "\".");
            // errorMode 0 throws, and 1 reports the error through onFailure and returns; any other
            // mode ignores it. In the last two cases localFile keeps whatever value it had before
            // the call.
            switch (this.errorMode) {
                case 0:
                    throw error;
                case 1:
                    this.onFailure(error);
            }

        }
    }

    protected void writeData(byte[] data, int offset, int length, byte[] suffix) throws StatusException {
        // uploadStream takes precedence over localFile, and a non-empty suffix follows the data.
        // If neither target is set, nothing is written. A failed write closes both targets before
        // StatusException 304 is thrown.
        if (this.uploadStream != null) {
            try {
                this.uploadStream.write(data, offset, length);
                if (suffix.length > 0) {
                    this.uploadStream.write(suffix);
                }
            } catch (IOException e) {
                this.closeLocalStreams();
                throw new StatusException(304, "Cannot write to local stream.");
            }
        } else if (this.localFile != null) {
            try {
                this.localFile.write(data, offset, length);
                if (suffix.length > 0) {
                    this.localFile.write(suffix);
                }
            } catch (IOException e) {
                this.closeLocalStreams();
                throw new StatusException(304, "Cannot write file \"" + this.localPath + "\".");
            }
        }

    }

    protected void closeLocalStreams() {
        // A stream the session does not own stays open and referenced. localFile is always closed
        // and cleared.
        if (this.uploadStream != null && this.ownsStream()) {
            try {
                this.uploadStream.close();
            } catch (IOException ignored) {
            } finally {
                this.uploadStream = null;
            }
        }

        if (this.localFile != null) {
            try {
                this.localFile.close();
            } catch (IOException ignored) {
            } finally {
                this.localFile = null;
            }
        }

    }

    boolean hasPendingLine() {
        // Passes consume true, so a found line is moved into responseText and removed from
        // lineBuffer.
        return this.extractLine(true);
    }

    boolean extractLine(boolean consume) {
        // A line ends at the session's terminator; an empty terminator never finds one. For
        // example, "OK\r\n" gives responseText "OK" and discards 4 bytes when consume is set.
        boolean found = false;
        byte[] terminator = this.getTerminator();
        int index;
        int terminatorLength;
        if (terminator.length > 0) {
            index = this.lineBuffer.indexOfLineEnd(terminator);
            terminatorLength = terminator.length;
        } else {
            terminatorLength = 0;
            index = -1;
        }

        // With consume false, the buffer is left as it is and only the return value reports a
        // line.
        if (index != -1 && consume) {
            this.responseText = this.decodeBytes(this.lineBuffer.bytes(), 0, index);
            this.lineBuffer.discard(0, terminatorLength + index);
        }

        if (index != -1) {
            found = true;
        }

        return found;
    }

    void waitForLine() throws StatusException {
        // responseText is cleared first so that the loop can see when a new line arrives. A
        // complete line already buffered is taken at once. Otherwise reading is switched on and
        // readAvailable repeats until a line appears, throwing lastError or 32000 "Connection
        // closed." if the session closes first.
        this.clearState();
        this.responseText = null;
        if (this.lineBuffer.size() <= 0 || !this.hasPendingLine()) {
            this.setReading(true);
            this.setIdleMode(0);

            while (this.responseText == null) {
                if (!this.isOpen()) {
                    throw this.lastError == null ? new StatusException(32000, "Connection closed.") : this.lastError;
                }

                this.readAvailable();
            }

        }
    }

    protected String decodeBytes(byte[] data, int offset, int length) {
        return ByteUtil.decodeString(data, offset, length);
    }

    @Override
    public void onData(byte[] data, boolean endOfLine) {
        // Fast path: with nothing buffered, a chunk flagged endOfLine is the whole line and skips
        // lineBuffer. Otherwise the chunk is appended, and for endOfLine a copy of the terminator
        // is added so extractLine can find the line end. Reading stays on until a full line is
        // extracted.
        if (this.lineBuffer.size() == 0 && endOfLine) {
            this.responseText = this.decodeBytes(data, 0, data.length);
        } else {
            this.lineBuffer.append(data);
            if (endOfLine) {
                this.lineBuffer.appendCopy(ByteUtil.copy(this.getTerminator()));
            }

            if (!this.hasPendingLine()) {
                return;
            }
        }

        this.setReading(false);
    }

    @Override
    public void onWrite(int count, byte[] data) {
        // Counting stops once lastError is set. writeAt gets direction 0 and the running total, so
        // writes of 100 and then 50 report 100 and then 150.
        if (this.lastError == null) {
            this.bytesWritten += (long) count;
            this.writeAt(0, this.bytesWritten, data);
        }

    }

    @Override
    public void onMessage(int code, String message) {
    }

    public void onNotice(int code, String message) {
    }

    public void onProgress(int value) {
    }

    public void writeAt(int direction, long total, byte[] data) {
    }

    public void onStatusChange(int status) {
    }
}
