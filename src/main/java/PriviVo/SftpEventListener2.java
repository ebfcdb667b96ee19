/*
 * Callback contract for connection, authentication, directory, file and attribute events, each
 * keyed by a connectionId string. Every method returns void. The array parameters (statusCode,
 * accept, fileId, resolvedPath and the attribute arrays) are how an implementation hands results
 * back: it writes into elements of arrays the caller passed in.
 */
package PriviVo;

public interface SftpEventListener2 {
	public void fireConnected(String connectionId, int statusCode, String description);
	/**
	 * The boolean array lets the handler report whether the incoming connection from ipaddress and
	 * port is accepted.
	 */
	public void fireConnectionRequest(String ipaddress, int port, boolean[] accept);
	public void fireDirCreate(
			String connectionId,
			String user,
			String path,
			int permissions,
			long size,
			String owner,
			String group,
			int flags,
			long accessTime,
			long modifyTime,
			long createTime,
			int attrType,
			int attrFlags,
			String extensions,
			int[] statusCode);
	public void fireDirList(
			String connectionId,
			String user,
			String path,
			int[] statusCode);
	public void fireDirRemove(String connectionId,
			String user,
			String path,
			int[] statusCode);
	public void fireDisconnected(String connectionId, int statusCode, String description);
	public void fireError(String connectionId, int errorCode, String description);
	public void fireFileClose(String connectionId,
	    String user,
	    String path,
	    String handle,
	    int[] statusCode);        
	/**
	 * The requested access, the open condition and the initial attributes arrive as plain values.
	 * fileId lets the handler return an identifier for the opened file, and statusCode carries its
	 * result.
	 */
	public void fireFileOpen(
			String connectionId,
			String user,
			String path,
			int fileAccess,
			int openCondition,
			int permissions
			,long size,
			String owner,
			String group,
			int flags,
			long accessTime,
			long modifyTime,
			long createTime,
			int attrType,
			int attrFlags,
			String extensions,
			String[] fileId,
			int[] statusCode);
	public void fireFileRead(
			String connectionId,
			String user,
			String handle,
			long offset,
			int maxBytesToRead,
			int[] statusCode);
	public void fireFileRemove(
			String connectionId,
			String user,
			String path,
			int[] statusCode);
	public void fireFileRename(String connectionId,
			String user,
			String oldPath,
			String newPath,
			int flags,
			int[] statusCode);
	public void fireFileWrite(
	    String connectionId,
	    String user,
	    String handle,
	    long offset,
	    int[] statusCode);

	/**
	 * Unlike fireSetAttributes, every attribute here is an array, so the handler fills in the
	 * attributes of path instead of receiving them. fileAttributes is the only attribute-related
	 * input.
	 */
	public void fireGetAttributes(
      String connectionId,
      String user,
      String path,
      int fileAttributes,
      int[] permissions,
      long[] sizes,
      String[] owners,
      String[] groups,
      int[] flags,
      long[] accessTimes,
      long[] modifyTimes,
      long[] createTimes,
      int[] attrTypes,
      int[] attrFlags,
      String[] extensions,
      int[] statusCode);
	
	public void fireResolvePath(
	        String connectionId,
	        String user,
	        String path,
	        int control,
	        String[] resolvedPath,
	        int[] statusCode);
	public void fireSSHStatus(String connectionId, String statusMessage);
	/**
	 * Besides accept, the handler can set partialSuccess, list further availableMethods and give a
	 * basePath for the user, all through the caller's arrays.
	 */
	public void fireSSHUserAuthRequest(
			String connectionId,
			String username,
			String service,
			String method,
			String password,
			boolean[] accept,
			boolean[] partialSuccess,
			String[] availableMethods,
			String[] basePath);
	public void fireSetAttributes(
			String connectionId
			, String user
			, String path
			, int permissions
			, long size
			, String owner
			, String group, int flags
			, long accessTime
			, long modifyTime
			, long createTime
			, int attrType
			, int attrFlags
			, String extensions
			, int[] statusCode
			);
}
