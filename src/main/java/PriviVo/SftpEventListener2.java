package PriviVo;

public interface SftpEventListener2 {
	public void fireConnected(String hostname, int port, String remoteVersion);
	public void fireConnectionRequest(String targetAddress, int targetPort, boolean[] accept);
	public void fireDirCreate(
			String remoteID,
			String asciiPath,
			String accessMask,
			int createAction,
			long allocationSize,
			String fileType,
			String owner,
			int uid,
			long accessedTime,
			long lastWriteTime,
			long creationTime,
			int createDisposition,
			int createOptions,
			String encodedHandle,
			int[] status);
	public void fireDirList(
			String remoteID,
			String user,
			String asciiPath,
			int[] status);
	public void fireDirRemove(String remoteID,
			String user,
			String path,
			int[] status);
	public void fireDisconnected(String hostname, int port, String message);
	public void fireError(String flag, int statusCode, String message);
	public void fireFileClose(String remoteID,
	    String user,
	    String filePath,
	    String handle,
	    int[] status);        
	public void fireFileOpen(
			String remoteID,
			String user,
			String asciiPath,
			int createAction,
			int desiredAccess,
			int fileAttributes
			,long allocationSize,
			String fileType,
			String owner,
			int uid,
			long accessedTime,
			long lastWriteTime,
			long creationTime,
			int createDisposition,
			int createOptions,
			String encodedHandle,
			String[] resultPath,
			int[] status);
	public void fireFileRead(
			String remoteID,
			String user,
			String path,
			long offset,
			int maxBytesToRead,
			int[] status);
	public void fireFileRemove(
			String remoteID,
			String user,
			String path,
			int[] status);
	public void fireFileRename(String remoteID,
			String user,
			String oldPath,
			String newPath,
			int flags,
			int[] status);
	public void fireFileWrite(
	    String remoteID,
	    String user,
	    String path,
	    long offset,
	    int[] status);

	public void fireGetAttributes(
      String remoteID,
      String user,
      String path,
      int fileAttributes,
      int[] attrsUsed,
      long[] allocationSizes,
      String[] fileTypes,
      String[] owners,
      int[] uids,
      long[] acessedTimes,
      long[] lastWriteTimes,
      long[] createTimes,
      int[] createDispositions,
      int[] createOptions,
      String[] encodedHandles,
      int[] statuses);
	
	public void fireResolvePath(
	        String remoteID,
	        String user,
	        String asciiPathToBeResolved,
	        int controlByte,
	        String[] resultArray,
	        int[] stausCodes);
	public void fireSSHStatus(String remoteURL, String description);
	public void fireSSHUserAuthRequest(
			String remotehost,
			String hashedRespPacket,
			String name,
			String instruction,
			String prompt,
			boolean[] echo,
			boolean[] required,
			String[] authMethods,
			String[] authList);
	public void fireSetAttributes(
			String remoteID
			, String user
			, String path
			, int fileAttributes
			, long allocationSize
			, String fileType
			, String owner, int uid
			, long accesedTime
			, long lastWriteTime
			, long createTime
			, int createDisposition
			, int createOptions
			, String encodedHandle
			, int[] status
			);
}
