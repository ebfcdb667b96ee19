/*
 * Wraps either one local file opened through RandomAccessFile or a directory listing walked name
 * by name. The flags field packs state bits: 4 multi-file (set by the constructor), 1 readable and
 * 2 writable (set by openFile), and 0x80 skipped. A caller sets directory and then calls open.
 * After that, read and write serve single files, nextFile serves listings, and close releases the
 * file.
 */
package PriviVo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A local file or directory opened for the file subsystem.
 */
public class FileHandle {
    public String fileName;
    public String[] fileList;       // multiple file list
    /**
     * Index of the next candidate in fileList; readDirectory resets it and nextFile advances it
     * past every entry it inspects, matched or not.
     */
    public int fileIndex;           // next file to return from the list

    public String label;
    public String directory;
    public int flags;
    public RandomAccessFile file;
    private int protocolVersion;
    private FileAttributes callback;
    /**
     * Set by the append bit; write then ignores its offset and writes at the current end of file.
     */
    private boolean appendMode = false;

    public FileHandle(String fileName, boolean isMultiFile) {
        if (isMultiFile)
            this.flags = 4; // multi-file
        this.fileName = fileName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName2() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileList(String[] fileList) {
        this.fileList = fileList;
    }

    public void setCallback(FileAttributes callback) {
        this.callback = callback;
    }

    public FileAttributes getCallback() {
        return callback;
    }

    public boolean isSkipped() {
        return (this.flags & 0x80) != 0;
    }

    public void markSkipped() {
        this.flags |= 0x80;        
    }

    public boolean isMultiFile() {
        return (this.flags & 4) != 0;
    }

    public boolean isReadable() {
        return (this.flags & 1) != 0;
    }

    public boolean isWritable() {
        return (this.flags & 2) != 0;
    }

    public boolean isClosed() {
        return this.file == null;
    }

    /**
     * This method opens a file or lists a directory based on the path.
     */
    public int open(int desiredAccess, int pflags, FileAttributes attrs, int protocolVersion) throws IOException {
        int ret = 0;
        this.protocolVersion = protocolVersion;
        if (this.isSkipped())
            ret = 0; // do nothing    
        else {
            // Both branches build the File from directory, not fileName. Results: 0 on success, 2
            // when the file is missing and the create bit is clear, and 19 when the path is not a
            // directory. Protocol versions above 4 reach openUnsupported, which throws.
            File lf = new File(this.getDirectory());
            if (this.isMultiFile()) {
                ret = readDirectory(lf);
            } else {
            	// pflags bits: 1 read, 2 write, 4 append, 8 create, 0x10 truncate.
            	if (protocolVersion <= 4)
            	    ret = openFile(lf, pflags, attrs);
            	else
            		ret = openUnsupported(lf, desiredAccess, pflags, attrs);
            }
        }

        return ret;

    }

    public int read(byte[] data, long offset) throws IOException {
        int ret = 0;
        if (this.file != null) {
            // At or past the end nothing is read and 0 is returned; otherwise the count can be
            // below data.length.
            if (offset < this.file.length()) {
                this.file.seek(offset);
                ret = this.file.read(data);
            }
        }
        return ret;
    }

    public void write(byte[] data, long offset) throws IOException {
        if (this.file != null) {
            // Writing past the end first extends the file with setLength. Example: at length 10,
            // offset 20 writes at 20, while in append mode offset 5 writes at 10.
            if (offset > this.file.length()) {
                this.file.setLength(offset);
            }
            long toffset = this.appendMode ? file.length() : offset;
            this.file.seek(toffset);
            this.file.write(data);
        }
    }

    public boolean nextFile(String[] fileName, FileAttributes fa) {
        boolean ret = true;
        if (this.isMultiFile() && this.fileList != null) {
            do {
                if (this.fileIndex >= this.fileList.length) {
                    ret = false;
                    break;
                }
                // fileName is an out-parameter filled at index 0. Entries are passed over until
                // FileMatcher.matches accepts one, unless the handle is skipped. On false, index 0
                // may still hold the last rejected name.
                fileName[0] = this.fileList[this.fileIndex++];
            } while (!this.isSkipped() && !FileMatcher.matches(new File(this.directory, fileName[0]), fa, this.protocolVersion));
        } else
            ret = false;
        return ret;
    }

    public void close() {
        // close it, if it's open
        if (this.file != null) {
            try {
                this.file.close();
            } catch (IOException ex) {
            }
            // Clearing file makes isClosed true and a second close a no-op.
            this.file = null;
        }
    }

    private int openFile(File lf, int pflags, FileAttributes fa) throws IOException {
        int ret = 0;

        // Mode becomes "rw" only with write bit 2; in "r" mode RandomAccessFile throws
        // FileNotFoundException for a missing file.
        String accessMode = "r";
        if ((pflags & 1) != 0) { // read
            this.flags |= 1;
        }

        if ((pflags & 2) != 0) { // write
            accessMode = accessMode + "w";
            this.flags |= 2;
        }

        if (((pflags & 8) == 0) && (!lf.exists())) { // no create flag
            ret = 2;
        } else {
            // Example: pflags 0x1A (write, create, truncate) sets flags bit 2, deletes the file
            // and reopens it empty in "rw" mode.
            if ((pflags & 0x10) != 0) { // truncate
                if (lf.exists()) {
                    lf.delete();
                }
            }

            if ((pflags & 4) != 0) { // append
                this.appendMode = true;
            }

            this.file = new RandomAccessFile(lf, accessMode);
        }

        return ret;
    }

    private int openUnsupported(File lf, int desiredAccess, int pflags, FileAttributes fa) throws IOException {
        throw new SftpException(-1, "Not supported yet");
    }


    private int readDirectory(File lf) throws IOException {

        int ret = 0;
        if (!lf.isDirectory())
            ret = 19; // not a directory
        else {
            // Restarting at 0 lets nextFile walk the new listing from its first entry.
            this.fileIndex = 0;
            this.fileList = lf.list();

            // keep only the name part of each entry
            for (int i = 0; i < this.fileList.length; i++) {
                this.fileList[i] = baseName(this.fileList[i]);
            }
        }
        return ret;
    }

    private String baseName(String fileName) {
        return new File(fileName).getName();
    }

}
