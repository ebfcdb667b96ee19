/*
 * Adapts an SFTP engine to the WDInet base class, implementing its connect, disconnect, listing,
 * download, upload, make/remove directory, delete, rename and stat operations. Each operation
 * first clears lastErrorCode and lastReply, then sets engine properties (remote path, remote file,
 * local file) before calling the engine action that reads them. A TelteTixSSHException is turned
 * into a WD_RETCODE error, with its code and message kept for inetShouldRetryEx and
 * inetLastReplyEx. The object is also the engine's event listener: during listDirectory the engine
 * calls dirList, which appends to the base class's name and object caches, and most other events
 * are passed on to base-class handlers.
 */
package com.norbetia.webdrive.wdinet;

import ipworksssh.TelteTixSSHException;
import ipworksssh.SftpConnectedEvent;
import ipworksssh.SftpConnectionStatusEvent;
import ipworksssh.SftpDirListEvent;
import ipworksssh.SftpDisconnectedEvent;
import ipworksssh.SftpEndTransferEvent;
import ipworksssh.SftpErrorEvent;
import ipworksssh.SftpEventListener;
import ipworksssh.SftpSSHCustomAuthEvent;
import ipworksssh.SftpSSHKeyboardInteractiveEvent;
import ipworksssh.SftpSSHServerAuthenticationEvent;
import ipworksssh.SftpSSHStatusEvent;
import ipworksssh.SftpStartTransferEvent;
import ipworksssh.SftpTransferEvent;

import java.util.HashMap;
import java.util.TooManyListenersException;

public class WDInetSFTP extends WDInet implements SftpEventListener
{

    public String strHomeDir = new String();
    /**
     * Last engine error code and message; each operation resets both before it starts and sets
     * them from the exception when it fails, and inetShouldRetryEx reads them.
     */
    int lastErrorCode = 0;
    String lastReply  = null;

	/**
	 * The engine is given this object at construction, and the constructor registers this object
	 * as its listener, so engine events arrive at the handlers below.
	 */
	WDInetEngineSFTP engine = new WDInetEngineSFTP(this);
	
	public WDInetSFTP(WDSiteParams params) 
	{
		super(params);
		
		try {
			// If registration throws TooManyListenersException, the error is only printed, and the
			// object is still built, but without that registration.
			engine.addSftpEventListener(this);
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		}
	}

	public boolean inetIsConnectedEx()
	{
		// Returns false rather than throwing when there is no engine.
		return (engine != null) ? engine.isConnected() : false;
	}
	
	public String inetLastReplyEx()
	{
		// Returns "" instead of null, for example right after an operation that succeeded and
		// cleared the reply.
		return (lastReply != null) ? lastReply : "";
	}

	public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName)
	{
		try {
			// an empty volume path means the root
			if (strVolumePathAndName.length()==0)
			{
				// An empty path is mapped to root, for example "" becomes "/", before the base
				// class preprocesses it; a null path throws here, is only printed, and null still
				// goes to the base method.
				strVolumePathAndName = new String("/");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.inetPreprocessVolumePathAndNameEx(strVolumePathAndName);
	}
	
	/**
	 * Changes the remote working directory by setting the engine's remote path; any exception is
	 * logged and reported as the caller-chosen retCode, otherwise WD_SUCCESS.
	 */
	private WD_RETCODE WD_TRY(String remoteDir, WD_RETCODE retCode)
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			engine.setRemotePath(remoteDir);
		} catch (Exception e) {
			WDLogMsgError("WD_TRY(e:%s",e.getMessage());
			wdRetCode = retCode;
		}
		return wdRetCode;
	}
	public WD_RETCODE inetConnectEx() 
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {		
			lastErrorCode = 0;
			lastReply = null;
			WDInetEngineSFTP pEngine = engine;
			// Decides the whole flow: only a fresh connection is configured, logged on and put
			// through the home-directory logic below; an existing connection is left untouched.
			boolean bAlreadyConnected = engine.isConnected();
			if (bAlreadyConnected == false)
			{
				// Starts from the site's UTF-8 setting; a negotiated protocol version of 4 or
				// higher turns it on later.
				bFeatCanUTF8 = siteParams.bFeatCanUTF8;
				
				int iPreferredSFTPProtoVersion = siteParams.iSiteSftpProtoVersion;
				pEngine.iProtoVersion =iPreferredSFTPProtoVersion;
				String strProtoVersion = String.format("ProtocolVersion=%d",iPreferredSFTPProtoVersion);
				WDLogMsgDebug("%s Would like to use Protocal Version: %d, UTF-8: %s",strInetLogPrefix,iPreferredSFTPProtoVersion,Boolean.toString(bFeatCanUTF8));
				// Requests the preferred version through a config string; for example, a site
				// version of 3 gives "ProtocolVersion=3".
				pEngine.config(strProtoVersion);
				
				String activeCiphers = siteParams.activeCiphers();
				String activeMacs = siteParams.activeMacs();
				// Cipher and MAC lists come from the site profile and must be set before logon to
				// take effect for this session.
				pEngine.setSSHEncryptionAlgorithms(activeCiphers);
				pEngine.config(String.format("SSHMacAlgorithms=%s", activeMacs));
				
				WDLogMsgInfo("%s SSH Available Ciphers: %s",strInetLogPrefix,pEngine.getSSHEncryptionAlgorithms());
				WDLogMsgInfo("%s SSH Available MACs: %s",strInetLogPrefix,pEngine.config("SSHMacAlgorithms"));
				pEngine.setSSHHost(siteParams.strSiteHostNameOrIP);
				pEngine.setSSHPort(Integer.valueOf(siteParams.strSitePort));
			
				WDLogMsgDebug("%s Using 'password' authentication",strInetLogPrefix);
				// The log line above labels this mode as password authentication; the
				// keyboard-interactive handler also answers with the same site password.
				pEngine.setSSHAuthMode(2);
				pEngine.setSSHUser(siteParams.strSiteUsername);
				pEngine.setSSHPassword(siteParams.GetSitePassword());
				pEngine.setTimeout(siteParams.iInetCmdTimeout);
				WDLogMsgDebug("%s Connecting to SFTP Server on sftp://%s:%d",strInetLogPrefix,siteParams.strSiteHostNameOrIP,Integer.valueOf(siteParams.strSitePort));
				// Performs the actual connect and authentication; a failure throws
				// TelteTixSSHException, which is handled by the catch at the end.
				pEngine.SSHLogon(siteParams.strSiteHostNameOrIP, Integer.valueOf(siteParams.strSitePort));
			}
			else
			{
				WDLogMsgInfo("%s Already connected to %s server!",strInetLogPrefix,siteParams.GetSiteProtocolName());
			}
			if (engine.isConnected() && bAlreadyConnected==false)
			{
				// The negotiated version comes back as a string. For example, if 4 was requested
				// and the server answers "3", iProtoVersion becomes 3 and UTF-8 stays at the site
				// setting, while "0" leaves the requested version in place.
				String strProtoVersion = pEngine.config("NegotiatedProtocolVersion");
				
				// only adopt the negotiated version if the server reported one
				if (Integer.valueOf(strProtoVersion)!=0)
				{
					pEngine.iProtoVersion = Integer.valueOf(strProtoVersion);
				}
				
				WDLogMsgDebug("%s Negotiated SFTP Protocol Version: %s",strInetLogPrefix,strProtoVersion);
				// Protocol 4 and above turns UTF-8 on regardless of the site profile.
				if (Integer.valueOf(strProtoVersion)>=4)
				{
					bFeatCanUTF8 = true;
				}
				WDLogMsgDebug("%s UTF-8 encoding is set to: %s",strInetLogPrefix,((bFeatCanUTF8==true)?"YES":"NO"));
				siteParams.resetSiteRemoteDir();

				if (siteParams.strSiteRemoteDir.length()==0)
				{
					// no site initial path specified, accept whatever server tells us as home directory
					siteParams.strSiteRemoteDir = engine.getRemotePath();
				}
				// if the site initial directory is '/', just use whatever server tells us as home directory
				else if (siteParams.strSiteRemoteDir.equals("/"))
				{
					siteParams.strSiteRemoteDir = engine.getRemotePath();
				}
				
				WDLogMsgDebug("%s The Server has our default home directory set as (engine.remotePath): \"%s\"",strInetLogPrefix,engine.getRemotePath());
				WDLogMsgDebug("%s Our Site Profile wants our default home directory to be set as (strSiteRemoteDir): \"%s\"",strInetLogPrefix,siteParams.strSiteRemoteDir);
				// The comparison ignores case. For example, with server home "/home/u" and site
				// directory "/data", the code tries "/data" first, falls back to "/home/u" if that
				// fails, and on success records whatever path the engine then reports.
				if (engine.getRemotePath().compareToIgnoreCase(siteParams.strSiteRemoteDir)!=0)
				{
					// we have stored an initial directory for this site, and it is not the same as the home directory this server has given us
					String strServerInitialRemoteDir = engine.getRemotePath();
					String strSiteInitialRemoteDir = siteParams.strSiteRemoteDir;
					// If both attempts fail, the method returns WD_E_INET_CWD even though the
					// session stays connected.
					wdRetCode = WD_TRY(strSiteInitialRemoteDir, WD_RETCODE.WD_E_INET_CWD);
					if (wdRetCode != WD_RETCODE.WD_SUCCESS)
					{
						// fall back to the home directory the server has given
						wdRetCode = WD_TRY(strServerInitialRemoteDir, WD_RETCODE.WD_E_INET_CWD);
						
					}
					if (wdRetCode == WD_RETCODE.WD_SUCCESS)
					{
						// Stores the path the engine reports, not the requested string, so any
						// server normalisation is kept.
						siteParams.strSiteRemoteDir = engine.getRemotePath();
						WDLogMsgInfo("%s for this session, the default remote path will be: %s",strInetLogPrefix,siteParams.strSiteRemoteDir);
					}
				}
			}
			// fail if the engine did not end up connected
			if (engine.isConnected()==false)
			{
				// Overrides any directory error with a connect error and clears the credentials
				// from the engine.
				wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
				engine.setSSHUser("");		
				engine.setSSHPassword("");
			}
		} catch (TelteTixSSHException e) {
			// Kept so that inetShouldRetryEx can examine the message of this failure.
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			
			WDLogMsgError("%s Connection Error: %s",strInetLogPrefix,e);
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			m_strSRLastSubErrorStr = e.toString();
			try {
				// Forces the engine into the disconnected state; if this cleanup itself throws,
				// the second exception's code and message replace the first.
				engine.setConnected(false);
				engine.setSSHUser("");
				engine.setSSHPassword("");
			} catch (TelteTixSSHException e2) {
				e2.printStackTrace();
				lastErrorCode = e2.getCode();
				lastReply = e2.getMessage();
			}
		}
		return wdRetCode;
	}

	public WD_RETCODE inetDisconnectEx() 
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {		
			lastErrorCode = 0;
			lastReply = null;
			try {
				// A failed logoff is only logged; the credentials are still cleared and the engine
				// is still marked disconnected below.
				engine.SSHLogoff();
			} catch (TelteTixSSHException ex) {
				lastErrorCode = ex.getCode();
				lastReply = ex.getMessage();
				WDLogMsgError("%s logoff() failed: %s",strInetLogPrefix,ex.toString());
			}
			engine.setSSHUser("");
			engine.setSSHPassword("");
			engine.setConnected(false);
			// Resets the feature flags so the next inetConnectEx works out UTF-8 support again.
			bFtpDidDoFEAT = false;
			bFeatCanUTF8 = false;
			WDLogMsgDebug("%s inetDisconnectEx() success.",strInetLogPrefix);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DISCONNECT;
			WDLogMsgError("%s inetDisconnectEx() failed: %s",strInetLogPrefix,e.toString());
		}
		return wdRetCode;
	}

	public WD_RETCODE inetDirectoryEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
    	String strTarget = strInetRemotePathAndNameRAW;
		
		try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			WDLogMsgDebug("%s inetDirectoryEx(%s) begin...",strInetLogPrefix,strTarget);
			// The wildcard mask plus the target path tell listDirectory which entries to return.
			engine.setRemoteFile("*");
			engine.setRemotePath(strTarget);
			WDLogMsgDebug("%s  remotePath: %s",strInetLogPrefix,engine.getRemotePath());
			WDLogMsgDebug("%s  remoteFile: %s",strInetLogPrefix,engine.getRemoteFile());
			
			// For each entry, the engine calls dirList, which appends to filesysNamesCache and
			// filesysObjectsCache; this method does not clear those caches, so the count logged
			// next includes anything already in them.
			engine.listDirectory();
			
			WDLogMsgDebug("%s Retrieved %d entries",strInetLogPrefix,filesysObjectsCache.size());
			WDLogMsgDebug("%s inetDirectoryEx(%s) success.",strInetLogPrefix,strTarget);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
			WDLogMsgError("%s inetDirectoryEx(%s) failed: %s",strInetLogPrefix,strTarget,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public WD_RETCODE inetDownloadEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		
		try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			// Overwrite plus start byte 0 gives a full transfer that replaces any existing file,
			// with no resume.
			engine.setOverwrite(true);
			engine.setStartByte(0);
			// The local side is the cache file and the remote side is the raw remote name;
			// download copies from the remote file to the local one.
			engine.setLocalFile(strInetLocalCachePathAndName);
			engine.setRemoteFile(this.strInetRemotePathAndNameRAW);
			
			engine.download();
			
			WDLogMsgDebug("%s inetDownloadEx(%s) success.",strInetLogPrefix,this.strInetRemotePathAndNameRAW);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
			WDLogMsgError("%s inetDownloadEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public WD_RETCODE inetUploadEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
    	String strTarget = strInetRemotePathAndNameRAW;
		try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;
			// Same setup as inetDownloadEx; upload sends the local cache file to the remote name.
			engine.setOverwrite(true);
			engine.setStartByte(0);
			engine.setLocalFile(strInetLocalCachePathAndName);
			engine.setRemoteFile(strTarget);

			WDLogMsgDebug("%s inetUploadEx(%s) begin...",strInetLogPrefix,strTarget);
			WDLogMsgDebug("%s   localFile=[%s]",strInetLogPrefix,engine.getLocalFile());
			WDLogMsgDebug("%s   remoteFile=[%s]",strInetLogPrefix,engine.getRemoteFile());
			
			engine.upload();
			
			WDLogMsgDebug("%s inetUploadEx(%s) success.",strInetLogPrefix,strTarget);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
			WDLogMsgError("%s inetUploadEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public WD_RETCODE inetCreateDirectoryEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			// The directory is passed directly by path; the engine's remote path and file
			// properties are not used.
			engine.makeDirectory(strInetRemotePathAndNameRAW);
			WDLogMsgInfo("%s inetCreateDirectoryEx(%s) success",strInetLogPrefix,strInetRemotePathAndNameRAW);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
			WDLogMsgError("%s inetCreateDirectoryEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameRAW,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public WD_RETCODE inetRemoveDirectoryEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			engine.removeDirectory(strInetRemotePathAndNameRAW);
			WDLogMsgInfo("%s inetRemoveDirectoryEx(%s) success",strInetLogPrefix,strInetRemotePathAndNameRAW);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
			WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameRAW,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public WD_RETCODE inetDeleteFileEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			engine.deleteFile(strInetRemotePathAndNameRAW);
			WDLogMsgInfo("%s inetDeleteFileEx(%s) success",strInetLogPrefix,strInetRemotePathAndNameRAW);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
			WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameRAW,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public WD_RETCODE inetRenameEx()
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
    	String strFrom = strInetRemotePathAndNameRAW;
    	String strTo = strInetDestRemotePathAndNameRAW;
		try 
		{
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			WDLogMsgDebug("%s renameFile(%s,%s)",strInetLogPrefix,strFrom,strTo);
			// renameFile acts on the file set as RemoteFile, so this call must come before it;
			// strTo is the new name.
			engine.setRemoteFile(strFrom);
			engine.renameFile(strTo);
			WDLogMsgDebug("%s inetRenameEx(%s,%s) success.",strInetLogPrefix,strFrom,strTo);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
			WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s",strInetLogPrefix,strFrom,strTo,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	/**
	 * pNew is an out-parameter whose slot 0 is filled only when the target exists; a missing
	 * target still returns WD_SUCCESS and leaves pNew[0] unchanged.
	 */
	public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew)
	{
    	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
    	String strTarget = strInetRemotePathAndNameRAW;

    	try {
			// clear our last reply
			lastErrorCode = 0;
			lastReply = null;

			boolean bExists = false;
			WDLogMsgDebug("%s inetGetPropertiesEx(%s) begin...",strInetLogPrefix,strTarget);
			engine.setRemoteFile(strTarget);
			
			try {
				// A failure here returns at once with WD_E_INET_GETPROP; lastErrorCode stays at 0
				// and only the message is kept.
				bExists = engine.isFileExists();
			} catch (Exception e) {
				WDLogMsgError("%s inetGetPropertiesEx(%s) failed: %s",strInetLogPrefix,strTarget,e.toString());
				lastReply = e.getMessage();
				m_strSRLastSubErrorStr = e.toString();
				return WD_RETCODE.WD_E_INET_GETPROP;
			}
			
			if (bExists==true)
			{
				boolean bIsDir = engine.getFileAttributes().getIsDir();
				long ullFileSize = engine.getFileAttributes().getSize();
				HashMap<String,Object> dict = new HashMap<String,Object>();
				
				// if some of the times are zero, fill them in from the others
				long lM = engine.getFileAttributes().getModifiedTime();
				long lC = engine.getFileAttributes().getCreationTime();
				long lA = engine.getFileAttributes().getAccessTime();
				
				if (lM==0 && lC!=0)
					lM = lC;
				if (lC==0 && lM!=0)
					lC = lM;
				if (lA==0)
					lA = lM;
						
				WDDate md = new WDDate();
				md.setTimeInMillis(lM);
				dict.put("SRT_NSFileModificationDate", md);
				WDDate cd = new WDDate();				
				cd.setTimeInMillis(lC);
				dict.put("SRT_NSFileCreationDate", cd);
				WDDate ad = new WDDate();
				ad.setTimeInMillis(lA);
				dict.put("NSFileAccessDate", ad);
				dict.put("NSFileType", (bIsDir==true) ? "NSFileTypeDictionary" : "NSFileTypeRegular");
				// Directories are reported with size 0 whatever the server sends.
				dict.put("NSFileSize", (bIsDir==true) ? new Long(0) : new Long(ullFileSize));
				// The object combines the attributes with the current volume path, the local cache
				// path and the raw remote path.
				pNew[0] = new WDFileSystemObject(dict,strInetVolumePathAndName,strInetLocalCachePathAndName,strTarget);
			}
			
			WDLogMsgDebug("%s inetGetPropertiesEx(%s) success.",strInetLogPrefix,strTarget);
		} catch (TelteTixSSHException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
			WDLogMsgError("%s inetGetPropertiesEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}
	public boolean inetShouldRetryEx(WD_RETCODE wdRetCode)
	{
		// first let's give the parent class its say...
		boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);
		// next, if the super method says we must retry, check the last error reply
		if (bShouldRetry==true)
		{
			try {
				int iLastReplyCode = lastErrorCode;
				String strLastReply = lastReply;
				WDLogMsgDebug("%s inetShouldRetryEx(wdRetCode=%d), iLastReplyCode=%d, lastError=%s",
						strInetLogPrefix,wdRetCode.value(),iLastReplyCode,strLastReply);

				if (strLastReply!=null)
				{
					// Lowercasing makes the checks below ignore case.
					strLastReply = strLastReply.toLowerCase();
					
					// The checks run in order and later ones win. For example, a message
					// containing both "no such file" and "broken pipe" ends with retry true.
					if (strLastReply.contains("no such file"))
					{
						// retrying cannot make a missing file appear
						bShouldRetry = false;
					}
					// connection-level failures are worth another try
					if (strLastReply.contains("server disconnected"))
					{
						bShouldRetry = true;
					}
					if (strLastReply.contains("broken pipe"))
					{
						bShouldRetry = true;
					}
					if (strLastReply.contains("non-socket"))
					{
						bShouldRetry = true;
					}
				}
				else
				{
					// no specific error to test against, so do not retry
					bShouldRetry = false;
				}
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}	
		return bShouldRetry;
	}
	public String inetGetConfigEx(String strConfigName)
	{
		// Returns "" when the engine call throws.
		String rc = "";
		try {
			rc = engine.config(strConfigName);
		} catch (TelteTixSSHException e) {
			e.printStackTrace();
		}
		return rc;
	}
	@Override
	public void SSHCustomAuth(SftpSSHCustomAuthEvent e) 
	{
	}

	@Override
	public void SSHKeyboardInteractive(SftpSSHKeyboardInteractiveEvent e) 
	{
		try {
			WDLogMsgDebug("%s onSSHKeyboardInteractive(name=%s, instructions=%s, prompt=%s, echoResponse=%s)",strInetLogPrefix,e.name,e.instructions,e.prompt,Boolean.toString(e.echoResponse));
			// Every keyboard-interactive prompt is answered with the site password, whatever the
			// prompt text.
			e.response = siteParams.GetSitePassword();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void SSHServerAuthentication(SftpSSHServerAuthenticationEvent e) 
	{
		try {
			// accept the server's host key
			e.accept=true;
			WDLogMsgDebug("%s onSSHServerAuthentication:(fingerprint=%s, keyAlgorithm=%s, accept=%s)",strInetLogPrefix,e.fingerprint,e.keyAlgorithm,Boolean.toString(e.accept));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This handler and connected, connectionStatus, disconnected, endTransfer, error,
	 * startTransfer and transfer pass the event's fields unchanged to the matching base-class
	 * handler.
	 */
	@Override
	public void SSHStatus(SftpSSHStatusEvent e) 
	{
		super.onSSHStatus(e.message);
	}

	@Override
	public void connected(SftpConnectedEvent e) 
	{
		super.onConnected(e.statusCode, e.description);
	}

	@Override
	public void connectionStatus(SftpConnectionStatusEvent e) 
	{
		super.onConnectionStatus(e.connectionEvent, e.statusCode, e.description);
	}

	@Override
	public void dirList(SftpDirListEvent e) 
	{
		try {
			// All three dates are parsed from the single fileTime string, so creation,
			// modification and access dates are always equal.
			WDDate dtFileCreationDate = WDDate.dateWithNaturalLanguageString(e.fileTime);
			WDDate dtFileModificationDate = WDDate.dateWithNaturalLanguageString(e.fileTime);
			WDDate dtFileAccessDate = WDDate.dateWithNaturalLanguageString(e.fileTime);

			WDLogMsgDebug("%s onDirList(dirEntry=%s, fileName=%s, isDir=%s, size=%d, fileTime=%s)",strInetLogPrefix,e.dirEntry,e.fileName,Boolean.toString(e.isDir),e.fileSize,e.fileTime);
			// When the base class has a current object set, it receives the attributes of each
			// listed entry in turn, including "." and "..".
			if (pFileSystemObject!=null)
			{
				pFileSystemObject.strDisplayName = WDUtils.WDUTIL_LastPathComponent(e.fileName);
				pFileSystemObject.dictAttributes.put("NSFileType",(e.isDir==true) ? "NSFileTypeDictionary" : "NSFileTypeRegular");
				pFileSystemObject.dictAttributes.put("SRT_NSFileModificationDate",dtFileModificationDate);
				pFileSystemObject.dictAttributes.put("SRT_NSFileCreationDate",dtFileCreationDate);
				pFileSystemObject.fileSize = e.fileSize;
				pFileSystemObject.dictAttributes.put("NSFileSize",e.fileSize);
			}

			// skip the '.' and '..' entries
			if ((WDUtils.WDUTIL_LastPathComponent(e.fileName).equals(".")==false) &&
					(WDUtils.WDUTIL_LastPathComponent(e.fileName).equals("..")==false))
			{
				// each entry needs a volume path and name, a local cache path and name
				// and a remote path and name
				HashMap<String,Object> pDict = new HashMap<String,Object>();
				pDict.put("NSFileType", (e.isDir==true) ? "NSFileTypeDictionary" : "NSFileTypeRegular");
				pDict.put("SRT_NSFileModificationDate", dtFileModificationDate);
				pDict.put("SRT_NSFileCreationDate", dtFileCreationDate);
				pDict.put("NSFileSize", e.fileSize);

				// The child volume path is the current volume path plus the entry's last name
				// component; the remote name is derived from it with the session's UTF-8 setting,
				// and the cache path is the site cache directory plus that remote name.
				String strVolumePathAndName = WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, WDUtils.WDUTIL_LastPathComponent(e.fileName));
				String strRemotePathAndName = String.format("%s",siteParams.GetResourceURI(strVolumePathAndName,this.bFeatCanUTF8));
				String strLocalCachePathAndName = WDUtils.WDUTIL_AddPathComponent(siteParams.GetSiteCachePath().getAbsolutePath(), strRemotePathAndName);
				
				WDFileSystemObject p;
				boolean isLink = false;
				String strLinkDest = null;
				String dirEntry = e.dirEntry;
				// a listing line starting with 'l' marks a symbolic link; resolve it and check the target exists
				if (dirEntry.startsWith("lrwx")||dirEntry.startsWith("lrw-")||dirEntry.startsWith("lr--")) {
					String strSavedRemoteFile;
					// The link is resolved through an engine config query built from the current
					// remote path followed directly by the file name.
					String configLine = String.format("ReadLink=%s%s",engine.getRemotePath(),e.fileName);
					strLinkDest = engine.config(configLine);
					// isFileExists checks RemoteFile, so the listing's RemoteFile value is saved
					// and restored around the check.
					strSavedRemoteFile = engine.getRemoteFile();
					engine.setRemoteFile(strLinkDest);
		    		// The link destination is recorded only if the target exists; otherwise the
		    		// entry is added as an ordinary object.
		    		if (engine.isFileExists()) {
						isLink = true;
					}
					// restore the remote file
					engine.setRemoteFile(strSavedRemoteFile);
		   	    } 
				p = new WDFileSystemObject(pDict, strVolumePathAndName, strLocalCachePathAndName, strRemotePathAndName);
			   	if (isLink) {
			   		p.strLinkDestPathAndName = strLinkDest;
			   	}

				// Names and objects are appended together, so the two caches stay index-aligned.
				filesysNamesCache.add(WDUtils.WDUTIL_LastPathComponent(e.fileName));
				filesysObjectsCache.add(p);
			}
		} catch (Exception e2) {
			// Any exception drops only this entry, which is printed and not cached, and the
			// listing goes on with the next event.
			e2.printStackTrace();
		}
	}

	@Override
	public void disconnected(SftpDisconnectedEvent e) 
	{
		super.onDisconnected(e.statusCode, e.description);
	}

	@Override
	public void endTransfer(SftpEndTransferEvent e) 
	{
		super.onEndTransfer(e.direction);
	}

	@Override
	public void error(SftpErrorEvent e) 
	{
		super.onError(e.errorCode, e.description);
	}

	@Override
	public void startTransfer(SftpStartTransferEvent e) 
	{
		super.onStartTransfer(e.direction);
	}

	@Override
	public void transfer(SftpTransferEvent e) 
	{
		// The event's fields are passed on, with null as the last argument.
		super.onTransfer(e.direction, e.bytesTransferred, e.percentDone, null);
	}
}
