package teltetix;

/**
 * A line in the directory listing.
 * 
 */
public class FtpDirListEvent extends java.util.EventObject {
	/**
	 * Only Ftp creates this event. It copies all five values from the core for each listing line.
	 */
	FtpDirListEvent(Object source) {
        super(source);
    }
    
	
	
	  // The text of the directory entry reported by the server.
	public String dirEntry = null;
  // The name of the file or directory described by the directory entry.
	public String fileName = null;
  // True if the entry describes a directory.
	public boolean isDir = false;
  // The size of the file (if applicable).
	public long fileSize = 0L;
  // The last modified time of the file (if reported by the server).
	public String fileTime = null;
	
}
