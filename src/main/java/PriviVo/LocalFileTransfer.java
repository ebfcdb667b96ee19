/*
 * Tracks the local side of one file transfer. The caller either opens a file through openOutput,
 * supplies streams through setOutput or setInput, or gets an upload stream from the static
 * openInput. Size, transferred count and start byte are plain fields that the caller sets and
 * reads. The complete flag starts true and turns false whenever a stream is attached. close sets
 * it back to true after flushing and, where owned, closing the streams.
 */
package PriviVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalFileTransfer {
    private byte[] data = null;
    private long transferred = 0L;
    private long totalSize = 0L;
    private long startByte = 0L;
    /**
     * isClosed returns this flag. True means no stream has been attached by openOutput, setOutput
     * or setInput since construction or the last close.
     */
    private boolean complete = true;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * close closes the streams only when this is true, but it drops both references either way.
     */
    private boolean closeStreams = true;
    private DateFormatter progressListener = null;
    private String localFile = "";
    private String remoteFile = "";

    LocalFileTransfer(String localFile, byte[] data) {
        this.localFile = localFile;
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public long getTransferred() {
        return this.transferred;
    }

    public void setTransferred(long transferred) {
        this.transferred = transferred;
    }

    public long getSize() {
        return this.totalSize;
    }

    public void setSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public OutputStream getOutput() {
        return this.outputStream;
    }

    public InputStream getInput() {
        return this.inputStream;
    }

    public boolean isClosed() {
        return this.complete;
    }

    public DateFormatter getDeadline() {
        return this.progressListener;
    }

    public void setDeadline(DateFormatter progressListener) {
        this.progressListener = progressListener;
    }

    public long getOffset() {
        return this.startByte;
    }

    public void setOffset(long startByte) {
        this.startByte = startByte;
    }

    public String getLocalName() {
        return this.localFile;
    }

    public String getRemoteName() {
        return this.remoteFile;
    }

    /**
     * Output is flushed even when it is not closed, and IOExceptions are ignored so close never
     * fails. Because both fields end up null, a second call only sets complete.
     */
    public void close() {
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (IOException ignored) {
            }

            if (this.closeStreams) {
                try {
                    this.outputStream.close();
                } catch (IOException ignored) {
                }
            }

            this.outputStream = null;
        }

        if (this.inputStream != null) {
            if (this.closeStreams) {
                try {
                    this.inputStream.close();
                } catch (IOException ignored) {
                }
            }

            this.inputStream = null;
        }

        this.complete = true;
    }

    /**
     * Overwrite is checked only on a fresh start (offset 0). A resume (offset > 0, the start byte)
     * requires the file to exist already.
     */
    public void openOutput(String path, boolean overwrite) throws SftpException {
        if (path.length() == 0) {
            throw new SftpException(1107, "You must set LocalFile or DownloadStream before attempting to download.");
        }
        File file = new File(path);
        // Both checks read startByte, so setOffset must be called before openOutput for a resume
        // to be validated.
        if (!overwrite && file.exists() && this.startByte == 0L) {
            throw new SftpException(1108, "Cannot download file: LocalFile exists and Overwrite is set to false.");
        }
        if (this.startByte > 0L && !file.exists()) {
            throw new SftpException(1107, "Cannot download file: LocalFile does not exist and StartByte > 0");
        }
        try {
            // Appends unless this is a fresh overwrite. For example, overwrite true with
            // offset 0 truncates; any other combination appends.
            this.outputStream = new FileOutputStream(path, !overwrite || this.startByte > 0L);
        } catch (IOException e) {
            throw new SftpException(306, "Cannot create file: " + SftpException.describe(e));
        }

        // remoteFile takes the local path here. closeStreams is forced to true because this method
        // opened the stream itself.
        this.remoteFile = path;
        this.closeStreams = true;
        this.complete = false;
    }

    public static InputStream openInput(String path, long[] sizeOut, long offset) throws SftpException {
        if (path.length() == 0) {
            throw new SftpException(1107, "You must set LocalFile or UploadStream before attempting to upload.");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new SftpException(1107, "Cannot upload file: LocalFile does not exist.");
        }
        // sizeOut must hold at least one element. It receives the whole file length, not the
        // length after offset: a 1000-byte file opened with offset 200 still reports 1000.
        sizeOut[0] = file.length();

        InputStream stream;
        try {
            stream = new FileInputStream(path);
        } catch (IOException e) {
            throw new SftpException(303, "Cannot open LocalFile: " + SftpException.describe(e));
        }

        // Only a positive offset is skipped; 0 or a negative value leaves the stream at the start
        // of the file.
        if (offset > 0L) {
            try {
                stream.skip(offset);
            } catch (IOException e) {
                throw new SftpException(303, "Cannot seek into LocalFile: " + SftpException.describe(e));
            }
        }

        return stream;
    }

    /**
     * Attaches caller-supplied output, and closeStreams decides whether close will close it.
     * remoteFile and the counters keep their values.
     */
    public void setOutput(OutputStream outputStream, boolean closeStreams) {
        this.complete = false;
        this.outputStream = outputStream;
        this.closeStreams = closeStreams;
    }

    public void setInput(String remoteFile, InputStream inputStream, boolean closeStreams) {
        this.remoteFile = remoteFile;
        this.complete = false;
        this.inputStream = inputStream;
        this.closeStreams = closeStreams;
        // Attaching a new input also resets the size to 0.
        this.totalSize = 0L;
    }
}
