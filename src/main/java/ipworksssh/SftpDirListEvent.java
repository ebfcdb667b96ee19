/*
 * One directory listing line per event; Sftp fills each field, setting isDir only for entry type
 * 2.
 */
package ipworksssh;

/**
 * One entry of a directory listing.
 */
public class SftpDirListEvent extends java.util.EventObject {
	SftpDirListEvent(Object source) {
		super(source);
	}

	public String dirEntry = null;
	public String fileName = null;
	public boolean isDir = false;
	public long fileSize = 0;
	public String fileTime = null;
}
