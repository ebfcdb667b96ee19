/*
 * Connects the base WDInet transfer layer to an FTPS client engine. Each overridden inet...Ex
 * method sets up the engine for one operation: logon, listing, download, upload, directory change,
 * delete, rename or properties. It turns any exception into a WD_RETCODE, and most of them keep
 * the exception text in m_strSRLastSubErrorStr. The class registers itself as the engine's event
 * listener, so protocol trace lines, directory entries, transfer progress, errors and SSL events
 * come back through the callbacks near the end. The flags bFtpIsInFEAT, bFtpIsInMLST and
 * bFtpIsInMLSD, together with pFileSystemObject, are set just before an engine command and cleared
 * after it, which tells PITrail whether an incoming line is a feature name or an MLST/MLSD fact
 * line and which object to fill. inetConnectEx has to run first, because the feature and UTF-8
 * state it records decides how later listings are made.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import elvovo.DirEntry;
import elvovo.DirEntryList;
import elvovo.FtpsConnectionStatusEvent;
import elvovo.FtpsDirListEvent;
import elvovo.FtpsEndTransferEvent;
import elvovo.FtpsErrorEvent;
import elvovo.FtpsEventListener;
import elvovo.FtpsPITrailEvent;
import elvovo.FtpsSSLServerAuthenticationEvent;
import elvovo.FtpsSSLStatusEvent;
import elvovo.FtpsStartTransferEvent;
import elvovo.FtpsTransferEvent;
import elvovo.ElvoVoException;

import java.util.TooManyListenersException;

public class WDInetFTPS extends WDInet implements FtpsEventListener
{
	/**
	 * Starts empty and is set to the engine's remote path after each successful logon;
	 * inetConnectEx builds strSiteRemoteDir on top of it.
	 */
	public String				strHomeDir = new String();
	/**
	 * Created once in the constructor and used by every method and callback of this class; it is
	 * never replaced afterwards.
	 */
	WDInetEngineFTPS				engine;
	
	public WDInetFTPS(WDSiteParams p)
	{
		super(p);
		
		// The engine gets this object both as its constructor argument and, below, as its event
		// listener; PITrail, dirList and the SSL callbacks all depend on that registration.
		engine = new WDInetEngineFTPS(this);
		
		try
		{
			engine.addFtpsEventListener(this);
		}
		catch(TooManyListenersException e)
		{
			e.printStackTrace();
		}
		
	}
	
    /*
     * Base Class Method Overrides
     */
	
	@Override public boolean		inetIsConnectedEx()
	{
		// The engine is always assigned in the constructor, so the null test only matters if a
		// subclass or caller clears it.
		return(engine!=null?engine.isConnected():false);
	}
	
     @Override public String		inetLastReplyEx()
     {
    	 return(engine!=null?engine.getLastReply():"");
     }

     /**
      * An empty path is replaced by "/" before base processing; every non-empty path, relative or
      * not, passes through unchanged. A null argument makes length() throw inside the try, the
      * exception is printed, and the null is still handed to the base class.
      */
     @Override public String		inetPreprocessVolumePathAndNameEx(String strVolumePathAndName)
     {
         /*
         *  If the path is blank, we have a very specific request - the root folder.
         */
         try
         {
             /*
                 *  Setting to "/" will skip the strHomeDir "root" above.
                 */
             if( strVolumePathAndName.length()==0 )
             {
                     strVolumePathAndName = new String("/");
             }
         }
         catch( Exception e )
         {
                 e.printStackTrace();
         }
         
         return super.inetPreprocessVolumePathAndNameEx( strVolumePathAndName);
     }

     /**
      * Returns WD_SUCCESS when the engine is already connected or when logon leaves it connected,
      * and WD_E_INET_CONNECT otherwise. When already connected, none of the SSL, logon, FEAT,
      * UTF-8 or passive-mode steps run again, so an open session keeps the options it was started
      * with.
      */
     @Override public WD_RETCODE	inetConnectEx()
     {
         boolean 		bAlreadyConnected;
         boolean			bAttemptUTF8;
         boolean			bUseUTF8;
         WD_RETCODE      rc            = WD_RETCODE.WD_SUCCESS;
         
         try
         {
             /*
                 *  Are we already connected?
                 */
             bAlreadyConnected = engine.isConnected();
             
             if( bAlreadyConnected )
             {
                     WDLogMsgInfo("%s Already connected to %s server!",strInetLogPrefix,siteParams.GetSiteProtocolName());
             }
             else
             {
                 /*
                  * Setup TelteTix SSL options for FTPS connections, then log on.
                  */
                 try
                 {
                     // Plain FTP sites skip this whole block; for FTPS every SSL option is written
                     // to the engine before logon() is called, so it applies to this connection.
                     if (siteParams.isServerFTPS()) {
                         long enabledProtocols = 0;
                         // Modes 1 and 3 give 0x30, the value the debug line below labels SSL3.
                         // Modes 2 and 4 give 0xFC0, which is 0xC00 + 0x300 + 0xC0, the TLS12,
                         // TLS11 and TLS10 values from the same line. Any other mode leaves 0, so
                         // SSLEnabledProtocols is not written and the engine keeps its own
                         // setting.
                         switch (siteParams.iSiteFtpSslMode) {
                             case 1:     // SSL
                             case 3:
                                 enabledProtocols = 0x0030;
                                 WDLogMsgInfo("%s Setting enabled security protocols to be SSL v3.0 only",strInetLogPrefix);
                                 break;
                             case 2:     // TLS
                             case 4:
                                 enabledProtocols = 0x0fc0;
                                 WDLogMsgInfo("%s Setting enabled security protocols to be TLS v1.2, v1.1 and v1.0 only",strInetLogPrefix);
                                 break;
                         }

                         if (enabledProtocols != 0) {
                             engine.config(String.format("SSLEnabledProtocols=%d",enabledProtocols));
                             WDLogMsgDebug ("%s Setting enabled security protocols to be %d/0x%x (TLS12=3072/0xC00,TLS11=768/0x300,TLS10=192/0xC0,SSL3=48/0x30)",strInetLogPrefix,enabledProtocols,enabledProtocols);
                         }

                         WDLogMsgDebug("%s Setting %s FTPS on port %s",strInetLogPrefix, siteParams.isServerFTPS990()?"IMPLICIT":"AUTH", siteParams.strSitePort);
                         // Start mode 1 is used when isServerFTPS990() is true, which the line
                         // above logs as IMPLICIT, and 2 otherwise, logged as AUTH. In the
                         // implicit case only UseProtWhenImplicit follows bSiteFtpProtP. In the
                         // AUTH case, mode 1 selects the old AUTH SSL form, and the clear data
                         // channel is on exactly when PROT P is off.
                         engine.setSSLStartMode(siteParams.isServerFTPS990() ? 1 : 2);
                         if (siteParams.isServerFTPS990()) {
                             WDLogMsgInfo("%s Setting PROT %s",strInetLogPrefix, siteParams.bSiteFtpProtP?"P":"C");
                             engine.config(String.format("UseProtWhenImplicit=%d", siteParams.bSiteFtpProtP ? 1:0));
                         } else {
                             WDLogMsgDebug("%s Setting AUTH %s",strInetLogPrefix, siteParams.iSiteFtpSslMode == 1 ? "SSL" : "TLS");
                             engine.config(String.format("UseOldAUTHSSL=%d", siteParams.iSiteFtpSslMode == 1 ? 1 : 0));
                             WDLogMsgDebug("%s Setting ClearDataChannel %d",strInetLogPrefix, siteParams.bSiteFtpProtP ? 0 : 1);
                             // This option has its own try so that a failing config call only logs
                             // a warning and the logon continues; the CCC option below is guarded
                             // the same way.
                             try {
                                 engine.config(String.format("UseClearDataChannel=%d", siteParams.bSiteFtpProtP ? 0 : 1));
                             } catch (Exception warn) {
                                 WDLogMsgWarning("UseClearDataChannel command failed, error: %s",warn.toString());
                             }
                         }

                         try {
                             engine.config(String.format("UseClearChannel=%d",siteParams.bSiteFtpCCC ? 1:0));
                         } catch (Exception warn) {
                             WDLogMsgWarning("CCC command failed, error: %s",warn.toString());
                         }

                         WDLogMsgInfo("%s Clear Command Channel (CCC) has been %s",strInetLogPrefix, siteParams.bSiteFtpCCC ? "Enabled" : "Disabled");
                     }

                     /*
                      * Typical FTP Login.
                      */

                     /*
                      * Set the timeout
                      */
                     engine.setTimeout(siteParams.iInetCmdTimeout);

                     // An empty username selects an anonymous login with fixed credentials.
                     // Otherwise the stored username and GetSitePassword() are used.
                     if (siteParams.strSiteUsername.length()==0)
                     {
                         engine.setUser("anonymous");
                         engine.setPassword("anonymous@ftpuser.example");
                     }
                     else
                     {
                         engine.setUser(siteParams.strSiteUsername);
                         engine.setPassword(siteParams.GetSitePassword());
                     }

                     engine.setRemoteHost(siteParams.strSiteHostNameOrIP);
                     // Integer.valueOf throws on a non-numeric port string; the inner catch below
                     // then logs it and returns WD_E_INET_CONNECT without attempting logon.
                     engine.setRemotePort(Integer.valueOf(siteParams.strSitePort));
                     // The remote path is cleared before logon and read back through
                     // getRemotePath() once logged on; that value becomes strHomeDir.
                     engine.setRemotePath("");

                     engine.logon();

                     /*
                      * Did the connection really work?
                      */
                     if (engine.isConnected())
                     {
                         /*
		                      * Determine where we are in the directory. We reset our remote
		                      * directory after every successful logon so we recalculate the
		                      * top level.
		                      */
                         siteParams.resetSiteRemoteDir();

                         // resetSiteRemoteDir() runs first so the join below starts from the
                         // stored setting. An empty configured directory becomes the home
                         // directory itself; any other value is joined onto strHomeDir with
                         // WDUTIL_AddPathComponent.
                         strHomeDir = String.format("%s",engine.getRemotePath());

                         if (siteParams.strSiteRemoteDir.length()==0) {
                             siteParams.strSiteRemoteDir = strHomeDir;
                         } else {
                             siteParams.strSiteRemoteDir = WDUtils.WDUTIL_AddPathComponent(strHomeDir, siteParams.strSiteRemoteDir);
                         }

                         WDLogMsgInfo("%s Home Directory as returned by the remote server is [%s] and from that, we built [%s]",strInetLogPrefix,strHomeDir,siteParams.strSiteRemoteDir);

                         /*
		                      * Do we need to check the server's FTP feature list?
		                      */
                         if( !bFtpDidDoFEAT )
                         {
                             // While FEAT runs, bFtpIsInFEAT makes PITrail treat each trace line
                             // as a feature name. The flag is cleared afterwards even when FEAT
                             // throws, because the catch only logs. bFtpDidDoFEAT keeps FEAT to
                             // once per connection, and inetDisconnectEx resets it.
                             bFtpIsInFEAT	= true;

                             try
                             {
                                 engine.setCommand("FEAT");
                             }
                             catch( Exception e )
                             {
                                 WDLogMsgWarning("Feat not implemented.");
                             }

                             /*
                              * Set this to false after we attempt to get the feature list...
                              */
                             bFtpIsInFEAT	= false;
                             bFtpDidDoFEAT	= true;
                         }

                         // The site switches override the server: a disabled MLST or MLSD setting
                         // forces the matching flag false even if FEAT advertised it.
                         if(siteParams.bSiteFtpMLSTEnabled==false)
                         {
                             bFtpFeatCanMLST = false;
                         }

                         if(siteParams.bSiteFtpMLSDEnabled==false)
                         {
                             bFtpFeatCanMLSD	= false;
                         }

                         if(bFtpFeatCanMLST==false)
                         {
                             WDLogMsgWarning("%s MLST not being used, performance will be slower!",strInetLogPrefix);
                         }
                         else
                         {
                             WDLogMsgInfo("%s MLST Enabled for enhanced file listing information",strInetLogPrefix);
                         }
                         if(bFtpFeatCanMLSD==false)
                         {
                             WDLogMsgWarning("%s MLSD not being used, performance will be slower!",strInetLogPrefix);
                         }
                         else
                         {
                             WDLogMsgInfo("%s MSLD Enabled for enhanced directory listing information",strInetLogPrefix);
                         }
                     }
                 }
                 catch (Exception e)
                 {
                     // Any failure in SSL setup, logon or FEAT handling lands here. The engine is
                     // marked disconnected, so the UTF-8 step is skipped and the check further
                     // down clears the credentials. This path does not fill
                     // m_strSRLastSubErrorStr.
                     WDLogMsgError("%s Connection Error: %s",strInetLogPrefix,e.toString());
                     rc = WD_RETCODE.WD_E_INET_CONNECT;
                     engine.setConnected(false);
                 }

                 /*
              	  * We are done...
              	  */
                 bIsConnecting = false;
             }

             /*
                 *  Set everything up for UTF8.
                 */
             bAttemptUTF8		= false;

             // UTF-8, character set, passive mode and percent calculation are set only right after
             // a fresh logon, never on an already-open connection.
             if( engine.isConnected() )
             {
                 if( bAlreadyConnected==false )
                 {
                     bAttemptUTF8	= false;

                     /*
	                			 * If the user has specified to use UTF8 via User Checkbox,
	                			 * OR the server indicated it supported the feature (during FEAT),
	                			 * then turn on UTF8 support now....
	                			 */
                     if( bFeatCanUTF8 == true || siteParams.bFeatCanUTF8 == true )
                     {
                         bAttemptUTF8	= true;
                     }

                     /*
                      * The CharSet follows the FEAT result unless OPTS UTF8 ON succeeds.
                      */
                     bUseUTF8	= bFeatCanUTF8;
                     // Example: the server lists UTF8 in FEAT but the user setting is off. PITrail
                     // then copied the off setting into bFeatCanUTF8, both tests fail, OPTS UTF8
                     // OFF is sent and CharSet becomes ISO-8859-1. With the user setting on, a
                     // successful OPTS UTF8 ON makes bUseUTF8 true. If the OPTS command throws,
                     // bUseUTF8 keeps the FEAT result.
                     WDLogMsgInfo("%s Setting UTF to %d",strInetLogPrefix,(bAttemptUTF8 == true)?1:0);
                     try
                     {
                         if( bAttemptUTF8 )
                         {
                             engine.setCommand("OPTS UTF8 ON");
                             bUseUTF8	= true;
                         }
                         else
                         {
                             engine.setCommand("OPTS UTF8 OFF");
                         }
                     }
                     catch( Exception e )
                     {
                         WDLogMsgWarning("OPTS command failed, warning: %s",e.toString());
                     }
                     finally
                     {
                         /*
                          * Set the CharSet according to the UTF8 state.
                          */
                         if( bUseUTF8 )
                         {
                             // This sits in finally so the character set is written whether the
                             // OPTS command succeeded or threw; a failure of this config call goes
                             // to the outer catch.
                             engine.config("CharSet=UTF-8");
                         }
                         else
                         {
                             engine.config("CharSet=ISO-8859-1");
                         }
                     }

                     WDLogMsgInfo("%s Setting PASV mode to %s",strInetLogPrefix,(siteParams.bSiteFtpPasv)?"Enabled":"Disabled");
                     /* Set the passive mode state */
                     engine.setPassive(siteParams.bSiteFtpPasv);

                     engine.config("CalculatePercentDone=0");
                 }
             }

             /*
             	 * If we were unable to connect, send back the error code...
             	 */
             if( engine.isConnected() == false )
             {
                     // This covers both failure routes: an exception in the inner block, and a
                     // logon that returned without leaving the engine connected. In both cases the
                     // credentials are cleared, so the next attempt takes them again from
                     // siteParams.
                     rc = WD_RETCODE.WD_E_INET_CONNECT;
                     engine.setUser("");
                     engine.setPassword("");
             }
         }
         catch (Exception e)
         {
             // Reached only for failures outside the inner try, for example in the isConnected()
             // checks or the UTF-8 and passive setup. Unlike the inner catch, it stores the
             // exception text for inetShouldRetryEx and callers.
             WDLogMsgError("%s Connection Error: %s",strInetLogPrefix,e);
             rc = WD_RETCODE.WD_E_INET_CONNECT;
             m_strSRLastSubErrorStr = e.toString();
             try
             {
                     engine.setConnected(false);
                     engine.setUser("");
                     engine.setPassword("");
                    
             }
             catch(ElvoVoException e1)
             {            	
            	 e1.printStackTrace();
             }
         }

         /*
         *  Return whether we connected (and if we didn't, why!)...
         */
         return( rc );
     }

     /**
      * A failing logoff() is only logged; the credentials, the connected state and the FEAT and
      * UTF-8 flags are still reset, so the next inetConnectEx queries FEAT again.
      * WD_E_INET_DISCONNECT results only if one of those later resets throws.
      */
     @Override public WD_RETCODE	inetDisconnectEx()
     {
         WD_RETCODE rc       = WD_RETCODE.WD_SUCCESS;
         try
         {
             try
             {
                 engine.logoff();
             }
             catch (Exception e)
             {
                 WDLogMsgError("%s logoff() failed: %s", strInetLogPrefix, e.toString());
             }

             engine.setUser("");
             engine.setPassword("");
             engine.setConnected(false);

             /*
             	  * Reset the flags used for FEAT getting the FTP feature list,
             	  * UTF-8 support, etc...
             	  */
             bFtpDidDoFEAT   = false;
             bFeatCanUTF8    = false;

             WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);
         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_DISCONNECT;
             WDLogMsgError("%s inetDisconnectEx() failed: %s", strInetLogPrefix, e.toString());
         }

         return( rc );
     }

     /**
      * Appends one WDFileSystemObject per entry to filesysObjectsCache and its name to
      * filesysNamesCache; nothing here clears them first. With MLSD the objects are built inside
      * PITrail from dirList events; without it the LIST result is parsed here from getDirList().
      */
     @Override public WD_RETCODE	inetDirectoryEx()
     {
         WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
         try
         {
             String strListArgs = new String(siteParams.strSiteFtpLISTArgs);

             /*
        		  * Set the root of the ftp client's listener.
        		  */
             WDLogMsgDebug("%s setting engine.setStrBaseURI(%s)",strInetLogPrefix, siteParams.GetRootURI(bFeatCanUTF8));
             // The root URI depends on the UTF-8 state found at connect time, so a listing made
             // before inetConnectEx would use the default bFeatCanUTF8.
             engine.strBaseURI = siteParams.GetRootURI(bFeatCanUTF8);

             if(bFtpFeatCanMLSD==true)
             {
                 String	strCmd;
                 int			i;

                 // strCmd is only logged. The engine builds the actual request from the UseMLSD
                 // option and the remote file set below.
                 strCmd   = String.format("MLSD %s",strInetRemotePathAndNameENC);
                 WDLogMsgDebug( "%s strCmd=%s",strInetLogPrefix,strCmd);
                 // bFtpIsInMLSD stays true for the whole listDirectoryLong() call. While it is
                 // true, dirList forwards every entry to PITrail, which creates and caches one
                 // object per line and skips "." and "..".
                 bFtpIsInMLSD = true;
                 engine.config(String.format("UseMLSD=%s",(bFtpFeatCanMLSD==true)?"true":"false"));
                 engine.config("UseMLST=false");
                 engine.setRemoteFile(strInetRemotePathAndNameENC);
                 engine.listDirectoryLong();
                 bFtpIsInMLSD = false;

                 //
                 // Scan filesysObjectsCache for entries marked "_#SYMLINK#_" and list
                 // each of them with MLST to get the destination of the link.
                 //

                 for(i=0; i<filesysObjectsCache.size(); i++)
                 {
                     // Second pass: PITrail marks entries of type os.unix with "_#SYMLINK#_". Each
                     // one is listed again with MLST on its last path component, with
                     // pFileSystemObject pointing at it, so PITrail replaces the marker with the
                     // file field of the first fact line. The MLSD options and remote file are
                     // then restored for the next entry.
                     WDFileSystemObject p = filesysObjectsCache.get(i);

                     if (p.strLinkDestPathAndName != null && p.strLinkDestPathAndName.equals("_#SYMLINK#_" ))
                     {
                         engine.config("UseMLSD=false");
                         engine.config("UseMLST=true");
                         engine.setRemoteFile(WDUtils.WDUTIL_LastPathComponent(p.strRemotePathAndName));
                         bFtpIsInMLST = true;

                         pFileSystemObject = p;

                         engine.listDirectory();

                         bFtpIsInMLST = false;
                         pFileSystemObject = null;

                         engine.config(String.format("UseMLSD=%s",(bFtpFeatCanMLSD==true)?"true":"false"));
                         engine.config("UseMLST=false");
                         engine.setRemoteFile(strInetRemotePathAndNameENC);
                     }
                 }
             }
             else
             {
                 // The LIST path uses the directory as the remote path and puts the configured
                 // LIST arguments in the remote-file slot; entries are read only after
                 // listDirectoryLong() returns.
                 engine.setRemotePath(strInetRemotePathAndNameENC);
                 engine.setRemoteFile(strListArgs);
                 engine.listDirectoryLong();
                 DirEntryList dirList = engine.getDirList();
                 
                 for(int i = 0; i < dirList.size(); i++)
                 {
                     DirEntry item = dirList.item(i);
                     String strLinkDest = null;
                     boolean isLink = false;
                     String strName = null;
                     String strEntry = item.getEntry();
                     
                     // A raw line starting with "l" is treated as a link, and its name field is
                     // split on " -> ". For example, "docs -> /var/docs" gives the name "docs" and
                     // the target "/var/docs", each with spaces trimmed.
                     if(strEntry.startsWith("l"))
                     {
                             isLink = true;
                     }

                     if(isLink)
                     {
                         String strLongName = item.getFileName();
                         String[] comps = strLongName.split(" -> ");
                         strName = WDUtils.WDUTIL_Trim(comps[0], " ");
                         strLinkDest = WDUtils.WDUTIL_Trim(comps[1], " ");
                     }
                     else
                     {
                         strName = item.getFileName();
                     }

                     // "." and ".." are dropped. Every other name is added to both caches without
                     // a duplicate check, and its volume, cache and remote paths are made by
                     // joining the name onto the current paths.
                     if( strName.equals(".")==false && strName.equals("..")==false )
                     {
                         filesysNamesCache.add(strName);

                         WDFileSystemObject p = new WDFileSystemObject(
                                 null,
                                 WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName,strName),
                                 WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName,strName),
                                 WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW,strName));
                         p.strLinkDestPathAndName = strLinkDest;

                         // Creation
                         WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(item.getFileTime()));

                         // LIST gives only one time per entry, so the same parsed WDDate instance
                         // is stored as the creation, modification and access date.
                         p.dictAttributes.put("SRT_NSFileCreationDate",pDate);

                         // Modification
                         p.dictAttributes.put("SRT_NSFileModificationDate",pDate);

                         // Access
                         p.dictAttributes.put("NSFileAccessDate",pDate);

                         p.fileSize = item.getFileSize();

                         // The directory flag from the parsed listing decides the type; links and
                         // everything else not reported as a directory are stored as regular
                         // files.
                         if(item.getIsDir())
                         {
                                 p.dictAttributes.put("NSFileType","NSFileTypeDictionary");
                         }
                         else
                         {
                                 p.dictAttributes.put("NSFileType","NSFileTypeRegular");
                         }
                         WDLogMsgDebug("%s ADDING: %s", strInetLogPrefix, p.toString());
                         filesysObjectsCache.add(p);
                     }
                 }
             }

             WDLogMsgDebug("%s inetDirectoryEx(%s) success.",strInetLogPrefix,strInetRemotePathAndNameENC);

         }
         catch (Exception e)
         {
             // The listing flags and pFileSystemObject are reset here so that trace lines arriving
             // after a failed listing are not parsed as listing data. Entries already appended
             // before the failure stay in the caches.
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_DIRECTORY;
             bFtpIsInMLSD = false;
             bFtpIsInMLST = false;
             pFileSystemObject = null;
             WDLogMsgError("%s inetDirectoryEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     @Override public WD_RETCODE	inetDownloadEx()
     {
         WD_RETCODE rc       = WD_RETCODE.WD_SUCCESS;
         // bCWD records whether changing to the parent directory worked, which decides below
         // whether the remote file is given as a bare name or as the full path.
         boolean         bCWD    = false;

         try
         {
        	 // With overwrite on, an existing local cache file at strInetLocalCachePathAndName is
        	 // written over; the transfer starts at byte 0, so no resume takes place.
        	 engine.setOverwrite(true);
        	 
             /*
                 *  Use the CWD mechanism to handle pathnames
                 */
             try
             {
                     engine.setRemotePath(WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameENC));
                     bCWD = true;
             }
             catch( Exception e )
             {
                     // A failed directory change is not an error; the download still goes ahead,
                     // using the full encoded path as the remote file.
                     WDLogMsgDebug("%s warning, CWD failed: %s",strInetLogPrefix, e);
             }

             /*
                 *  Set other options
                 */
             engine.setStartByte("0");
             engine.setTransferMode(2);
             engine.setLocalFile(strInetLocalCachePathAndName);

             /*
                 *  Yea.  The class doesn't like the path if you do a CWD ahead of time.  You need
                 *  to just send just up to the "FILE"!  Kinda weird...
                 */
             if( bCWD )
             {
                     engine.setRemoteFile(WDUtils.WDUTIL_LastPathComponent(strInetRemotePathAndNameENC));
             }
             else
             {
                     engine.setRemoteFile(strInetRemotePathAndNameENC);
             }

             /*
                 *  Start the download and return values if we didn't work so we
                 *  know why.
                 */
             engine.download();

             WDLogMsgDebug("%s inetDownloadEx(%s) success.",strInetLogPrefix,strInetRemotePathAndNameENC);

         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_DOWNLOAD;
             WDLogMsgError("%s inetDownloadEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     /**
      * Unlike download, no directory change is made: the full encoded remote path is the remote
      * file, overwrite is on, and the upload starts at byte 0.
      */
     @Override public WD_RETCODE	inetUploadEx()
     {
         WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;

         try
         {
             engine.setOverwrite(true);

             // Start from 0
             engine.setStartByte("0");
             engine.setTransferMode(2);
             engine.setLocalFile(strInetLocalCachePathAndName);
             engine.setRemoteFile(strInetRemotePathAndNameENC);

             WDLogMsgDebug("%s localFile=%s",strInetLogPrefix,engine.getLocalFile());
             WDLogMsgDebug("%s remoteFile=%s",strInetLogPrefix,engine.getRemoteFile());

             engine.upload();

             WDLogMsgDebug("%s inetUploadEx(%s) success.",strInetLogPrefix,strInetRemotePathAndNameENC);
         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_DOWNLOAD;
             WDLogMsgError("%s inetUploadEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     @Override public WD_RETCODE	inetCreateDirectoryEx()
     {
         WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
         try
         {
         	// Directory creation, removal and file deletion each pass the encoded remote path
         	// straight to the engine and map any exception to their own return code.
         	engine.makeDirectory(strInetRemotePathAndNameENC);
         	WDLogMsgInfo("%s inetCreateDirectoryEx(%s) success",strInetLogPrefix,strInetRemotePathAndNameENC);
         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_CREATEDIR;
             WDLogMsgError("%s inetCreateDirectoryEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     @Override public WD_RETCODE	inetRemoveDirectoryEx()
     {
         WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
         try
         {
         	engine.removeDirectory(strInetRemotePathAndNameENC);
         	WDLogMsgInfo("%s inetRemoveDirectoryEx(%s) success",strInetLogPrefix,strInetRemotePathAndNameENC);
         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_RMDIR;
             WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     @Override public WD_RETCODE	inetDeleteFileEx()
     {
         WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
         try
         {
         	engine.deleteFile(strInetRemotePathAndNameENC);
         	WDLogMsgInfo("%s inetDeleteFileEx(%s) success",strInetLogPrefix,strInetRemotePathAndNameENC);
         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_RMDIR;
             WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     @Override public WD_RETCODE	inetRenameEx()
     {
         WD_RETCODE 			rc = WD_RETCODE.WD_SUCCESS;
         String    strFrom;
         String    strTo;

         // Both names are encoded paths prepared by the base class. The source goes through
         // setRemoteFile and the destination is the argument to renameFile, so the source has to
         // be set first.
         strFrom     = strInetRemotePathAndNameENC;
         strTo       = strInetDestRemotePathAndNameENC;
         try
         {
             WDLogMsgDebug("%s renameFile(%s,%s)",strInetLogPrefix,strFrom,strTo);

             engine.setRemoteFile(strFrom);
             engine.renameFile(strTo);

             WDLogMsgDebug("%s inetRenameEx(%s,%s) success.",strInetLogPrefix,strFrom,strTo);

         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_RENAME;
             WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s",strInetLogPrefix,strFrom,strTo,m_strSRLastSubErrorStr);
         }

         return( rc );
     }

     /**
      * Returns the result through pNew[0]. The LIST branch scans only while pNew[0] is null, so
      * the caller's slot should be empty on entry. If nothing is found, a 550 error is raised, and
      * inetShouldRetryEx uses it to stop retries.
      */
     @Override public WD_RETCODE	inetGetPropertiesEx(WDFileSystemObject pNew[])
     {
         WD_RETCODE 	rc = WD_RETCODE.WD_SUCCESS;

         try
         {
        	 // MLSD is switched off before either branch, so the MLST command and the LIST
        	 // fallback do not go through the MLSD path.
        	 engine.config("UseMLSD=false");
        	 
             if( bFtpFeatCanMLST )
             {
                 pFileSystemObject = new WDFileSystemObject(
                         null,
                         strInetVolumePathAndName,
                         strInetLocalCachePathAndName,
                         strInetRemotePathAndNameRAW);

                 // A one-character path, that is "/", is sent unchanged; every other path goes
                 // through WDUTIL_DelSlash first. While the command runs, bFtpIsInMLST is set, so
                 // PITrail writes each fact line's attributes into pFileSystemObject without
                 // needing a name match.
                 String	strCmd   = String.format("MLST %s",(strInetRemotePathAndNameENC.length()==1)?strInetRemotePathAndNameENC:WDUtils.WDUTIL_DelSlash(strInetRemotePathAndNameENC));
                 WDLogMsgDebug( "%s strCmd=%s", strInetLogPrefix, strCmd);

                 bFtpIsInMLST = true;
                 engine.setCommand(strCmd);
                 bFtpIsInMLST = false;

                 WDLogMsgDebug("%s pFileSystemObject = %s",strInetLogPrefix, pFileSystemObject);

                 /*
	                		 * Did we find it?  Note:  It is legal to ask for a
	                		 * zero-attribute file but for the sake of this routine,
	                		 * we will require at least one attribute or we'll consider
	                		 * the file to be non-existant...
	                		 */
                 if (pFileSystemObject.dictAttributes.get("NSFileType") != null)
                 {
                     // Only a "type" fact sets NSFileType, so an MLST reply without one, or a
                     // failed reply, leaves pNew[0] null and leads to the 550 error below.
                     pNew[0]	= pFileSystemObject;
                 }
                 else
                 {
                     WDLogMsgWarning("%s: file %s was not found on the remote server",strInetLogPrefix,strInetRemotePathAndNameRAW);
                 }
             }
             else
             {
            	 boolean 			bGettingPropertiesOfMe = false;

                 /*
                    * Make a copy of the path here so we can modify it later without negatively 
                    * affecting the engine itself.
                    */
                 String strPathOfTargetObjectRAW	= WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW);
                 // Without MLST the parent directory is listed and the target is looked up in it.
                 // bGettingPropertiesOfMe becomes true when removing the last component leaves the
                 // path unchanged, as for the root; the target then matches the "." entry.
                 String strPathOfTargetObjectENC	= WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameENC);
                 WDDate			pMeCreationDate     = new WDDate();
                 WDDate			pMeModifiedDate     = new WDDate();
                 
                 // The creation date starts from whatever new WDDate() holds and only moves
                 // earlier. The modification date starts at epoch 0 and only moves later. Over the
                 // scan they become the earliest and latest entry times.
                 pMeModifiedDate.setTimeInMillis(0L);

                 engine.strBaseURI = siteParams.GetRootURI(bFeatCanUTF8);
                 engine.setRemotePath(strPathOfTargetObjectENC);
                 engine.setRemoteFile(siteParams.strSiteFtpLISTArgs);

                 engine.listDirectoryLong();

                 /*
                     * Are we getting the properties of me?  This, along with a certain
                     * flag, controls whether we can actually CREATE a file system
                     * object to represent ourselves...
                     */
                 if( strPathOfTargetObjectRAW.compareTo(strInetRemotePathAndNameRAW)==0 )
                 {
                     bGettingPropertiesOfMe = true;
                 }

                 /*
                     * We have the directory.  Let's parse through the results of the
                     * listing looking for the file object's properties!
                     */
                 for( int i=0;pNew[0] == null && i<engine.getDirList().size();i++ )
                 {                    
                	 WDDate			pCDate;
                     WDDate			pMDate;               
                     
                	 /*gathering dates & time to turn to ourselves if needed*/
                     
                     pCDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime()));
                     
					// Both dates come from the same time field. Example: entries stamped t1 and
					// then t2, with t1 earlier, leave t1 as the creation date and t2 as the
					// modification date, provided both are earlier than the starting creation
					// value.
					pMDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime()));

					 if( pCDate != null && pMeCreationDate != null )
                     {
                         if( pCDate.before(pMeCreationDate) )
                         {
                             pMeCreationDate = pCDate;
                         }
                     }
                                 
					if( pMDate != null &&pMeModifiedDate != null)
					{
						if(pMDate.after(pMeModifiedDate))
						{
							pMeModifiedDate = pMDate;
						}
					}

                     String strName = engine.getDirList().get(i).getFileName();

                     	// An entry matches when its name joined onto the parent equals the
                     	// target's raw path, or when it is "." and the target is its own parent.
                     	// Once pNew[0] is set, the loop condition stops the scan.
                     	if( strInetRemotePathAndNameRAW.compareTo(WDUtils.WDUTIL_AddPathComponent(strPathOfTargetObjectRAW,strName))==0 || (strName.equals( "." ) && bGettingPropertiesOfMe ) )
                     	{
                     		WDFileSystemObject p = new WDFileSystemObject(
                                 null,
                                 strInetVolumePathAndName,
                                 strInetLocalCachePathAndName,
                                 strInetRemotePathAndNameRAW);

                     		// Creation
         					p.dictAttributes.put("SRT_NSFileCreationDate",WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime())));
         					
         					// Modification
         					p.dictAttributes.put("SRT_NSFileModificationDate",WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime())));
         					
         					// Access
         					p.dictAttributes.put("NSFileAccessDate",WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(engine.getDirList().get(i).getFileTime())));
         					
         					p.fileSize = engine.getDirList().get(i).getFileSize();
         					
         					if(engine.getDirList().get(i).getIsDir())
         					{
         						p.dictAttributes.put("NSFileType","NSFileTypeDictionary");
         					}
         					else
         					{
         						p.dictAttributes.put("NSFileType","NSFileTypeRegular");
         					}
         					WDLogMsgDebug("%s ADDING: %s",strInetLogPrefix,p.toString());
         					pNew[0]	=  p;
                     	}
                 }

                 /*
                     * We could have tried to get the properties of an object that
                     * is our parent object.  We can handle this and return a file
                  	 * system object built from the dates gathered from our listing.
                     */
                 if( pNew[0] == null && bGettingPropertiesOfMe )
                 {
                     // When the target is its own parent and no "." entry appeared, a directory
                     // object is built from the gathered date range with a fixed size of 512. Its
                     // access date equals its modification date.
                     WDFileSystemObject p = new WDFileSystemObject(
                             null,
                             strInetVolumePathAndName,
                             strInetLocalCachePathAndName,
                             strInetRemotePathAndNameRAW);

                     // Creation
                     p.dictAttributes.put("SRT_NSFileCreationDate",pMeCreationDate);

                     // Modification
                     p.dictAttributes.put("SRT_NSFileModificationDate",pMeModifiedDate);

                     // Access
                     p.dictAttributes.put("NSFileAccessDate",pMeModifiedDate);

                     p.fileSize = 512;

                     p.dictAttributes.put("NSFileType","NSFileTypeDictionary");
                     pNew[0]	=  p;
                 }
             }

             // The thrown exception is caught just below, which stores "550 File or folder not
             // found" in m_strSRLastSubErrorStr; that text is what inetShouldRetryEx looks for.
             if( pNew == null || pNew[0] == null )
             {
                     rc = WD_RETCODE.WD_E_INET_GETPROP;
                     throw new Exception("550 File or folder not found");
             }

             WDLogMsgDebug("%s  `inetGetPropertiesEx(%s) success.", strInetLogPrefix,strInetRemotePathAndNameENC);
         }
         catch (Exception e)
         {
             m_strSRLastSubErrorStr = e.toString();
             rc = WD_RETCODE.WD_E_INET_GETPROP;
             WDLogMsgError("%s inetGetPropertiesEx(%s) failed: %s",strInetLogPrefix,strInetRemotePathAndNameENC,m_strSRLastSubErrorStr);
         }

         /*
             *  Clear the object used by the PITrail callback.
             */
         pFileSystemObject	= null;

         return( rc );
     }

     /**
      * This can only turn a retry from the base class into no retry. Any last reply code above
      * 400, such as 550, stops it; 400 itself does not. For WD_E_INET_GETPROP, stored error text
      * containing "550 " also stops it. If reading the reply code throws, the base decision
      * stands.
      */
     @Override public boolean	inetShouldRetryEx(WD_RETCODE rc)
     {
         boolean  bRc = super.inetShouldRetryEx(rc);

         if( bRc == true )
         {
             /*
                 * If we have an FTP server error response, or the file does not
                 * exist, there is no need to retry the operation.
                 */
             try 
             {
                 if (GetLastReplyCode() > 400)
                 {
                     bRc = false;
                 }
                 else if (rc == WD_RETCODE.WD_E_INET_GETPROP)
                 {
                     if( m_strSRLastSubErrorStr.indexOf( "550 " ) != -1 )
                     {
                         bRc = false;
                     }
                 }
                 
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }

         return( bRc );
     }

    @Override public String		inetGetConfigEx(String strConfig) 
    {
        String rc = "";
        
        try  {
            // Passes the string straight to the engine's config call. An ElvoVoException is
            // printed and an empty string is returned instead.
            rc =engine.config(strConfig);
        } catch (ElvoVoException e) {
            e.printStackTrace();
        }
        
        return rc;
    }
    
    /*
     * PITrail(FtpsPITrailEvent) event callback.
     */
    
    @Override
    public void PITrail(FtpsPITrailEvent event)
	{
		// The engine's trace event is unpacked and handed to the two-argument overload, which
		// dirList also calls with direction 0 for MLSD entries.
		int direction	= event.direction;
		String 	message		= event.message;
		
		PITrail(direction,message);
	}
   
    /**
     * All parsing is chosen by the flags the engine callers set. FEAT mode reads feature names;
     * MLST or MLSD mode reads fact lines. Outside those modes the line is only logged, and only
     * when protocol tracing is on.
     */
    public void PITrail(int direction, String _message)
    {	
    	try
    	{
    		if( siteParams.bInetTraceProtocol )
    		{
    			// A traced line whose first four characters are "PASS" in any case is logged with
    			// the argument hidden. For example, "pass abc" is logged as "PASS <hidden>".
    			if( (_message.length() >5) && ((_message.substring( 0,4 ).toUpperCase()).compareTo("PASS")==0) )
    			{
    				WDLogMsgSuccess ("%s CMD: PASS <hidden>",strInetLogPrefix);
    			}
    			else
    			{
    			    WDLogMsgSuccess ("%s CMD: %s",strInetLogPrefix,_message);
    			}
    		}

    		/*
    		 * If we are getting FEAT list, check each feature line.
    		 */
    		if( bFtpIsInFEAT )
    		{
    			// Each FEAT line is trimmed, uppercased and cut to its first four characters. For
    			// example, " mlst type*;size*;" becomes "MLST". An MLST line sets both
    			// bFtpFeatCanMLST and bFtpFeatCanMLSD from the site switches; a line starting
    			// "MLSD" matches none of these cases.
    			String     strFeature  = _message.trim().toUpperCase();

    			if( strFeature != null )
    			{
    				strFeature = strFeature.substring( 0,Math.min(4,strFeature.length()));
    				if( strFeature != null )
    				{
    					if( strFeature.equals("SIZE") )
    					{
    						bFtpFeatCanSIZE	= true;
    					}
    					else if( strFeature.equals("MLST") )
    					{
    						bFtpFeatCanMLST	= siteParams.bSiteFtpMLSTEnabled;
    						bFtpFeatCanMLSD	= siteParams.bSiteFtpMLSDEnabled;
    					}
    					else if( strFeature.equals("DQTA") )
    					{
    						bFtpFeatCanDQTA	= true;
    					}
    					else if( strFeature.equals("MDTM") )
    					{
    						bFtpFeatCanMDTM	= true;
    					}
    					else if( strFeature.equals("MFMT") )
    					{
    						bFtpFeatCanMFMT	= true;
    					}
    					else if( strFeature.equals("MFCT") )
    					{
    						bFtpFeatCanMFCT	= true;
    					}
    					else if( strFeature.equals("UTF8") )
    					{
    						/*
                        		    		 * UTF8 support follows the user's setting.
                        		    		 */
    						bFeatCanUTF8	= siteParams.bFeatCanUTF8;
    						WDLogMsgInfo("%s UTF-8 Support set to %d",strInetLogPrefix,(bFeatCanUTF8==true)?new Integer(1):new Integer(0));
    					}
    				}
    			}
    		}
    		else if( bFtpIsInMLST || bFtpIsInMLSD )
    		{
    			// In MLSD mode every fact line describes some directory entry, so bFound starts
    			// true. In MLST mode it starts false until the checks below set it.
    			boolean 		bFound  = bFtpIsInMLSD;
    			String          s       = WDUtils.WDUTIL_Trim(_message," ");
    			String[] 		listItems;
    			int				i;

    			/*
    			 * Given a string like the following, first parse the items
    			 * into individual tags, then, if it is for the current file
    			 * we're checking, set the appropriate values.
    			 *
    			 * sample:
    			 * type=dir;size=512;modify=20110310234958;create=20110125174653;perm=el; folder
    			 * type=cdir;size=512;modify=20110310231010;create=20110125174653;perm=el; .
    			 * type=pdir;modify=20110310231010;create=20110203210907;perm=el; ..
    			 * type=file;size=13451;modify=20110125174653;create=20110125174653; document.pdf
    			 */

    			WDLogMsgDebug("%s In MLST/MLSD callback, received [%s]",strInetLogPrefix,s);

    			// Example: "type=file;size=13451; document.pdf" splits into three items, and the
    			// last one, trimmed, is the file name. Lines without a ";", such as plain reply
    			// codes, give fewer than two items and are ignored.
    			listItems = s.split(";");

    			/*
    			 * even though we are unlikely to receive fewer than two items, this is
    			 * just a safety check.
    			 */
    			if(listItems.length>=2)
    			{
    				String		strFileName 	= new String(listItems[listItems.length-1]);

    				strFileName = WDUtils.WDUTIL_Trim(strFileName," ");

    				//
    				// first of all, see if we have a filesysytem object.  If not, we will always assume its our filesystem
    				// object if we are doing mlst, otherwise we will try to determine it from the callback.
    				//
    				if( pFileSystemObject != null )
    				{
    					// During the symlink pass of inetDirectoryEx, the object still carries the
    					// marker. The first fact line replaces the marker with its file field and
    					// returns, so none of its attributes are applied.
    					if( pFileSystemObject.strLinkDestPathAndName != null )
    					{
    						if( pFileSystemObject.strLinkDestPathAndName.equals("_#SYMLINK#_"))
    						{
    							pFileSystemObject.strLinkDestPathAndName = new String(strFileName);
    							return;
    						}
    					}

    					//
    					// below we use "bFound" to determine whether or not we want to set the attributes for our specific
    					// fileSystem object. If we are getting mlsd data (e.g. bFtpIsInMLSD == true) we will never be sure
    					// of the filename we are looking for since its parsed from the data.  This is why we always set bFound
    					// to true if its not found and we are doing MLST.
    					//
    					bFound|=(pFileSystemObject.strDisplayName.equals(strFileName));

    					// For the root object any line counts as a match. In MLST mode bFound is
    					// forced true anyway, so there the name comparison has no effect.
    					if( pFileSystemObject.strRemotePathAndName.equals("/") )
    					{                            
    						bFound = true;
    					}

    					if( bFtpIsInMLST )
    					{
    						if( !bFound )
    						{
    							bFound = true;
    						}
    					}
    				}

    				if( bFound )
    				{
    					for( i = 0;i<listItems.length;i++ )
    					{
    						// Each item is split on "="; the trailing file-name item has no "="
    						// and is skipped by the length check.
    						String[]		items = listItems[i].split("=");

    						if( items != null  )
    						{
    							if( items.length>=2 )
    							{
    								String	tag			= new String();
    								String	value		= new String();

    								if( bFtpIsInMLSD )
    								{
    									/*
    		                    				 * if we are listing a directory, we want to skip the info on
    		                    				 * "." and ".."
    		                    				 */
    									if( (strFileName.equals(".")) || (strFileName.equals("..")) )
    									{
    										// In MLSD the lines for "." and ".." return on their
    										// first tagged item, before any object is created or
    										// cached for them.
    										return;
    									}

    								}

    								tag		= items[0].toLowerCase().trim();
    								value	= items[1].toLowerCase().trim();

    								// The tag and value are lowercased and trimmed, and a leading
    								// "250-" is removed from the tag, so a fact line carrying the
    								// reply prefix still matches "type", "size" and so on.
    								tag     = tag.replaceAll("250-","");

    								/*
    		                    			 * if we are in MLSD, we obviously are not processing the primary / requesting
    		                    			 * file system object - in the interest of optimization, we will not even look for
    		                    			 * it since we intend to request attributes for EVERY file enumerated!
    		                    			 */

    								if( pFileSystemObject == null )
    								{
    									// In MLSD with no current object, the first tagged item of
    									// a line creates a new object under the listed directory
    									// and adds it to both caches. The remaining items of that
    									// line fill this object until it is cleared at the end of
    									// the line.
    									if( bFtpIsInMLSD )
    									{
    										pFileSystemObject	= new WDFileSystemObject(
    							                            null,
    							                            WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName,strFileName),
    							                            WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName,strFileName),
    							                            WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW,strFileName) );

    										filesysNamesCache.add(strFileName);
    										filesysObjectsCache.add(pFileSystemObject);
    									}
    								}

    								/*
    								 * Handled tags:
    								 * size - file or folder size in bytes
    								 * modify - most recent file modification time
    								 * create - file creation time
    								 * type - type of file (file, cdir, pdir, dir, etc)
    								 */

    								/* number of bytes */
    								if( tag.compareToIgnoreCase("size")==0 )
    								{
    									// A non-numeric size throws; the exception is caught at
    									// the end of this method, and the rest of that line's
    									// facts are dropped.
    									pFileSystemObject.fileSize	= new Long(value);
    								}
    								else
    									/* YYYYMMDDhhmmss */
    									if( (tag.compareToIgnoreCase("modify")==0) || (tag.compareToIgnoreCase("create")==0) )
    									{
    										String		strYY;
    										String		strMM;
    										String		strDD;
    										String		strH;
    										String		strM;
    										String		strS;

    										// Sixteen zeros are appended so the substrings never
    										// run past the end. A full 14-digit YYYYMMDDhhmmss
    										// value becomes "YYYY-MM-DD hh:mm:ss GMT". An 8-digit
    										// date alone gets 00:00:00, and any fractional part
    										// beyond 14 characters is ignored.
    										value	= value +"0000000000000000";

    										strYY                       = value.substring(0,4);
    										strMM                       = value.substring(4,6);
    										strDD                       = value.substring(6,8);
    										strH                        = value.substring(8,10);
    										strM                        = value.substring(10,12);
    										strS                        = value.substring(12,14);

    										value	= String.format("%s-%s-%s %s:%s:%s GMT",strYY,strMM,strDD,strH,strM,strS);

    										// Each of create and modify also fills the other date
    										// when it is still empty, so either fact alone yields
    										// both dates. When both appear, each keeps its own
    										// value whatever their order.
    										if( tag.compareToIgnoreCase("create")==0 )
    										{
    											pFileSystemObject.dictAttributes.put("SRT_NSFileCreationDate",
    				                                    WDDate.dateWithNaturalLanguageString(
    				                                            WDDate.cleanDate(value)));

    											if( pFileSystemObject.dictAttributes.get("SRT_NSFileModificationDate") == null )
    											{
    												pFileSystemObject.dictAttributes.put("SRT_NSFileModificationDate",
    				                                        WDDate.dateWithNaturalLanguageString(
    				                                                WDDate.cleanDate(value)));
    											}
    										}

    										if( tag.compareToIgnoreCase("modify")==0 )
    										{
    											pFileSystemObject.dictAttributes.put("SRT_NSFileModificationDate",
    				                                    WDDate.dateWithNaturalLanguageString(
    				                                            WDDate.cleanDate(value)));

    											if( pFileSystemObject.dictAttributes.get("SRT_NSFileCreationDate") == null )
    											{
    												pFileSystemObject.dictAttributes.put("SRT_NSFileCreationDate",
    				                                        WDDate.dateWithNaturalLanguageString(
    				                                                WDDate.cleanDate(value)));
    											}
    										}

    										if( tag.compareToIgnoreCase("access")==0 )
    										{
    											pFileSystemObject.dictAttributes.put("NSFileAccessDate",
    				                                    WDDate.dateWithNaturalLanguageString(
    				                                            WDDate.cleanDate(value)));
    										}
    									}
    									else if( tag.equals("type") )
    									{
    										// A value containing "os.unix" is stored as a regular
    										// file and marked for link resolution in
    										// inetDirectoryEx. "dir" and "cdir" become
    										// directories, and all other values, including "file",
    										// become regular files.
    										if(value.contains("os.unix"))
    										{
    											pFileSystemObject.dictAttributes.put("NSFileType","NSFileTypeRegular");
    											/*
        										 * a file system object of type OS.Unix will be processed LATER
        										 * to determine whether it is actually a link to a file; we
        										 * signify this by setting the linked file path to an invalid
        										 * value.
        										 */
    											pFileSystemObject.strLinkDestPathAndName	= "_#SYMLINK#_";
    										}
    										else if( value.compareToIgnoreCase("dir")==0 ||value.compareToIgnoreCase("cdir")==0 )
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
    					}

    					// Clearing the object after each MLSD line makes the next line create its
    					// own entry. In MLST mode the object is kept, because the caller reads it
    					// after the command.
    					if( bFtpIsInMLSD )
    					{
    						pFileSystemObject = null;
    					}
    				}
    			}
    		}
    	}    	
    	catch(Exception e)
    	{
    		 // Exceptions are only logged, so a bad line never interrupts the engine call that
    		 // produced it; any attributes set before the failure remain on the object.
    		 Log.e(getClass().getName(),"Error in PITrail event");
    		e.printStackTrace();
    	}
    	
    }
	
	@Override
	public void connectionStatus(FtpsConnectionStatusEvent event)
	{
		// Connection, transfer, error and SSL status events are forwarded field by field to the
		// base class handlers; transfer passes null as the last argument.
		super.onConnectionStatus(event.connectionEvent, event.statusCode, event.description);
	}

	@Override
	public void dirList(FtpsDirListEvent event)
	{
		try
		{
			if( siteParams.bInetTraceProtocol )
			{
				WDLogMsgSuccess( "%s onDirList(dirEntry=%s)",strInetLogPrefix,event.dirEntry);
			}
			// Only MLSD entries are forwarded to the parser. LIST listings are read afterwards
			// from getDirList(), and MLST replies arrive through the trace event instead.
			if(bFtpIsInMLSD)
			{
				PITrail(0, event.dirEntry);   //Set direction FTP_IN=0
			}
		}
		catch(Exception e)
		{
			Log.e(strInetLogPrefix,"DirList Exception");
			e.printStackTrace();
		}
	}

	@Override
	public void endTransfer(FtpsEndTransferEvent event)
	{
		super.onEndTransfer(event.direction);
	}

	@Override
	public void error(FtpsErrorEvent errorEvent)
	{
		super.onError(errorEvent.errorCode, errorEvent.description);
	}


	@Override
	public void startTransfer(FtpsStartTransferEvent event)
	{
		super.onStartTransfer(event.direction);
	}


	@Override
	public void transfer(FtpsTransferEvent event)
	{
		super.onTransfer(event.direction, event.bytesTransferred, event.percentDone, null);
	}

	@Override
	public void SSLServerAuthentication(FtpsSSLServerAuthenticationEvent event)
	{
		// A one-element array lets the base handler change the accept decision. Its final value is
		// written back to event.accept, and that is what the event carries back to the engine.
		boolean[] accept = new boolean[1];
		
		// Let the base class decide whether to accept the server certificate
		accept[0] = event.accept;
		
		super.onSSLServerAuthentication(event.certEncoded, event.certSubject, event.certIssuer, event.status, accept);
		
		event.accept = accept[0];	
	}

	@Override
	public void SSLStatus(FtpsSSLStatusEvent event)
	{
		super.onSSLStatus(event.message);
	}

	
}
