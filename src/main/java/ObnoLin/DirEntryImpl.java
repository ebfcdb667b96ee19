/*
 * Holds one listing entry as plain fields, set once by the package-private constructor and read
 * through getters; the public constructor leaves the defaults of empty strings, size 0 and not a
 * directory.
 */
package ObnoLin;

/**
 * One entry of a directory listing: the server's line and the facts read from it.
 */
public class DirEntryImpl extends ListEntry {

    String entry = "";
    String fileName = "";
    long fileSize = 0L;
    String fileTime = "";
    boolean dir = false;

    public DirEntryImpl() {
    }

    /**
     * The argument order differs from the field order: dir comes before size.
     */
    DirEntryImpl(String entry, String fileName, boolean dir, long fileSize, String fileTime) {
        this.entry = entry;
        this.fileName = fileName;
        this.dir = dir;
        this.fileSize = fileSize;
        this.fileTime = fileTime;
    }

    public String getEntry() {
        return entry;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileTime() {
        return fileTime;
    }

    public boolean isDir() {
        return dir;
    }
}
