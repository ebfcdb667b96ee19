/*
 * One listing line: the server's long name, the bare file name, a type code, the size and a time
 * string. The constructor sets all five, and they stay public for direct change.
 */
package PriviVo;

/**
 * One directory listing entry.
 */
public class DirEntry {
    public String longName;
    public String fileName;
    public int entryType;
    public long size;
    public String time;

    public DirEntry(String longName, String fileName, int entryType, long size, String time) {
        this.longName = longName;
        this.fileName = fileName;
        this.entryType = entryType;
        this.size = size;
        this.time = time;
    }
}
