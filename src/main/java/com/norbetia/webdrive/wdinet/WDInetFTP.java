package com.norbetia.webdrive.wdinet;

import android.util.Log;

import teltetix.DirEntry;
import teltetix.DirEntryList;
import teltetix.FtpConnectionStatusEvent;
import teltetix.FtpDirListEvent;
import teltetix.FtpEndTransferEvent;
import teltetix.FtpErrorEvent;
import teltetix.FtpEventListener;
import teltetix.FtpPITrailEvent;
import teltetix.FtpStartTransferEvent;
import teltetix.FtpTransferEvent;
import teltetix.TelteTixException;

import java.util.TooManyListenersException;

/**
 * FTP implementation of WDInet built on WDInetEngineFTP, and also its own event listener. The
 * flags bFtpIsInFEAT, bFtpIsInMLST and bFtpIsInMLSD decide how PITrail reads each protocol line,
 * so each is raised just before the engine call that produces those lines and lowered right after.
 */
public class WDInetFTP extends WDInet implements FtpEventListener
{
	WDInetEngineFTP engine;
	/**
	 * Replaced on every new logon with the remote path the engine reports after connecting.
	 */
	public String strHomeDir = new String();

	// Constructor
	/////////////////////////////////////////////////////////////////////////////
	public WDInetFTP(WDSiteParams p)
	{
		super(p);

		engine = new WDInetEngineFTP(this);
		try
		{
			// If registering fails, construction still completes, but no PITrail or dirList
			// callbacks reach this object, so FEAT and MLST/MLSD replies are never parsed.
			engine.addFtpEventListener(this);
		}
		catch (TooManyListenersException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean inetIsConnectedEx()
	{
		if (null != engine)
		{
			return engine.isConnected();
		}
		else
		{
			return false;
		}
	}

	@Override
	public String inetLastReplyEx()
	{
		if (engine != null)
		{
			return engine.getLastReply();
		}
		else
		{
			return "";
		}
	}

	@Override
	public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName)
	{
		try
		{
			// An empty volume path means the root
			if (strVolumePathAndName.length() == 0)
			{
				// A null path makes length() throw; that is only printed, and the base class then
				// receives null.
				strVolumePathAndName = new String("/");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return super.inetPreprocessVolumePathAndNameEx(strVolumePathAndName);
	}

	@Override
	public WD_RETCODE inetConnectEx()
	{
		// Every failure path returns WD_E_INET_CONNECT; an existing connection is reused as is and
		// gets no new UTF-8 or PASV setup.
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		boolean bAlreadyConnected = false;
		try
		{
			bAlreadyConnected = engine.isConnected();

			if (!bAlreadyConnected)
			{
				try
				{
					// set command timeout
					engine.setTimeout(siteParams.iInetCmdTimeout);


					// Set the username and password (if empty, use anonymous)
					if (siteParams.strSiteUsername.length() == 0)
					{
						engine.setUser("anonymous");
						engine.setPassword("anonymous@client.example");
					}
					else
					{
						engine.setUser(siteParams.strSiteUsername);
						engine.setPassword(siteParams.GetSitePassword());
					}
					engine.setRemoteHost(siteParams.strSiteHostNameOrIP);
					// A non-numeric port throws NumberFormatException, which the inner catch turns
					// into WD_E_INET_CONNECT.
					engine.setRemotePort(Integer.valueOf(siteParams.strSitePort));
					engine.setRemotePath("");
					engine.logon();

					if (engine.isConnected())
					{
						// If the user did not specify a path on the server to connect to, use the home dir reported by the server
						siteParams.resetSiteRemoteDir();
						// %s writes the text "null" if the engine reports no path.
						strHomeDir = String.format("%s", engine.getRemotePath());
						if (siteParams.strSiteRemoteDir.length() == 0)
						{
							siteParams.strSiteRemoteDir = strHomeDir;
						}
						else
						{
							// There is a remote dir, but it may be a relative path, so put the two together
							siteParams.strSiteRemoteDir = WDUtils.WDUTIL_AddPathComponent(strHomeDir, siteParams.strSiteRemoteDir);
						}

						WDLogMsgInfo("%s Home Directory as returned by the remote server is [%s] and from that, we built [%s]", strInetLogPrefix, strHomeDir, siteParams.strSiteRemoteDir);


						// Send FEAT Command:
						////////////////////////////////////////////////////////////////////////////////////
						if (bFtpDidDoFEAT == false)
						{
							// While this flag is set, PITrail treats each reply line as a feature
							// name. FEAT is sent once per connection; inetDisconnectEx clears
							// bFtpDidDoFEAT so the next connect sends it again.
							bFtpIsInFEAT = true;

							try
							{
								engine.setCommand("FEAT");
							}
							catch (Exception e)
							{
								WDLogMsgWarning("Feat not implemented.");
							}
							// Lowered even when FEAT is rejected, so later replies are not taken
							// for feature lines.
							bFtpIsInFEAT = false;
							bFtpDidDoFEAT = true;
						}
						////////////////////////////////////////////////////////////////////////////////////


						// If MLST/MLSD are disabled in the site settings, don't use them
						// even if the server's FEAT reply lists them.
						if (siteParams.bSiteFtpMLSTEnabled == false)
						{
							bFtpFeatCanMLST = false;
						}

						if (siteParams.bSiteFtpMLSDEnabled == false)
						{
							bFtpFeatCanMLSD = false;
						}

						// Now, say what we think of this server...
						///////////////////////////////////////////////////////////////////////
						if (bFtpFeatCanMLST == false)
						{
							WDLogMsgWarning("%s MLST not being used, performance will be slower!", strInetLogPrefix);
						}
						else
						{
							WDLogMsgInfo("%s MLST Enabled for enhanced file listing information", strInetLogPrefix);
						}

						if (bFtpFeatCanMLSD == false)
						{
							WDLogMsgWarning("%s MLSD not being used, performance will be slower!", strInetLogPrefix);
						}
						else
						{
							WDLogMsgInfo("%s MSLD Enabled for enhanced directory listing information", strInetLogPrefix);
						}
						///////////////////////////////////////////////////////////////////////
					}

				}
				catch (Exception e)	// Inner Try
				{
					WDLogMsgError( "%s Connection Error: %s", strInetLogPrefix, e.toString());

					wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
					// The connected check below then also clears the stored credentials.
					engine.setConnected(false);	// leave connected at false...
				}

				// We are no longer connecting
				bIsConnecting = false;
			}	// if (bAlreadyConnected == false)
			else
			{
				WDLogMsgInfo("%s Already connected to %s server!", strInetLogPrefix, siteParams.GetSiteProtocolName());
			}

			// Final check: Are we connected?
			if (engine.isConnected())
			{
				// Set up UTF-8 and PASV only on a new connection
				if (bAlreadyConnected == false)
				{
					// Attempt UTF-8 if the server's FEAT reply or the site settings allow it
					boolean attemptUTF8 = false;
					if (bFeatCanUTF8 == true || siteParams.bFeatCanUTF8 == true)
					{
						attemptUTF8 = true;
					}
					// The charset ends up UTF-8 when OPTS UTF8 ON succeeds or when FEAT already
					// set bFeatCanUTF8; otherwise ISO-8859-1. If OPTS throws, the choice falls
					// back to the FEAT flag alone.
					boolean useUTF8 = bFeatCanUTF8;
					WDLogMsgInfo("%s Setting UTF to %d", strInetLogPrefix, attemptUTF8?1:0);
					try
					{
						if (attemptUTF8)
						{
							engine.setCommand("OPTS UTF8 ON");
							useUTF8 = true;
						}
						else
						{
							engine.setCommand("OPTS UTF8 OFF");
						}
					}
					catch (Exception e)
					{
						WDLogMsgWarning("OPTS command failed, warning: %s", e.toString());
					}
					finally
					{
						if (useUTF8)
						{
							engine.config("CharSet=UTF-8");
						}
						else
						{
							engine.config("CharSet=ISO-8859-1");
						}
					}

					// Next, what PASV setting for this site?
					WDLogMsgInfo("%s Setting PASV mode to %s", strInetLogPrefix, siteParams.bSiteFtpPasv?"Enabled":"Disabled");
					engine.setPassive(siteParams.bSiteFtpPasv);
					engine.config("CalculatePercentDone=0");

				}

			}

			// Not connected: report the error and clear the credentials
			if (!engine.isConnected())
			{
				wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
				engine.setUser("");
				engine.setPassword("");
			}


		}
		catch (Exception e) // Outer Try
		{
			WDLogMsgError( "%s Connection Error: %s", strInetLogPrefix, e);
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			m_strSRLastSubErrorStr = e.toString();

			try
			{
				// Same state as a failed connect: not connected and no credentials.
				engine.setConnected(false);	// leave connected at false...
				engine.setUser("");
				engine.setPassword("");
			}
			catch (TelteTixException e1)
			{
				e1.printStackTrace();
			}
		}

		return wdRetCode;
	}

	// -------- inetDisconnectEx --------
	/////////////////////////////////////////////////////////////////////////////
	// Logs off and resets the connection state
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetDisconnectEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			// A failed logoff is only logged; the state is reset anyway
			try
			{
				engine.logoff();
			}
			catch (Exception ex)
			{
				WDLogMsgError( "%s logoff() failed: %s", strInetLogPrefix, ex.toString());
			}

			engine.setUser("");
			engine.setPassword("");
			engine.setConnected(false);	// leave connected at false...

			// Forces the next connect to send FEAT again and to learn UTF-8 support anew.
			bFtpDidDoFEAT = false;
			bFeatCanUTF8 = false;

			WDLogMsgDebug( "%s inetDisconnectEx() success.", strInetLogPrefix);

		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DISCONNECT;
			WDLogMsgError( "%s inetDisconnectEx() failed: %s", strInetLogPrefix, e.toString());
		}

		return wdRetCode;
	}


	// -------- inetDirectoryEx --------
	/////////////////////////////////////////////////////////////////////////////
	//
	//	Lists the remote directory and fills the names and objects caches.
	//
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetDirectoryEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try
		{
			String strListArgs = new String(siteParams.strSiteFtpLISTArgs);
			String strName;
			String strLongName;
			String strLinkDest;

			WDLogMsgDebug( "%s setting engine.setStrBaseURI(%s)", strInetLogPrefix, siteParams.GetRootURI(bFeatCanUTF8));
			// Recomputed for every listing because bFeatCanUTF8 can change with each connection.
			engine.strBaseURI = siteParams.GetRootURI(bFeatCanUTF8);

			if(bFtpFeatCanMLSD)
			{
				// In MLSD mode the entries are parsed in the dirList/PITrail callbacks
				String strCmd = String.format("MLSD %s", strInetRemotePathAndNameENC);
				WDLogMsgDebug( "%s strCmd=%s", strInetLogPrefix, strCmd);
				// Must be set before listDirectoryLong so that dirList routes each entry into
				// PITrail.
				bFtpIsInMLSD = true;

				// Do this in case one of last dir had a symlink...
				engine.config(String.format("UseMLSD=%s", bFtpFeatCanMLSD?"true":"false"));
				engine.config("UseMLST=false");

				engine.setRemoteFile(strInetRemotePathAndNameENC);

				engine.listDirectoryLong();

				bFtpIsInMLSD = false;

				// Lets check out all symlinks...
				for (int i = 0; i < filesysObjectsCache.size(); i++)
				{
					WDFileSystemObject p = filesysObjectsCache.get(i);
					if (p.strLinkDestPathAndName != null)
					{
						if (p.strLinkDestPathAndName.equals("_#SYMLINK#_"))
						{
							// Set MLSD Lookup to false, set mlst to true...
							engine.config("UseMLSD=false");
							engine.config("UseMLST=true");
							engine.setRemoteFile(WDUtils.WDUTIL_LastPathComponent(p.strRemotePathAndName));
							bFtpIsInMLST = true;
							pFileSystemObject = p;	// PITrail stores the link target in this object

							engine.listDirectory();

							// Now set it back
							bFtpIsInMLST = false;
							pFileSystemObject = null;
							engine.config(String.format("UseMLSD=%s", bFtpFeatCanMLSD?"true":"false"));
							engine.config("UseMLST=false");
							engine.setRemoteFile(strInetRemotePathAndNameENC);
						}
					}
				}
			}
			else
			{
				engine.setRemotePath(strInetRemotePathAndNameENC);
				engine.setRemoteFile(strListArgs);
				engine.listDirectoryLong();	// do not use wildcards
				DirEntryList dirList = engine.getDirList();
				for (int i=0; i < dirList.size(); i++)
				{
					strLinkDest = null;
					boolean isLink = false;
					DirEntry item = dirList.item(i);
					String strEntry = item.getEntry();
					// A long-listing line that starts with "l" is a symlink.
					if (strEntry.startsWith("l"))
					{
						isLink = true;
					}
					if (isLink)
					{
						// Long name looks like this: lrw-rw-rw-   1 user     user         640200 Jun  4  2005 net -> test2/net
						strLongName = item.getFileName();
						// From the example above, "net -> test2/net" gives name "net" and target
						// "test2/net". A link line without " -> " makes index 1 throw, and the
						// whole listing returns WD_E_INET_DIRECTORY.
						String[] pstrLongNamePieces = strLongName.split(" -> ");
						strName = WDUtils.WDUTIL_Trim(pstrLongNamePieces[0], " ");
						strLinkDest = WDUtils.WDUTIL_Trim(pstrLongNamePieces[1], " ");
					}
					else
					{
						strName = item.getFileName();
					}

					// Skip if name is simply a dot or two dots
					if ( (strName.equals(".") == false) && (strName.equals("..") == false) )
					{
						// Names and objects are always appended together, so both caches stay in
						// step, index for index.
						filesysNamesCache.add(strName);

						// Create the cached object of this entry...
						WDFileSystemObject p = new WDFileSystemObject(null, WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName,strName),WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName,strName),WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW,strName));
						p.strLinkDestPathAndName = strLinkDest;
						// The listing gives only one time, so it fills all three date attributes.
						WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(item.getFileTime()));
						p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
						p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
						p.dictAttributes.put("NSFileAccessDate", pDate);
						p.fileSize = item.getFileSize();
						if (item.getIsDir())
							p.dictAttributes.put("NSFileType","NSFileTypeDictionary");
						else
							p.dictAttributes.put("NSFileType","NSFileTypeRegular");

						WDLogMsgDebug( "%s ADDING: %s", strInetLogPrefix, p.toString());
						filesysObjectsCache.add(p);
					}
				}

			}	// (bFtpFeatCanMLSD == TRUE)

			WDLogMsgDebug( "%s inetDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
			bFtpIsInMLSD = false;
			bFtpIsInMLST = false;
			pFileSystemObject = null;
			WDLogMsgError( "%s inetDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		return wdRetCode;
	}

	// -------- inetDownloadEx --------
	/////////////////////////////////////////////////////////////////////////////
	// Download the file to the local cache path...
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetDownloadEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			engine.setOverwrite( true );

			// Set the remote dir before the download, using the ENC version of the path
			try
			{
				// CWD to the parent directory; the remote file below is still the full ENC path.
				String strCWDCmd = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameENC);
				engine.setRemotePath(strCWDCmd);
			}
			catch (Exception exception)
			{
				// If we cant set the remote dir, the download may still work with the full path
				WDLogMsgDebug( "%s warning, CWD failed: %s", strInetLogPrefix, exception);
			}

			// Each transfer starts at byte 0, so a partial earlier transfer is never resumed.
			engine.setStartByte("0");
			engine.setTransferMode(2);

			// Download into the local cache path
			engine.setLocalFile(strInetLocalCachePathAndName);
			engine.setRemoteFile(strInetRemotePathAndNameENC);
			// Read before download(); it needs the remote file set on the line above.
			llTotalBytes = engine.getFileSize();
			engine.download();

			WDLogMsgDebug( "%s inetDownloadEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
			WDLogMsgError( "%s inetDownloadEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		return wdRetCode;

	}

	// -------- inetUploadEx --------
	/////////////////////////////////////////////////////////////////////////////
	// Upload the file from the local cache path to remote destination...
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetUploadEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			engine.setOverwrite(true);

			engine.setStartByte("0");
			engine.setTransferMode(2);

			engine.setLocalFile(strInetLocalCachePathAndName);
			engine.setRemoteFile(strInetRemotePathAndNameENC);

			WDLogMsgDebug( "%s localFile=%s", strInetLogPrefix, engine.getLocalFile());
			WDLogMsgDebug( "%s remoteFile=%s", strInetLogPrefix, engine.getRemoteFile());

			engine.upload();

			WDLogMsgDebug( "%s inetUploadEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
			WDLogMsgError( "%s inetUploadEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		return wdRetCode;
	}

	// -------- inetCreateDirectoryEx --------
	/////////////////////////////////////////////////////////////////////////////
	//
	//	Creates the remote directory
	//
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetCreateDirectoryEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			engine.makeDirectory(strInetRemotePathAndNameENC);
			WDLogMsgInfo("%s inetCreateDirectoryEx(%s) success", strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
			WDLogMsgError( "%s inetCreateDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		return wdRetCode;
	}

	// -------- inetRemoveDirectoryEx --------
	/////////////////////////////////////////////////////////////////////////////
	//
	// Removes the remote directory
	//
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetRemoveDirectoryEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			engine.removeDirectory(strInetRemotePathAndNameENC);
			WDLogMsgInfo("%s inetRemoveDirectoryEx(%s) success", strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
			WDLogMsgError( "%s inetRemoveDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		return wdRetCode;
	}

	// -------- inetDeleteFileEx --------
	/////////////////////////////////////////////////////////////////////////////
	//
	// An FTP File Delete
	//
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetDeleteFileEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			engine.deleteFile(strInetRemotePathAndNameENC);
			WDLogMsgInfo("%s inetDeleteFileEx(%s) success", strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
			WDLogMsgError( "%s inetDeleteFileEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		return wdRetCode;
	}

	// -------- inetRenameEx --------
	/////////////////////////////////////////////////////////////////////////////
	// Renames the remote object to the destination path (both ENC)
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetRenameEx()
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		String strFrom;
		String strTo;

		strFrom = strInetRemotePathAndNameENC;
		strTo = strInetDestRemotePathAndNameENC;

		try
		{
			WDLogMsgDebug( "%s renameFile(%s,%s)", strInetLogPrefix, strFrom, strTo);
			engine.setRemoteFile(strFrom);
			engine.renameFile(strTo);
			WDLogMsgDebug( "%s inetRenameEx(%s,%s) success.", strInetLogPrefix, strFrom, strTo);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
			WDLogMsgError( "%s inetRenameEx(%s,%s) failed: %s", strInetLogPrefix, strFrom, strTo, m_strSRLastSubErrorStr);
		}

		return wdRetCode;
	}

	// -------- inetGetPropertiesEx --------
	/////////////////////////////////////////////////////////////////////////////
	// Constructs and returns a WDFileSystemObject that reflects the attributes
	// of this file or directory. The use for this object and destruction
	// (after the caller adds it to the array of descs) is up to the caller
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew)
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try
		{
			// Only MLST or a plain listing is used here, never MLSD.
			engine.config("UseMLSD=false");
			if (bFtpFeatCanMLST)
			{
				// PITrail fills this object from the MLST reply; it is found only if a type fact
				// sets NSFileType.
				pFileSystemObject = new WDFileSystemObject(null,  strInetVolumePathAndName, strInetLocalCachePathAndName, strInetRemotePathAndNameRAW);

				// Strip the trailing slash unless this is the root
				String strFile = strInetRemotePathAndNameENC.length()==1? strInetRemotePathAndNameENC:WDUtils.WDUTIL_DelSlash(strInetRemotePathAndNameENC);
				String strCmd = String.format("MLST %s", strFile);
				WDLogMsgDebug( "%s strCmd=%s", strInetLogPrefix, strCmd);
				// Raised only around setCommand so that just this reply is parsed as MLST facts.
				bFtpIsInMLST = true;
				engine.setCommand(strCmd);
				bFtpIsInMLST = false;

				WDLogMsgDebug( "%s pFileSystemObject = %s", strInetLogPrefix, pFileSystemObject);
				// Did we get something?
				if (pFileSystemObject.dictAttributes.get("NSFileType") != null)
				{
					// we do...
					pNew[0] = pFileSystemObject;
				}
				// Its not there
				else
				{
					WDLogMsgWarning("%s: file %s was not found on the remote server", strInetLogPrefix, strInetRemotePathAndNameRAW);
				}
			}
			else
			{
				boolean bGettingPropertiesOfMe = false;

				String strPathOfTargetObjectRAW = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW);
				String strPathOfTargetObjectENC = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameENC);

				// Without MLST, list the parent directory and look for the target entry in it

				WDDate pMeCreationDate = new WDDate();
				WDDate pMeModifiedDate = new WDDate();
				// Starts at the epoch; the loop below raises it to the latest date.
				pMeModifiedDate.setTimeInMillis(0);

				engine.strBaseURI = siteParams.GetRootURI(bFeatCanUTF8);

				// CWD to the parent dir
				engine.setRemotePath(strPathOfTargetObjectENC);

				engine.setRemoteFile(siteParams.strSiteFtpLISTArgs);
				engine.listDirectoryLong();						// do not use wildcards

				// When removing the last component leaves the path unchanged, the target is the
				// listed directory itself, and its "." entry counts as a match.
				if (strPathOfTargetObjectRAW.compareTo(strInetRemotePathAndNameRAW) == 0)
				{
					bGettingPropertiesOfMe = true;
				}

				// Stops at the first match. The caller must pass pNew with at least one slot,
				// pNew[0] null; a non-null slot skips the search and is returned as is.
				for (int i = 0; pNew[0] == null && i<engine.getDirList().size(); i++)
				{
					WDDate pCDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime()));
					WDDate pMDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime()));

					// SKIP any dates that we cant make out
					if (pCDate != null)
					{
						// use the smallest creation date
						if (pMeCreationDate != null)
						{
							if (pCDate.before(pMeCreationDate))
							{
								pMeCreationDate = pCDate;
							}
						}
					}
					if (pMDate != null)
					{
						if (pMeModifiedDate != null)
						{
							if (pMDate.after(pMeModifiedDate))
							{
								pMeModifiedDate = pMDate;
							}
						}
					}

					// File or dir name
					String strName = engine.getDirList().get(i).getFileName();
					// A match is either the parent path joined with the entry name equal to the
					// target, or "." when the target is the listed directory.
					if ( (strInetRemotePathAndNameRAW.compareTo(WDUtils.WDUTIL_AddPathComponent(strPathOfTargetObjectRAW, strName)) == 0) ||
							(strName.equals(".") && (bGettingPropertiesOfMe == true)))
					{
						WDFileSystemObject p = new WDFileSystemObject(null,  strInetVolumePathAndName, strInetLocalCachePathAndName , strInetRemotePathAndNameRAW);
						p.dictAttributes.put("SRT_NSFileCreationDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime())));
						p.dictAttributes.put("SRT_NSFileModificationDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime())));
						p.dictAttributes.put("NSFileAccessDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime())));
						p.fileSize = engine.getDirList().get(i).getFileSize();
						if (engine.getDirList().get(i).getIsDir())
							p.dictAttributes.put("NSFileType","NSFileTypeDictionary");
						else
							p.dictAttributes.put("NSFileType","NSFileTypeRegular");

						WDLogMsgDebug( "%s ADDING: %s", strInetLogPrefix, p.toString());
						pNew[0] = p;
					}
				}

				// If the listing had no entry for this folder itself, build its properties ourselves
				if ((pNew[0] == null) && (bGettingPropertiesOfMe == true))
				{
					// Construct it ourselves...
					WDFileSystemObject p = new WDFileSystemObject(null,  strInetVolumePathAndName, strInetLocalCachePathAndName , strInetRemotePathAndNameRAW);
					p.dictAttributes.put("SRT_NSFileCreationDate",pMeCreationDate);	// use earliest date
					p.dictAttributes.put("SRT_NSFileModificationDate",pMeModifiedDate);
					p.dictAttributes.put("NSFileAccessDate",pMeModifiedDate);
					p.fileSize = 512;	// fake!
					p.dictAttributes.put("NSFileType","NSFileTypeDictionary");
					pNew[0] = p;
				}



			}//bFtpFeatCanMLST
			if ((pNew == null) || (pNew[0] == null))
			{
				// We didnt find what they were after...
				wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
				// The thrown message carries "550 ", which inetShouldRetryEx looks for in
				// m_strSRLastSubErrorStr to skip the retry.
				throw new Exception("550 File or folder not found");
			}
			WDLogMsgDebug( "%s  `inetGetPropertiesEx(%s) success.",strInetLogPrefix, strInetRemotePathAndNameENC);
		}
		catch (Exception e)
		{
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
			WDLogMsgError( "%s inetGetPropertiesEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}

		// Cleared on every exit so that later MLST or MLSD callbacks cannot write into this
		// object.
		pFileSystemObject = null;

		return wdRetCode;
	}



	// -------- inetShouldRetryEx --------
	/////////////////////////////////////////////////////////////////////////////
	// Decides whether the failed operation should be retried.
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean inetShouldRetryEx(WD_RETCODE wdRetCode)
	{
		boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);
		try
		{
			if (bShouldRetry == true)
			{
				// Don't retry after an error reply code above 400
				if (GetLastReplyCode() > 400)
				{
					// Server said no.
					bShouldRetry = false;
				}
				else if ((wdRetCode == WD_RETCODE.WD_E_INET_GETPROP) && (m_strSRLastSubErrorStr.indexOf("550 ") != -1))
				{
					// Dont retry if we couldnt find the file
					bShouldRetry = false;
				}
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return bShouldRetry;
	}

	@Override
	public String inetGetConfigEx(String str)
	{
		// Returns an empty string when the engine rejects the config query.
		String rc = "";
		try
		{
			rc = engine.config(str);
		} catch (TelteTixException e)
		{
			e.printStackTrace();
		}

		return rc;
	}


	@Override
	public void PITrail(FtpPITrailEvent event)
	{
		int direction = event.direction;
		String message = event.message;

		PITrail(direction, message);
	}

	// Traces the protocol and parses FEAT and MLST/MLSD replies
	/////////////////////////////////////////////////////////////////////////////
	public void PITrail(int direction, String message)
	{
		try
		{
			if (siteParams.bInetTraceProtocol)
			{
				// Commands that begin with PASS are traced with the argument hidden.
				if (message.length() > 5 && (message.substring(0,4).toUpperCase().equals("PASS")))
				{
					WDLogMsgSuccess("%s CMD: PASS <hidden>", strInetLogPrefix);
				}
				else
				{
					WDLogMsgSuccess("%s CMD: %s", strInetLogPrefix, message);
				}
			}


			if (bFtpIsInFEAT)
			{
				// Record which features the server lists
				String str = message;
				str = str.trim();
				str = str.toUpperCase();
				if (str != null)
				{
					// This truncates the string to the length if its less than the 4 (the chunk we look at)
					str = str.substring(0, Math.min(4, str.length()));
					if ((str != null))
					{
						if (str.equals("SIZE"))
						{
							bFtpFeatCanSIZE = true;
						}
						else if (str.equals("MLST"))
						{
							// Use MLST/MLSD only if the site settings enable them
							bFtpFeatCanMLST = siteParams.bSiteFtpMLSTEnabled;
							bFtpFeatCanMLSD = siteParams.bSiteFtpMLSDEnabled;
						}
						else if (str.equals("DQTA"))
						{
							bFtpFeatCanDQTA = true;
						}
						else if (str.equals("MDTM"))
						{
							bFtpFeatCanMDTM = true;
						}
						else if (str.equals("MFMT"))
						{
							bFtpFeatCanMFMT = true;
						}
						else if (str.equals("MFCT"))
						{
							bFtpFeatCanMFCT = true;
						}

						else if (str.equals("UTF8"))
						{
							bFeatCanUTF8 = siteParams.bFeatCanUTF8;// the site setting decides
							WDLogMsgInfo("%s UTF-8 Support set to %d", strInetLogPrefix, bFeatCanUTF8?1:0);
						}
					}
				}
			}	// FEAT
			else if (bFtpIsInMLST || bFtpIsInMLSD)
			{
				// Every MLSD line is a directory entry, so it counts as found without a name
				// match.
				boolean bFound = bFtpIsInMLSD;

				String s = direction==1 ? WDUtils.WDUTIL_Trim(message," "): WDUtils.WDUTIL_Trim(message, " ");
				WDLogMsgDebug( "%s In MLST/MLSD callback, received [%s]", strInetLogPrefix, s);

				// A line such as "type=file;size=120;modify=20050604123045; a.txt" splits into
				// facts plus " a.txt" as the last item, trimmed to "a.txt". A line without ';' is
				// ignored.
				String[] pstrListItems = s.split(";");
				if (pstrListItems.length >= 2)
				{
					// The last item is the file name
					String strFileName = new String(pstrListItems[pstrListItems.length - 1]);
					strFileName = WDUtils.WDUTIL_Trim(strFileName, " ");

					if (pFileSystemObject != null)
					{
						// An earlier type fact marked this object as a symlink; this reply names the link target
						if (pFileSystemObject.strLinkDestPathAndName != null)
						{
							if (pFileSystemObject.strLinkDestPathAndName.equals("_#SYMLINK#_"))
							{
								// For an object holding the marker, the reply's name is taken as
								// the link target and its facts are not parsed.
								pFileSystemObject.strLinkDestPathAndName = new String(strFileName);

								return;
							}
						}

						bFound |= pFileSystemObject.strDisplayName.equals(strFileName);

						// If our query is for root, YES we got the match
						if (pFileSystemObject.strRemotePathAndName.equals("/"))
						{
							bFound = true;
						}

						// An MLST reply is for our object, regardless of if the name matched.
						if (bFtpIsInMLST)
						{
							bFound = true;
						}
					}

					if (bFound)
					{
						// Parse the facts
						for (int i = 0; i < pstrListItems.length; i++)
						{
							// Only the part before a second '=' is kept as the value.
							String[] pstrNameVal = pstrListItems[i].split("=");
							if ( (pstrNameVal != null) && (pstrNameVal.length >= 2) )
							{
								if (bFtpIsInMLSD)
								{
									if ( (strFileName.equals(".")) || (strFileName.equals("..")) )
									{
										// Returns before any object is created, so "." and ".."
										// never reach the caches.
										return;	// skip "." and ".."
									}
								}
								String strName = pstrNameVal[0].toLowerCase().trim();
								String strValue = pstrNameVal[1].toLowerCase().trim();

								// Strip "250-" from any leading name. This is from MLST replies
								strName = strName.replaceAll("250-", "");

								// MLSD entry without an object yet: create and cache it
								if ( (pFileSystemObject == null) && (bFtpIsInMLSD) )
								{
									pFileSystemObject = new WDFileSystemObject(null,  WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, strFileName),WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, strFileName),WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW, strFileName));
									filesysNamesCache.add(strFileName);
									filesysObjectsCache.add(pFileSystemObject);
								}

								if ( (strName.compareToIgnoreCase("size") == 0) || (strName.compareToIgnoreCase("sizd") == 0) )
								{
									// A non-numeric size throws; the catch below drops the rest of
									// that line's facts.
									pFileSystemObject.fileSize = Long.valueOf(strValue);
								}
								else if( (strName.compareToIgnoreCase("modify") == 0) || (strName.compareToIgnoreCase("create") == 0) )
								{
									// Pad with zeros so the substrings below always exist
									strValue = strValue + "0000000000000000";

									String strYY = strValue.substring(0, 4);
									String strMM = strValue.substring(4, 6);
									String strDD = strValue.substring(6, 8);
									String strH = strValue.substring(8, 10);
									String strM = strValue.substring(10, 12);
									String strS = strValue.substring(12, 14);
									strValue = String.format("%s-%s-%s %s:%s:%s GMT", strYY, strMM, strDD, strH, strM, strS);

									if (strName.compareToIgnoreCase("create") == 0)
									{
										pFileSystemObject.dictAttributes.put("SRT_NSFileCreationDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strValue)));

										// If they DIDNT send us a MODIFY fact, use the creation time
										if (pFileSystemObject.dictAttributes.get("SRT_NSFileModificationDate")==null)
										{
											pFileSystemObject.dictAttributes.put("SRT_NSFileModificationDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strValue)));
										}
									}
									if (strName.compareToIgnoreCase("modify") == 0)
									{
										pFileSystemObject.dictAttributes.put("SRT_NSFileModificationDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strValue)));

										// If they DIDNT send us a CREATE fact, use the modification time
										if (pFileSystemObject.dictAttributes.get("SRT_NSFileCreationDate")==null)
										{
											pFileSystemObject.dictAttributes.put("SRT_NSFileCreationDate", WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strValue)));
										}
									}
									if (strName.compareToIgnoreCase("access") == 0)
									{
										pFileSystemObject.dictAttributes.put("NSFileAccessDate",WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strValue)));
									}

								}	// Modified/Create?
								else if(strName.equals("type") )
								{
									// "os.unix" types (e.g. os.unix-slink) are treated as symlinks
									if(strValue.contains("os.unix") == true)
									{
										pFileSystemObject.dictAttributes.put("NSFileType","NSFileTypeRegular");
										// inetDirectoryEx looks for this marker after an MLSD
										// listing and replaces it with the link target through an
										// MLST query.
										pFileSystemObject.strLinkDestPathAndName = "_#SYMLINK#_";
									}
									else if (strValue.compareToIgnoreCase("dir") == 0 || strValue.compareToIgnoreCase("cdir") == 0 )
									{
										pFileSystemObject.dictAttributes.put("NSFileType","NSFileTypeDictionary");
									}
									else
									{
										pFileSystemObject.dictAttributes.put("NSFileType","NSFileTypeRegular");
									}
								}
							}
						}

						// In MLSD each reply line is a new entry
						if (bFtpIsInMLSD)
						{
							// Cleared so that the next MLSD line creates its own object and does
							// not overwrite this one.
							pFileSystemObject = null;
						}
					}			// (bFound)
				}	// (pstrListItems.length >= 2)
			}	// ((bFtpIsInMLST) || (bFtpIsInMLSD))
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "Error in PITrail event");
			e.printStackTrace();
		}
	} // PITrail

	@Override
	public void connectionStatus(FtpConnectionStatusEvent event)
	{
		super.onConnectionStatus(event.connectionEvent, event.statusCode, event.description);
	}

	@Override
	public void dirList(FtpDirListEvent event)
	{
		try
		{
			if (siteParams.bInetTraceProtocol)
			{
				WDLogMsgSuccess("%s onDirList(dirEntry=%s)", strInetLogPrefix, event.dirEntry);
			}
			if (bFtpIsInMLSD)
			{
				// MLSD entries arrive here and are parsed like MLST reply lines.
				PITrail(0, event.dirEntry);
			}
		}
		catch (Exception e)
		{
			Log.e(strInetLogPrefix, "DirList Exception");
			e.printStackTrace();
		}
	}

	@Override
	public void endTransfer(FtpEndTransferEvent event)
	{
		super.onEndTransfer(event.direction);
	}

	@Override
	public void error(FtpErrorEvent errorEvent)
	{
		super.onError(errorEvent.errorCode, errorEvent.description);
	}

	@Override
	public void startTransfer(FtpStartTransferEvent event)
	{
		super.onStartTransfer(event.direction);
	}


	@Override
	public void transfer(FtpTransferEvent event)
	{
		super.onTransfer(event.direction, event.bytesTransferred, event.percentDone, null);
	}
}
