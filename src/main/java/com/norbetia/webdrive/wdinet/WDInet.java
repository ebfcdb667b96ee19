/*
 * Runs every remote file operation through one shared pattern. Each public wrapper saves the log
 * prefix, refuses reentry through bIAmBusy, calls inetConnectEx, and maps the site-relative path
 * through inetPreprocessVolumePathAndNameEx into the shared RAW/ENC remote and local cache fields.
 * It then calls the matching *Ex hook and retries failures that siteParams.iInetCmdRetryCnt and
 * inetShouldRetryEx allow. In finally it restores the prefix, turns a pending cancel into
 * WD_CANCEL and stamps dtLastActivity. The base hooks only log a fatal message and return
 * WD_E_OTHER or an empty value, so subclasses supply the protocol work and exchange data with the
 * wrappers through fields rather than parameters. Engine callbacks update progress, authentication
 * and error fields, and a static table keeps one path-to-id map per site for the life of the
 * process.
 */
package com.norbetia.webdrive.wdinet;

import android.os.Handler;
import android.util.Log;

import elvovo.Header;
import elvovo.HeaderList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** @ingroup WDInet
 *  
 *  @brief WDInet is the base class for all of our higher level Internet sub-classes.  This 
 *  class serves as a loose "interface" to our higher level Internet code, and is heavily dependent
 *  on the IP*Works! SDK. 
 */
public class WDInet extends WDErrorHandler
{
	// public: fields	
    public ArrayList<String> filesysNamesCache = new ArrayList<String>();
    /**
     * Together with filesysNamesCache, scratch lists that inetDirectory clears before calling
     * inetDirectoryEx, reads afterwards (its symlink pass rewrites entries in place), appends to
     * the caller's result lists and clears again, so between calls they are empty.
     */
    public ArrayList<WDFileSystemObject> filesysObjectsCache = new ArrayList<WDFileSystemObject>();
    /**
     * Null until the one-argument constructor or a caller assigns it; connecting, path mapping and
     * most callbacks read it, so with null they throw, and the wrappers' catch blocks then report
     * WD_E_MEMORY.
     */
    public WDSiteParams siteParams = null;
    /**
     * Wall-clock milliseconds of the last public call; every wrapper's finally block refreshes it,
     * and inetConnect compares the elapsed time with siteParams.iInetCmdTimeout to decide whether
     * to drop an idle connection first.
     */
    public long dtLastActivity = System.currentTimeMillis(); 
    /**
     * Declared as Object; no method of this class reads or writes it.
     */
    public Object engine = null; // selected FTP or HTTP engine
    /**
     * No method of this class reads or writes it.
     */
    public WDFileSystemObject pFileSystemObject = null; // request structure
    /** The cloud drives' path-to-id maps, one per site for the life of the process. */
    static HashMap<String, HashMap<String, Object>> glb_idMapsBySite = new HashMap<String, HashMap<String, Object>>();
    public boolean bFtpIsInMLST = false; // set true when processing response from MLST command
    public boolean bFtpIsInMLSD = false; // set true when processing response from MLSD command
    public boolean bFtpIsInFEAT = false; // set true when processing response from FEAT command
    public boolean bFtpDidDoFEAT = false; // set true after successful FEAT
    public boolean bFtpFeatCanMLST = false; // set true when FTP server reports support for MLST
    public boolean bFtpFeatCanMLSD = false; // set true when FTP server reports support for MLSD
    public boolean bFtpFeatCanMFMT = false;
    public boolean bFtpFeatCanMFCT = false;
    public boolean bFtpFeatCanSIZE = false; // set true when FTP server reports support for SIZE
    public boolean bFtpFeatCanDQTA = false; // set true when FTP server reports support for DQTA
    public boolean bFtpFeatCanMDTM = false; // set true when FTP server reports support for MDTM
    /**
     * For server types outside FTP, FTPS and SFTP, decides whether remote paths are URL-encoded by
     * GetResourceURI or WDUTIL_URLEncode; nothing in this class sets it, so it stays false unless
     * a subclass or caller does.
     */
    public boolean bFeatCanUTF8 = false;
    /**
     * Nothing here sets it; while it is true, onError stores the engine's error code and text in
     * the sub-error fields and onTransfer ignores progress reports.
     */
    public boolean bIsConnecting = false; // set while in the connection phase
    /**
     * inetInterrupt sets it; each wrapper's finally block turns it into a WD_CANCEL result and
     * clears it, inetShouldRetryEx refuses retries while it is set, and onTransfer hands it back
     * to the engine.
     */
    public boolean bCancelOperation = false; // set when the user asks to cancel the running request
    /**
     * Set at the start of each guarded wrapper and cleared on normal exit and in each catch; a
     * call that finds it true logs a warning and returns WD_E_INET_BUSY without touching the
     * connection, while inetInterrupt does not check it at all.
     */
    public boolean bIAmBusy = false; // reentrancy guard for the public inet calls
    /**
     * Set by onHeader when a WWW-Authenticate header names the scheme chosen by
     * siteParams.iHttpAuthScheme; nothing here resets it, so once true, later headers are no
     * longer examined for the instance.
     */
    public boolean bAuthSchemeSupported = false; // set true when HTTP server supports current authentication scheme

    // ACCOUNT THINGS	
	public String strInetAccountName = "";
    /**
     * Boxed Integer counters starting at 0; no method of this class reads or updates them.
     */
    public Integer ullInetDiskQuota = 0;
    public Integer ullInetDiskQuotaUsed = 0;
    
	// remote/local paths
	public String strInetCurrentRemotePath = new String();
    /**
     * Remote path in the form handed to the server: URL-encoded when the preprocessing step
     * decides encoding applies, otherwise the same text as the RAW form; inetDirectory's symlink
     * pass overwrites it temporarily.
     */
    public String strInetRemotePathAndNameENC = new String();
    /**
     * Unencoded remote path; it feeds the local cache path, the base path of a directory listing,
     * relative symlink resolution and most log lines.
     */
    public String strInetRemotePathAndNameRAW = new String();
    /**
     * Set only by inetRename, together with the RAW destination below, before inetRenameEx runs;
     * on FTP, FTPS and SFTP sites or without bFeatCanUTF8 both hold the same unencoded string.
     */
    public String strInetDestRemotePathAndNameENC = new String();
    public String strInetDestRemotePathAndNameRAW = new String();
    /**
     * Normally the site cache path joined with the RAW remote path; inetDownload and inetUpload
     * overwrite it with the caller's full local path just before their hook runs.
     */
    public String strInetLocalCachePathAndName = new String();
    /**
     * Holds the site-relative path last given to the preprocessing step, with "/" appended to an
     * empty root on the server types listed there.
     */
    public String strInetVolumePathAndName = new String();
    /**
     * Each wrapper saves this, installs its own prefix and restores the saved one afterwards, so
     * hooks and callbacks log with the prefix of whichever operation called them.
     */
    public String strInetLogPrefix = new String();
    
    // transfer progress
    public Handler mProgressHandler;
    /**
     * Reset to 0 by onStartTransfer and overwritten by onTransfer with the engine's running byte
     * count; llTotalBytes below is never assigned by this class.
     */
    public long llCurrentBytes = 0;
    public long llTotalBytes = 0;
    /**
     * Percent reported by the engine through onTransfer, reset to 0 by onStartTransfer.
     */
    public Integer iPercentComplete = 0;
    public boolean bFoundResource = false;
	
	/**
	 * Leaves siteParams null, so it must be assigned before any connect or file call; otherwise
	 * the first dereference throws and the wrapper reports WD_E_MEMORY.
	 */
	public WDInet ()
    {
        bCancelOperation = false;
        bIAmBusy = false;
    }

    /**
     * Runs the default constructor first, then keeps the given params by reference, so symlinkMap
     * entries that inetDirectory adds land in the caller's params object.
     */
    public WDInet (WDSiteParams pSiteParams)
    {
        this();                    
        siteParams = pSiteParams;
    }

    /** The site's id map, new on its first use, the top standing under strRootId. */
    static HashMap<String, Object> idMap(WDSiteParams p, String strRootId) {
        // The key joins server type and GUID with a bar, e.g. type "5" and GUID "A1" give "5|A1",
        // so the same GUID under two server types gets two separate maps.
        HashMap<String, Object> map = glb_idMapsBySite.get(p.strSiteServerType + "|" + p.strSiteGUID);
        // Once a map exists it is returned unchanged, so the strRootId passed on later calls is
        // ignored even when it differs from the first one.
        if (map != null)
            return map;
        map = new HashMap<String, Object>();
        // Both "/" and "" are seeded with the root id so the root resolves whether a caller spells
        // it with or without the slash.
        map.put("/", strRootId);
        map.put("", strRootId);
        // Stored in the static table before returning, so entries any caller adds to the map are
        // seen by every later instance for the same site.
        glb_idMapsBySite.put(p.strSiteServerType + "|" + p.strSiteGUID, map);
        return map;
    }
            
    // interruption stuff
    public WD_RETCODE inetInterrupt ()
    {
	    // The interrupt reports WD_CANCEL whenever both hooks run without throwing; the codes the
	    // hooks return are discarded.
	    WD_RETCODE retCode = WD_RETCODE.WD_CANCEL;
	    String strOldLogPrefix = new String(strInetLogPrefix);

	    try {
    	    // Unlike inetGetLogPrefix, this prefix is built whatever the logging level is.
    	    this.strInetLogPrefix = String.format("%s:inetInterrupt:", getClass().getName());

            // Setting the flag before the hooks run means a wrapper still in progress sees the
            // cancel in onTransfer and in its retry check, and its finally block reports
            // WD_CANCEL.
            bCancelOperation = true;
            inetInterruptEx();
		    inetDisconnectEx();
        }
        catch (Exception e)
        {
    		// Any exception is recorded through WDCATCH and reported as WD_E_MEMORY with its text
    		// in the sub-error string, the same mapping every wrapper uses.
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		m_strSRLastSubErrorStr = new String(e.toString());
    	}
	    // There is no finally here, so the prefix is restored after the catch; unlike the
	    // wrappers, this method does not store its result in m_srSRLastError.
	    this.strInetLogPrefix = new String(strOldLogPrefix); 

	    return (retCode);
    }

    public String inetGetLogPrefix (String methodNameAndArgs)
    {
        // Stays empty unless logging is enabled at level 2 or higher, so messages built with it
        // carry no prefix at lower levels.
        String logPrefix = "";

        // NOTE: the methodName passed here does not include arguments
        if (WDSystemParams.GetLoggingEnabled() && WDSystemParams.GetLoggingLevel() >= 2) {
            // E.g. a class named X called from a method named inetDirectory yields
            // "X:inetDirectory:".
            logPrefix = String.format("%s:%s:", getClass().getName(), methodNameAndArgs);
        }

        return logPrefix;
    }
    
    // connection stuff
    public WD_RETCODE inetConnect ()
    {
	    // Connect loop: a failing inetConnectEx is retried after a disconnect while the counter
	    // stays within siteParams.iInetCmdRetryCnt and inetShouldRetryEx agrees; with a count of
	    // 2, repeated retryable failures give three attempts in all.
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    int iIdleTime = -1;
	    boolean bTryAgain = false;		
		
	    try {
    	    // The name comes from element 2 of the current thread's stack trace, so it depends on
    	    // how deep this call sits.
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

		    // A call made while another guarded call runs returns WD_E_INET_BUSY at once; the
		    // finally block below still restores the prefix and stamps the activity time.
		    if (this.bIAmBusy) {
    		    WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    		    retCode = WD_RETCODE.WD_E_INET_BUSY;
		    }
		    else {
                this.bIAmBusy = true;

                // check if we need to disconnect due to desired idle timeout value						                
                iIdleTime = (int)(Math.abs(System.currentTimeMillis() - this.dtLastActivity));                
                // Idle time is the absolute difference in milliseconds, so a clock set backwards
                // also counts as elapsed; e.g. 90000 ms since the last call against a 60000 ms
                // timeout disconnects before reconnecting.
                if (iIdleTime > this.siteParams.iInetCmdTimeout) {
    		        WDLogMsgInfo("%s Date of last activity = %d, iCmdTimeout = %d, closing idle connection",
    		        		        this.strInetLogPrefix, new Integer(iIdleTime), new Integer(this.siteParams.iInetCmdTimeout));
    			    // Calls the hook directly because inetDisconnect would hit the busy guard set
    			    // just above and return WD_E_INET_BUSY.
    			    this.inetDisconnectEx();
                }
			                                			    
                bTryAgain = true;
			    while (bTryAgain) {
                    bTryAgain = false;
                    
				    WDLogMsgSuccess("%s Connecting to %s server %s on port %s", this.strInetLogPrefix, this.siteParams.GetSiteProtocolName(), this.siteParams.strSiteHostNameOrIP,
    							                                                        this.siteParams.strSitePort);    			    
        
				    // attempt to connect to the inet server for the first time
				    retCode = this.inetConnectEx();
				    
				    // On success, continue goes back to the loop test with bTryAgain already
				    // false, which ends the loop.
				    if ( retCode == WD_RETCODE.WD_SUCCESS ) 
                    {
    					WDLogMsgSuccess("%s Connection to server verified.", this.strInetLogPrefix);
    					continue;
				    }
    			    else 
                    {
        	            // check if we should retry
    		            iCurRetries = iCurRetries + 1;
                        // Counter is bumped before the test, so the first failure checks 1 against
                        // the retry count; a count of 0 means no retry.
                        if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
                        {                            
        					// Disconnecting first means each retry starts from a dropped
        					// connection rather than a half-open one.
        					this.inetDisconnectEx();
    					    WDLogMsgWarning("%s Connect failed (%s), retrying...", this.strInetLogPrefix, GetLastErrorMessage());
	        				bTryAgain = true;
		        			continue;
			            }            			
					    else 
                        {
			                // Leaving the loop keeps the failing code in retCode for the error log
			                // and the caller.
			                break;
					    }
				    }			
			    }

			    if ( retCode != WD_RETCODE.WD_SUCCESS ) 
                {
				    WDLogMsgError("%s Failed to connect to server; error=%s",  this.strInetLogPrefix, this.GetLastErrorMessage());
			    }
            
			    // Cleared here on the normal path; the catch below clears it when an exception
			    // escapes.
			    this.bIAmBusy = false;
    		}
        }
        catch (Exception e)
        {
    		this.bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		this.m_strSRLastSubErrorStr = e.toString();
	    }
        finally {
    		this.strInetLogPrefix = new String(strOldLogPrefix);
    		// A cancel requested during the call overrides whatever result was reached, even
    		// success, and is consumed so the next call starts uncancelled.
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		this.dtLastActivity = System.currentTimeMillis();
    	}
	    // The final code, after any cancel override, is kept in m_srSRLastError.
	    this.m_srSRLastError = retCode;

	    return (retCode);
    }

    public WD_RETCODE inetDisconnect()
    {
	    // No retry loop here: the disconnect hook's code is what the caller gets back.
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);

    	try
    	{
		    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

		    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY",  this.strInetLogPrefix);
        	    retCode = WD_RETCODE.WD_E_INET_BUSY;
		    }
    	    else 
		    {
    		    this.bIAmBusy = true;

    		    WDLogMsgInfo("%s Disconnecting from %s Server: %s://%s on port %s", 
                                    this.strInetLogPrefix, this.siteParams.GetSiteProtocolName(), this.siteParams.GetProtocolName(true), 
                                    this.siteParams.strSiteHostNameOrIP, this.siteParams.strSitePort);
    			
    		    retCode = this.inetDisconnectEx();
    			// The logged outcome is taken from inetIsConnectedEx rather than from retCode, so
    			// the log line and the returned code can disagree.
    			if (!this.inetIsConnectedEx()) 
    			{
            		WDLogMsgInfo("%s Disconnected from server.", this.strInetLogPrefix);
                }
        		else 
        		{
        			WDLogMsgError("%s Failed to disconnect from server.", this.strInetLogPrefix);                			
        		}
    			                                			    
        		this.bIAmBusy = false;
    		}
    	}
    	catch (Exception e)
    	{
    		this.bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		this.m_strSRLastSubErrorStr = e.toString();
    	}
    	finally
    	{
    		this.strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		this.dtLastActivity = System.currentTimeMillis();
    	}
    	this.m_srSRLastError = retCode;

    	return (retCode);    								        		
    }

    /**
     * Lists a remote directory into one-slot holder arrays: arrayOfEntries[0] receives names and
     * arrayOfObjs[0] file system objects. Flow: connect, map the path, clear caches, install new
     * result lists, call inetDirectoryEx, resolve symlinks among the returned objects, then copy
     * the caches out. A failed connect ends the call at once without retrying.
     */
    public WD_RETCODE inetDirectory (String strVolumePathAndName, ArrayList<String>[] arrayOfEntries, ArrayList<WDFileSystemObject>[] arrayOfObjs)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    // Both holder arrays must be non-null with at least one slot: these reads run before the
	    // try, so a bad holder throws to the caller instead of becoming WD_E_MEMORY.
	    ArrayList<String> lsEntries = arrayOfEntries[0];
	    ArrayList<WDFileSystemObject> lsObjs = arrayOfObjs[0];
		
	    try 
    	{
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

    		if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
	        }
	    	else 
	        {
    			this.bIAmBusy = true;
    			
    			bTryAgain = true;
    			while (bTryAgain) 
                {
    				bTryAgain = false;
    				
    				// attempt to connect to the inet server
    				retCode = this.inetConnectEx();

    				// Only a successful connect enters the body; a failed inetConnectEx leaves
    				// bTryAgain false, so the loop ends and its code is returned.
    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					// reset caches to empty
    					filesysNamesCache.clear();
    					// Clearing both caches here discards anything left over so the hook's
    					// output is the only content the listing sees.
    					filesysObjectsCache.clear();

    					// allocate array for results
    					ArrayList<WDFileSystemObject> tmpArrayOfObjs = new ArrayList<>();
    					ArrayList<String> tmpArrayOfEntries = new ArrayList<>();
    					// New lists go into the holders before the listing runs, so a failed
    					// listing hands back empty lists rather than the caller's originals.
    					arrayOfObjs[0] = tmpArrayOfObjs;
    					arrayOfEntries[0] = tmpArrayOfEntries;
    					
    					WDLogMsgInfo("%s Generating directory listing: \"%s\"", strInetLogPrefix, strInetVolumePathAndName);
    					WDLogMsgInfo("%s RemotePathAndName=\"%s\"", strInetLogPrefix, strInetRemotePathAndNameRAW);

    					// set remote path...
    					strInetCurrentRemotePath = WDUtils.WDUTIL_AddSlash(new String(strInetRemotePathAndNameRAW));
    					
    					// The hook runs with strInetCurrentRemotePath set just above to the RAW
    					// remote path with a trailing slash; the base hook only logs a fatal
    					// message and returns WD_E_OTHER.
    					retCode = inetDirectoryEx();

    					if ( retCode == WD_RETCODE.WD_SUCCESS ) 
    					{
	    					WDLogMsgSuccess("%s Connection to server verified.", this.strInetLogPrefix);
					            
	                        // handle symlinks
	                        for (int z = 0; z < filesysObjectsCache.size(); z++) 
                            { 
	                        	// Symlink pass: for each cached object whose
	                        	// strLinkDestPathAndName is set, work out the absolute target,
	                        	// record it in siteParams.symlinkMap under the entry's volume
	                        	// path, and copy the target's attributes onto the entry.
	                        	WDFileSystemObject p = filesysObjectsCache.get(z);
	                        	if (p.strLinkDestPathAndName != null) {	                        		
	                        		// The listing's own path fields are saved here because the
	                        		// properties hook below works on the same shared fields; they
	                        		// are restored at the end of each link.
	                        		String strVolume = strInetVolumePathAndName;
	                        		String strLocalCachePath = strInetLocalCachePathAndName;
	                        		String strRemotePathAndName = strInetRemotePathAndNameRAW;
	                        		String strRemotePathAndNameENC = strInetRemotePathAndNameENC;
	                        		String strRemotePathAndNameDEST = null;

	                        		// we have to test if destination is relative or absolute
	                        		if (p.strLinkDestPathAndName.getBytes("UTF-8")[0] != 0x2f) 
	                        		{
	    		                        // relative: we have to resolve the destination path
	                        			String[] arrElements = p.strLinkDestPathAndName.split("/");
	                        			// Relative target: split on "/" and start from the listed
	                        			// directory's RAW path; e.g. "../c/d" removes one
	                        			// component through WDUTIL_DeleteLastPathComponent, then
	                        			// appends "c" and "d"; "." elements are skipped, and an
	                        			// empty target has no first byte, so the check above
	                        			// throws.
	                        			String strDirTmp = new String(strInetRemotePathAndNameRAW);
	                        			for (int w = 0; w < arrElements.length; w++) 
                                        {
	                        				String strCur = arrElements[w];
	                        				if (strCur.equals("..")) 
                                            {
	                        					// go up one path component
	                        					strDirTmp = WDUtils.WDUTIL_DeleteLastPathComponent(strDirTmp);		
	                        				}
	                        				else if (strCur.equals(".")) {
	                        					// current directory, do nothing
	                        				}
	                        				else {
	                        					// this is at the first "real" path component
	                        					// use the currently resolved path as the base path, append the 
	                        					// rest of the path components to our path and we're done.
	                        					for (int u = w; u < arrElements.length; u++) {
	                        						// From the first ordinary element on, every
	                        						// remaining element, including any later "..", is
	                        						// appended as it stands; break then ends the outer
	                        						// loop.
	                        						strDirTmp = WDUtils.WDUTIL_AddPathComponent(strDirTmp, arrElements[u]);		
	                        					}
	                        					break;
	                        				}
	                        			}

	                        			// we now have a fully resolved path and the destination object (non symlink object)
	                        			strRemotePathAndNameDEST = new String(strDirTmp);
	                        		}
	                        		else {
    		                            // absolute: we can just use the raw destination path as the path
	                        			strRemotePathAndNameDEST = new String(p.strLinkDestPathAndName);
	                        		}
					            
	                        		// stash mapping from symlink entry -> actual object
                                    siteParams.symlinkMap.put(p.strVolumePathAndName, strRemotePathAndNameDEST);
    		                        
	                        		// update link info for this object, since we resolve the destination path
                                    p.strRemotePathAndName = new String(strRemotePathAndNameDEST);
	                        	
    		                        // obtain the remote object's properties and copy them into the cached file system object
	                        		strInetVolumePathAndName = p.strVolumePathAndName;
	                        		// Point the shared fields at the link entry, whose remote path
	                        		// now names the target, so the properties hook describes the
	                        		// target; the ENC field receives the RAW target without
	                        		// encoding.
	                        		strInetLocalCachePathAndName = p.strCachePathAndName;
	                        		strInetRemotePathAndNameRAW = p.strRemotePathAndName;
	                        		strInetRemotePathAndNameENC = p.strRemotePathAndName;
	                        	
	                        		// One-slot holder: the hook returns its object through
	                        		// pTmp[0], which stays null when it produces nothing; the
	                        		// hook's return code is not checked.
	                        		WDFileSystemObject[] pTmp = new WDFileSystemObject[1];
                                    pTmp[0] = null;
	                        		inetGetPropertiesEx(pTmp);
	                        		WDFileSystemObject pLinkedObj = pTmp[0];
	                        		if (pLinkedObj != null) 
                                    {
	                        			// all we really want are the filesystem attributes
	                        			p.dictAttributes.clear();
	                        			// Only the attribute dictionary is replaced; the entry
	                        			// keeps its own names, with strRemotePathAndName now
	                        			// holding the resolved target.
	                        			p.dictAttributes.putAll(pLinkedObj.dictAttributes);
	                        		}
	                        	
	                        		// restore stuff
	                        		strInetVolumePathAndName = strVolume;
	                        		// Restoring the listing's paths keeps later links resolving
	                        		// against the directory and the final log lines naming it.
	                        		strInetLocalCachePathAndName = strLocalCachePath;
	                        		strInetRemotePathAndNameRAW = strRemotePathAndName;
	                        		strInetRemotePathAndNameENC = strRemotePathAndNameENC;
	                        	}
	                        }
    					}
    					else 
                        { // hard error
			                // check if we should retry	    
    						iCurRetries = iCurRetries + 1;
                            // A retry disconnects and runs the whole loop again, reconnecting,
                            // re-mapping the path and re-clearing the caches.
                            if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
                            {                            
            					this.inetDisconnectEx();
        					    WDLogMsgWarning("%s Connect failed (%s), retrying...", this.strInetLogPrefix, GetLastErrorMessage());
    	        				bTryAgain = true;
    		        			continue;
    			            }            			
    					    else 
                            {
    	    					WDLogMsgError("%s Failed to connect to server; error=%s",  this.strInetLogPrefix, this.GetLastErrorMessage());
    					    }                             						
    					}
    				
	    				if (retCode != WD_RETCODE.WD_SUCCESS) 
	    				{
		    				// check if we should retry
		    				iCurRetries = iCurRetries + 1;
	    		            if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
	                        {                            
	    		    	    	this.inetDisconnectEx();
		    					WDLogMsgWarning("%s Command failed (%s), retrying...",  this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
	        					bTryAgain = true;
		    		        	continue;
						    }            			
		    				else 
		                    {	    							
		    	            	WDLogMsgError("%s Failed Directory Listing for: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);
		    				}        				
	    				}
	             		        				    
	    				// On success the cache contents are appended to the lists installed in the
	    				// holders earlier; an empty listing leaves those lists empty.
	    				if (retCode == WD_RETCODE.WD_SUCCESS) 
	    				{			        	            			                                                                                         
	    					if (filesysObjectsCache.size() > 0) 
	    					{
	    						// populate the results arrays here...
	    						arrayOfObjs[0].addAll(this.filesysObjectsCache);
	    						WDLogMsgInfo("%s Retrieved %d folder entries.", this.strInetLogPrefix, filesysNamesCache.size());
	    						arrayOfEntries[0].addAll(this.filesysNamesCache);
	    					}
	    					else {
	    						WDLogMsgInfo("%s The folder was empty.", this.strInetLogPrefix);
	    					}

	    					WDLogMsgInfo("%s Successfully generated directory listing for: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);    			
	    				}            			
	    				
	    				// reset caches to empty
	    				filesysNamesCache.clear();
	    				// Cleared after every pass, whatever the result, so the results live only
	    				// in the caller's holders.
	    				filesysObjectsCache.clear();
					}
				}
    			
    			bIAmBusy = false;
			}
    	}
    	catch(Exception e)
    	{
    		bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		this.m_strSRLastSubErrorStr = e.toString();
	    }
    	finally 
    	{
    		strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		dtLastActivity = System.currentTimeMillis();
    	}
    	m_srSRLastError = retCode;

    	return(retCode);    
    }

    /**
     * Downloads the remote file for a site-relative path into strFullLocalPathAndName. After
     * mapping the path it creates the site folder under the user cache path and the local file's
     * parent folder, points strInetLocalCachePathAndName at the local target, then calls
     * inetDownloadEx with the usual retry rule. A failed connect is returned at once without
     * retrying.
     */
    public WD_RETCODE inetDownload (String strVolumePathAndName, String strFullLocalPathAndName)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    try {
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

    	    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
	        }
	    	else
	    	{
    			bIAmBusy = true;

    			bTryAgain = true;
    			while (bTryAgain) 
    			{
    				bTryAgain = false;

    			// attempt to connect to the inet server
    				retCode = inetConnectEx();

    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					// download the file
    					WDLogMsgDebug ("%s Downloading file: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);

    					// use the user cache path for the connected site as our local (TMP) dir...
    					File filePath = WDSystemParams.GetSystemParams().GetUserCachePath();
    					// Builds <user cache path>/<site GUID>; the mkdirs result is ignored and
    					// this path is not passed on to the hook.
    					filePath = new File(filePath, this.siteParams.strSiteGUID);
    					filePath.mkdirs();					// make sure file is mkdir'd....

    					WDLogMsgDebug("%s download(\"%s\" to \"%s\")", this.strInetLogPrefix, strInetRemotePathAndNameENC, strFullLocalPathAndName);		
    					// Replaces the cache path set by preprocessing, so the shared field now
    					// names the caller's local file.
    					strInetLocalCachePathAndName = strFullLocalPathAndName;
    					// The local file's parent folder is created before the transfer; as above,
    					// a failed mkdirs is not reported.
    					String strPath = WDUtils.WDUTIL_DeleteLastPathComponent(strFullLocalPathAndName);						
    					File path = new File(strPath);
    					path.mkdirs();
    						
    					// do the download
    					retCode = inetDownloadEx();

    					if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    						// check if we should retry
    						iCurRetries = iCurRetries + 1;
    						// Retry rule shared by the file wrappers: with iInetCmdRetryCnt 1, a
    						// first retryable failure disconnects and repeats the loop, and a
    						// second failure gives up with that code.
    						if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    						{                            
    							inetDisconnectEx();
    							WDLogMsgWarning("%s Command failed (%s), retrying...",  this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
    							bTryAgain = true;
    							continue;
    						}            			
    						else 
    						{	    							
    							WDLogMsgError ("%s Failed file download for: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);
    						}        				
    					}

    					if ( retCode == WD_RETCODE.WD_SUCCESS)
    						WDLogMsgDebug ("%s Successfully downloaded file: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);

    					// With bTryAgain false this continue ends the loop, on success and on a
    					// final failure alike.
    					continue;
    				}
    			} 

    			this.bIAmBusy = false;
	    	}
	    }
    	catch (Exception e)
    	{
    		this.bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		this.m_strSRLastSubErrorStr = e.toString();
    	}
    	finally
    	{
    		this.strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		this.dtLastActivity = System.currentTimeMillis();
    	}
	    this.m_srSRLastError = retCode;

	    return (retCode);    
    }

    /**
     * Same flow as inetDownload with inetUploadEx as the hook: the local file is the source, yet
     * its parent folder is still created and it still replaces strInetLocalCachePathAndName before
     * the hook runs.
     */
    public WD_RETCODE inetUpload (String strVolumePathAndName, String strFullLocalPathAndName)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    try {
		    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());
		    
		    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
	        }
	    	else
	    	{
    			this.bIAmBusy = true;

    			bTryAgain = true;
    			while (bTryAgain) 
    			{
    				bTryAgain = false;

    			// attempt to connect to the inet server
    				retCode = inetConnectEx();

    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					// upload the file
    					WDLogMsgDebug ("%s Uploading file: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);

    					// use the user cache path for the connected site as our local (TMP) dir...
    					File filePath = WDSystemParams.GetSystemParams().GetUserCachePath();
    					filePath = new File(filePath, this.siteParams.strSiteGUID);
    					filePath.mkdirs();					// make sure file is mkdir'd....

    					WDLogMsgDebug("%s upload(\"%s\" to \"%s\")", this.strInetLogPrefix, strFullLocalPathAndName, strInetRemotePathAndNameENC);		
    					// The hook sees the caller's local file here and the mapped remote target
    					// in strInetRemotePathAndNameENC and RAW.
    					strInetLocalCachePathAndName = strFullLocalPathAndName;
    					String strPath = WDUtils.WDUTIL_DeleteLastPathComponent(strFullLocalPathAndName);						
    					File path = new File(strPath);
    					path.mkdirs();
    						
    					// do the upload
    					retCode = inetUploadEx();

    					if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    						// check if we should retry
    						iCurRetries = iCurRetries + 1;
    						// A non-retryable failure or an exhausted counter falls through with
    						// the hook's code, which the finally block may still replace with
    						// WD_CANCEL.
    						if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    						{                            
    							inetDisconnectEx();
    							WDLogMsgWarning("%s Command failed (%s), retrying...", this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
    							bTryAgain = true;
    							continue;
    						}
    						else 
    						{	    							
    							WDLogMsgError ("%s Failed file download for: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);
    						}
    					}

    					if ( retCode == WD_RETCODE.WD_SUCCESS)
    						WDLogMsgDebug ("%s Successfully downloaded file: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);

    					continue;
    				}
    			} 

    			bIAmBusy = false;
	    	}
    	}
    	catch (Exception e)
    	{
    		bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		m_strSRLastSubErrorStr = e.toString();
    	}
    	finally
    	{
    		strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		dtLastActivity = System.currentTimeMillis();
    	}
	    m_srSRLastError = retCode;
	    
	    return (retCode);
    }

    /**
     * Creates the remote directory for a site-relative path: connect, map the path into the shared
     * RAW/ENC fields, call inetCreateDirectoryEx, and retry retryable failures after a disconnect;
     * a failed connect is returned at once.
     */
    public WD_RETCODE inetCreateDirectory (String strVolumePathAndName)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    try {
		    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());
		    
		    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
	        }
	    	else
	    	{
    			bIAmBusy = true;

    			bTryAgain = true;
    			while (bTryAgain) 
    			{
    				bTryAgain = false;

    			// attempt to connect to the inet server
    				retCode = inetConnectEx();

    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					WDLogMsgInfo("%s Creating directory: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);
    					
    					WDLogMsgDebug("%s   RemotePathAndName(RAW)=\"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);
    					WDLogMsgDebug("%s   RemotePathAndName(ENC)=\"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameENC);
    					
    					// create the directory
    					retCode = inetCreateDirectoryEx();
    					if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    						// check if we should retry
    						iCurRetries = iCurRetries + 1;
    						// The counter persists across passes, so the retry count bounds the
    						// total number of failed creation attempts in this call.
    						if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    						{                            
    							inetDisconnectEx();
    							WDLogMsgWarning("%s Command failed (%s), retrying...", this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
    							bTryAgain = true;
    							continue;
    						}            			
    						else 
    						{	    							
    							WDLogMsgError ("%s Directory not created for: \"%s\"", strInetLogPrefix, strInetRemotePathAndNameRAW);
    						}				
    					}

    					if ( retCode == WD_RETCODE.WD_SUCCESS)
    						WDLogMsgInfo("%s Successfully created directory: \"%s\"", strInetLogPrefix, strInetRemotePathAndNameRAW);    					
    						
    					// Ends the loop here because bTryAgain was reset to false at the top of
    					// the pass.
    					continue;
    				}
    			} 

    			bIAmBusy = false;
	    	}
    	}
    	catch (Exception e)
    	{
    		bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		m_strSRLastSubErrorStr = e.toString();
    	}
    	finally
    	{
    		strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		dtLastActivity = System.currentTimeMillis();
    	}
	    m_srSRLastError = retCode;

	    return (retCode);
    }

    /**
     * Removes a remote directory using the same connect, map, hook and retry sequence as
     * inetCreateDirectory, with inetRemoveDirectoryEx as the hook.
     */
    public WD_RETCODE inetRemoveDirectory (String strVolumePathAndName)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    try {
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

    	    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
	        }
	    	else
	    	{
    			this.bIAmBusy = true;

    			bTryAgain = true;
    			while (bTryAgain) 
    			{
    				bTryAgain = false;

    			// attempt to connect to the inet server
    				retCode = inetConnectEx();

    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					WDLogMsgInfo("%s Removing directory: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);
    					
    					WDLogMsgDebug("%s   RemotePathAndName(RAW)=\"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);
    					WDLogMsgDebug("%s   RemotePathAndName(ENC)=\"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameENC);
    					
    					// remove the directory
    					retCode = inetRemoveDirectoryEx();
    					if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    						// check if we should retry
    						iCurRetries = iCurRetries + 1;
    						// Retryable failures disconnect and restart from the connect step;
    						// anything else keeps the hook's code.
    						if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    						{                            
    							inetDisconnectEx();
    							WDLogMsgWarning("%s Command failed (%s), retrying...", this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
    							bTryAgain = true;
    							continue;
    						}            			
    						else 
    						{	    							
    							WDLogMsgError ("%s Failed delete directory for: \"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);
    						}				
    					}

    					if ( retCode == WD_RETCODE.WD_SUCCESS)
    						WDLogMsgInfo("%s Successfully removed directory: \"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);    					
    						
    					continue;
    				}
    			} 

    			bIAmBusy = false;
	    	}
    	}
    	catch (Exception e)
    	{
    		bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		m_strSRLastSubErrorStr = e.toString();
    	}
    	finally
    	{
    		strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		dtLastActivity = System.currentTimeMillis();
    	}
	    m_srSRLastError = retCode;

	    return (retCode);
    }

    /**
     * Deletes one remote file through inetDeleteFileEx, using the same connect, map and retry
     * sequence as the directory wrappers.
     */
    public WD_RETCODE inetDeleteFile (String strVolumePathAndName)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    try {
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

    	    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
	        }
	    	else
	    	{
    			this.bIAmBusy = true;

    			bTryAgain = true;
    			while (bTryAgain) 
				{
    				bTryAgain = false;

	    			// attempt to connect to the inet server
    				retCode = inetConnectEx();

    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = inetPreprocessVolumePathAndNameEx(strVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					WDLogMsgInfo("%s Creating directory: \"%s\"", this.strInetLogPrefix, strInetVolumePathAndName);
	    					
    					WDLogMsgDebug("%s   RemotePathAndName(RAW)=\"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);
    					WDLogMsgDebug("%s   RemotePathAndName(ENC)=\"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameENC);
	    					
    					// delete the file
    					retCode = inetDeleteFileEx();
    					if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    						// check if we should retry
    						iCurRetries = iCurRetries + 1;
    						// As elsewhere, a pending cancel or a code in the WD_W_INET range
    						// stops the retry here.
    						if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    						{                            
	    						inetDisconnectEx();
    							WDLogMsgWarning("%s Command failed (%s), retrying...", this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
    							bTryAgain = true;
    							continue;
    						}            			
    						else 
    						{	    							
    							WDLogMsgError ("%s Failed delete file for: \"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);
    						}				
    					}

    					if ( retCode == WD_RETCODE.WD_SUCCESS)
    						WDLogMsgInfo("%s Successfully removed file: \"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);    					
	    						
    					continue;
    				}
    			} 

    			bIAmBusy = false;
	    	}
    	}
    	catch (Exception e)
    	{
    		bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		m_strSRLastSubErrorStr = e.toString();
    	}
    	finally
    	{
    		strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) {
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		dtLastActivity = System.currentTimeMillis();
    	}
	    m_srSRLastError = retCode;

	    return (retCode);
    }

    /**
     * Renames using two paths built differently: the source goes through preprocessing into the
     * usual fields, while the destination is built directly with GetResourceURI into the Dest
     * fields, without the base-URI stripping, symlink lookup or cache path that preprocessing
     * applies.
     */
    public WD_RETCODE inetRename (String strSrceVolumePathAndName, String strDestVolumePathAndName)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;
		
	    try 
	    {
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

		    if (this.bIAmBusy) {
    		    WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    		    retCode = WD_RETCODE.WD_E_INET_BUSY;
		    }
		    else
		    {
    			this.bIAmBusy = true;

    			bTryAgain = true;
    			
    			while (bTryAgain)
    			{
    				bTryAgain = false;

    				// attempt to connect to the inet server
    				retCode = this.inetConnectEx();

    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strSrceVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strSrceVolumePathAndName);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);
						
						// we have to grab the RAW version of the destination path and name
						String strDestName = this.siteParams.GetResourceURI(strDestVolumePathAndName, false);
						strInetDestRemotePathAndNameRAW = strDestName;
						
						// FTP, FTPS and SFTP servers never get URL-encoded paths
						boolean bCanUTF8 = this.bFeatCanUTF8;
						
						if ( siteParams.isServerFTP() || siteParams.isServerFTPS() || siteParams.isServerSFTP() ) { 
							bCanUTF8 = false;			
						}

						// With encoding allowed, the ENC destination is the encoded URI; otherwise
						// ENC and RAW hold the same text.
						if (bCanUTF8) 
						{
							strDestName = this.siteParams.GetResourceURI(strDestVolumePathAndName, true);
							strInetDestRemotePathAndNameENC = strDestName;
						}
						else 
						{
							// there is no %xx escaping allowed
							String strTmp = this.siteParams.GetResourceURI(strDestVolumePathAndName, false);
							strInetDestRemotePathAndNameENC = strTmp;
						}
						
    					WDLogMsgInfo("%s Renaming object: \"%s\" to: \"%s\"", this.strInetLogPrefix, strSrceVolumePathAndName, strDestVolumePathAndName);
	    					
    					retCode = inetRenameEx();
    					if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    						// check if we should retry
    						iCurRetries = iCurRetries + 1;
    						// A retry rebuilds both source and destination paths on the next pass
    						// before calling the hook again.
    						if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    						{                            
    							this.inetDisconnectEx();
    							WDLogMsgWarning("%s Command failed (%s), retrying...", this.strInetLogPrefix, m_strSRLastSubErrorStr);                                					
    							bTryAgain = true;
    							continue;
    						}            			
    						else 
    						{	    							
    							WDLogMsgError("%s Failed rename file for: \"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);
    						}				
    					}

    					if ( retCode == WD_RETCODE.WD_SUCCESS)
    						WDLogMsgInfo("%s Successfully renamed file: \"%s\"", this.strInetLogPrefix, strInetRemotePathAndNameRAW);    					

    					continue;
    				}
    			}

    			bIAmBusy = false;
			}
		}
    	catch (Exception e)
    	{
    		bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		m_strSRLastSubErrorStr = e.toString();
    	}
	    finally
        {
    			strInetLogPrefix = new String(strOldLogPrefix);
    			if (bCancelOperation) {
    				retCode = WD_RETCODE.WD_CANCEL;
    				bCancelOperation = false;
    			}
    			dtLastActivity = System.currentTimeMillis();
    	}
	    m_srSRLastError = retCode;

	    return (retCode);
    }

    /**
     * Fetches properties of one path into pNew[0]. Unlike the other wrappers it passes resolveLink
     * true, so a path that an earlier inetDirectory recorded in siteParams.symlinkMap is queried
     * at its target. It also retries a failed connect, without disconnecting first.
     */
    public WD_RETCODE inetGetProperties (String strVolumePathAndName, WDFileSystemObject[] pNew)
    {
	    WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
	    String strOldLogPrefix = new String(strInetLogPrefix);
	    int iCurRetries = 0;
	    boolean bTryAgain = false;		
		
	    try
	    {
    	    this.strInetLogPrefix = inetGetLogPrefix(Thread.currentThread().getStackTrace()[2].getMethodName());

		    if (this.bIAmBusy) 
    		{
    			WDLogMsgWarning("%s Reentrancy detected, returning WD_E_INET_BUSY", this.strInetLogPrefix);
    			retCode = WD_RETCODE.WD_E_INET_BUSY;
		    }
		    else 
		    {
    			this.bIAmBusy = true;

    			bTryAgain = true;
    			while (bTryAgain) 
    			{
    				bTryAgain = false;
    			
    			  	// The slot is cleared on each pass so a failed attempt cannot leave an object
    			  	// from an earlier pass; a null pNew is passed to the hook as it is.
    			  	if (pNew != null) {
    				  pNew[0] = null;
    				}    			      			

    				// attempt to connect to the inet server
    				retCode = this.inetConnectEx();
    				
    				if (retCode == WD_RETCODE.WD_SUCCESS) 
    				{
    					WDLogMsgDebug("%s strVolumePathAndName=[%s] (before preprocessing)", this.strInetLogPrefix, strVolumePathAndName);
    					
    					// map the volume path onto the remote and cache paths, resolving symlinks
    					strInetVolumePathAndName = this.inetPreprocessVolumePathAndNameEx (strVolumePathAndName, true);

    					WDLogMsgDebug("%s strInetVolumePathAndName=[%s] (post preprocessing)", this.strInetLogPrefix, strInetVolumePathAndName);

    					// grab properties...
    					retCode = this.inetGetPropertiesEx(pNew);
	    					
		    			if ( retCode != WD_RETCODE.WD_SUCCESS ) 
    					{
    				    	// check if we should retry
    				    	iCurRetries = iCurRetries + 1;
    				    	if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
    				    	{                            
    	    			    	this.inetDisconnectEx();
		    					WDLogMsgWarning("%s Command failed (%s), retrying...", this.strInetLogPrefix, m_strSRLastSubErrorStr);  
							    bTryAgain = true;
		    					continue;
		    		    	}            			
    				    	else 
    				    	{	    							
    	    					WDLogMsgError ("%s Failed retrieving properties for: \"%s\"", strInetLogPrefix, strInetRemotePathAndNameRAW);					
		    				}				
    					}

					    if ( retCode == WD_RETCODE.WD_SUCCESS)
						    WDLogMsgInfo("%s Successfully retrieved properties for: \"%s\"", strInetLogPrefix, strInetRemotePathAndNameRAW);    					
							
					    continue;
			        }
			        else 
			        { // hard error
				        // check if we should retry
				        iCurRetries = iCurRetries + 1;
				        // A failed connect draws on the same counter and rule, but retries without
				        // calling inetDisconnectEx.
				        if ( (iCurRetries <= this.siteParams.iInetCmdRetryCnt) && inetShouldRetryEx(retCode)) 
					    {                            
						    WDLogMsgWarning("%s Command failed (%s), retrying...", strInetLogPrefix, m_strSRLastSubErrorStr);  
					        bTryAgain = true;
    				    	continue;
					    }            			
						
			            // Not retrying: with bTryAgain false, continue ends the loop and the
			            // connect code is returned.
			            continue;
                    }
		        }

    			this.bIAmBusy = false;
    		}
	    }
    	catch (Exception e)
    	{
    		this.bIAmBusy = false;
    		WDCATCH(e);
    		retCode = WD_RETCODE.WD_E_MEMORY;
    		this.m_strSRLastSubErrorStr = e.toString();
	    }
    	finally
    	{
    		this.strInetLogPrefix = new String(strOldLogPrefix);
    		if (bCancelOperation) 
    		{
    			retCode = WD_RETCODE.WD_CANCEL;
    			bCancelOperation = false;
    		}
    		this.dtLastActivity = System.currentTimeMillis();
    	}
	    this.m_srSRLastError = retCode;

	    return (retCode);
    }

    // utility function
    public int GetLastReplyCode ()
    {
	    // process the last reply looking for the FTP/HTTP return code
	    int iRetCode = 0;

	    // Extracts a three-digit reply code. For server types 0, 2 and 4 the first three
	    // characters of inetLastReply are parsed; for others, characters 9 to 11 of the status
	    // line, e.g. "HTTP/1.1 207 Multi-Status" gives 207. A non-numeric strSiteServerType or any
	    // parse error prints a stack trace and leaves 0.
	    try {
            // status line ex: HTTP/1.1 200 OK\r\n 
            switch (Integer.valueOf(siteParams.strSiteServerType))
            {
                case 0:
                case 2:
                case 4:
                {
                    // look for reply code
                    String strLastReply = inetLastReply();

            	    int iLen = Math.min(3, strLastReply.length());                    
                	// A reply shorter than three characters yields 0; e.g. "550 No such file"
                	// parses to 550.
                	if (strLastReply.length() < 3) {
                		return (0);
                	}

                    String strRetCode = strLastReply.substring(0, iLen);
                    // A reply whose first three characters are not digits throws here, so the
                    // method returns 0.
                    iRetCode = Integer.valueOf(strRetCode);
                }; break;
                
                default:
                {
                    // statusLine is something like "HTTP/1.1 200 OK" or "HTTP/1.1 404 Not Found"
                    String statusLine = inetGetStatusLineEx();
                    // A status line shorter than 12 characters throws here and also yields 0.
                    String strRetCode = statusLine.substring(9, 12);
                    iRetCode = Integer.valueOf(strRetCode);
                    WDLogMsgDebug("%s statusLine=%s,strLastReply=%s,iRetCode=%d", strInetLogPrefix, inetGetStatusLineEx(), strRetCode, iRetCode);
                }; break;
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	        
        return (iRetCode);        
    }

    /**
     * Wrapper to properly handle inetLastReplyEx result
     * @return last reply
     */
    public String inetLastReply() {
        // Falls back to the empty string when the hook throws, so inetShouldRetryEx and
        // GetLastReplyCode get text they can inspect.
        String strLastReply = "";

        try {
            strLastReply = inetLastReplyEx();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return (strLastReply);
    }

    /**
     * Decides whether a failed operation is repeated: codes from WD_W_INET_FIRST to
     * WD_W_INET_LAST, WD_CANCEL, or a pending cancel never retry; otherwise the last reply is
     * searched case-insensitively for the listed words, where a match stops retrying and no match
     * allows it.
     */
    public boolean inetShouldRetryEx (WD_RETCODE retCode)
    {
	    // process the last reply looking for the FTP/HTTP return code
	    String strLastReply = "";
	    // Starts true, so an exception inside the try still yields a retry.
	    boolean bShouldRetry = true;

        try {
    	    // First check and see what we had as the return value for the generic WebDrive error code
    	    if ( (retCode.value() >= WD_RETCODE.WD_W_INET_FIRST.value()) && (retCode.value() <= WD_RETCODE.WD_W_INET_LAST.value()) ) {
    		    // usually parsable errors from (S)FTP servers as to why a given request failed...
    		    bShouldRetry = false;
    		    return (bShouldRetry);
    	    }

    	    // Our WebDrive error codes indicate we want to bail instead of retry...	
    	    if ( (retCode == WD_RETCODE.WD_CANCEL) || bCancelOperation) {
	    	    bShouldRetry = false;
    		    return (bShouldRetry);
    	    }

    	    strLastReply = inetLastReply();

            // E.g. a reply "421 Timeout" lowercases to contain "timeout" and blocks the retry,
            // while "550 Permission denied" contains none of the words and allows it.
            String[] arrWords = new String[] { "timeout", "disconnected", "interrupted", "aborted", "broken pipe" };
            boolean bFound = false;

            // The loop stops at the first word found.
            for (int w = 0; !bFound && w < arrWords.length; w++) 
            {
                String strWord = arrWords[w];
                if ( strLastReply.toLowerCase().contains(strWord) ) 
                {
             	    bFound = true;
                }
            }

            if (!bFound)
		    {
        	    bShouldRetry = true;
		    }
		    else // one of the listed connection errors occurred
		    {
	    	    bShouldRetry = false;
		    }
        }
        catch (Exception e) 
        {
    		e.printStackTrace();
	    }

        return (bShouldRetry);
    }

    /**
     * One-argument form: passes false, so recorded symlink targets are never substituted.
     */
    public String inetPreprocessVolumePathAndNameEx (String a_strVolumePathAndName)
    {
    	return (inetPreprocessVolumePathAndNameEx(a_strVolumePathAndName, false));
    }

    /**
     * Maps a site-relative volume path onto strInetRemotePathAndNameENC,
     * strInetRemotePathAndNameRAW and strInetLocalCachePathAndName, and returns the path it stores
     * in strInetVolumePathAndName. Every wrapper calls it after connecting, and the hooks,
     * inetDirectory's symlink pass and the log lines read the fields it leaves behind.
     */
    public String inetPreprocessVolumePathAndNameEx (String a_strVolumePathAndName, boolean resolveLink)
    {
	    // NOTE: a_strVolumePathAndName is relative to the SITE, not the base URI...

        try {
            // For the server types tested here both forms are built with GetResourceURI and every
            // occurrence of the base URI plus slash becomes "/"; e.g. with base "/dav",
            // "/dav/docs/a.txt" becomes "/docs/a.txt".
            if (siteParams.isServerDAV() || siteParams.isServerDAVS() || siteParams.isServerCornerstone() || siteParams.isServerGD() || siteParams.isServerGDS()) 
            {
        	    // strip the base URI prefix so that paths are relative to it
        	    String strRootURI = WDUtils.WDUTIL_AddSlash(siteParams.GetBaseURI());
        	    
        	    // ENC for remote path and name...
        	    String strTmp = this.siteParams.GetResourceURI(a_strVolumePathAndName, bFeatCanUTF8);
        	    // replace reads strRootURI literally and replaces every occurrence,
        	    // not only a leading one.
        	    strTmp = strTmp.replace(strRootURI, "/");
        	    strInetRemotePathAndNameENC = String.format("%s", strTmp);

    		    // RAW for remote path and name...
        	    strTmp = this.siteParams.GetResourceURI (a_strVolumePathAndName, false);
        	    strTmp = strTmp.replace(strRootURI, "/");
        	    strInetRemotePathAndNameRAW = String.format("%s", strTmp);
    		
    		    // the cache path is the site cache path plus the RAW remote path
        	    strInetLocalCachePathAndName = WDUtils.WDUTIL_AddPathComponent (this.siteParams.GetSiteCachePath().getAbsolutePath(), strInetRemotePathAndNameRAW);
	        }
    	    else 
    	    {
                // FTP, FTPS and SFTP servers never get URL-encoded paths
                boolean doURLEncode = bFeatCanUTF8;
                if (siteParams.isServerFTP() || siteParams.isServerFTPS() || siteParams.isServerSFTP())
                {
                    doURLEncode = false;
                }

                // a known symlink destination replaces the volume path when asked for
                String linkDest = siteParams.symlinkMap.get(a_strVolumePathAndName);
                // Logged through Android Log on every call, independent of the WDSystemParams
                // logging switches.
                Log.d("WDInet", String.format("LINKDEST = %s", linkDest));
                // Substitution needs both a recorded target and resolveLink; e.g. after
                // inetDirectory maps "/docs/link" to "/data/real", inetGetProperties("/docs/link")
                // queries "/data/real" and the cache path follows the target too.
                if (linkDest != null && resolveLink)
                {
                    strInetRemotePathAndNameRAW = new String(linkDest);
                    // The recorded target is RAW, so ENC is encoded from it only when encoding
                    // applies to this server type.
                    strInetRemotePathAndNameENC = doURLEncode ? WDUtils.WDUTIL_URLEncode(strInetRemotePathAndNameRAW) : strInetRemotePathAndNameRAW;
                }
                else 
                {
                    // ENC for remote path and name
            	    strInetRemotePathAndNameENC = String.format("%s", siteParams.GetResourceURI(a_strVolumePathAndName, doURLEncode));

    		        // RAW for remote path and name for bookkeeping/cache dir reasons...
            	    strInetRemotePathAndNameRAW = String.format("%s", siteParams.GetResourceURI(a_strVolumePathAndName, false));
                }

    		    // the cache path is the site cache path plus the RAW remote path
        	    strInetLocalCachePathAndName = WDUtils.WDUTIL_AddPathComponent (this.siteParams.GetSiteCachePath().getAbsolutePath(), strInetRemotePathAndNameRAW);
    	    }

            // do not allow our RAW/ENC remote paths to contain nil strings...
            if (strInetRemotePathAndNameENC.isEmpty()) {
                strInetRemotePathAndNameENC = new String();
            }
    
            if (strInetRemotePathAndNameRAW.isEmpty()) {
                strInetRemotePathAndNameRAW = new String();
            }
    
    	    // The stored and returned volume path is the caller's string, not the mapped remote
    	    // path.
    	    strInetVolumePathAndName = a_strVolumePathAndName;

    	    // An empty root gets "/" appended for these server types, so "" is stored and returned
    	    // as "/".
    	    if ((siteParams.isServerDAV() || siteParams.isServerDAVS() || siteParams.isServerGD() || siteParams.isServerGDS() || siteParams.isServerSFTP() || siteParams.isServerGDrive() || siteParams.isServerDropBox())
    	    		&& (a_strVolumePathAndName == null || a_strVolumePathAndName.length() == 0)) 
    	    {
    		    // if we pass in the root of a remote site...we need to add a slash to this as inetDirectory is expecting one
    		    strInetVolumePathAndName = a_strVolumePathAndName + "/";
    	    }

    	    WDLogMsgDebug("%s inetPreprocessVolumePathAndNameEx(%s)", strInetLogPrefix, a_strVolumePathAndName);
    	    WDLogMsgDebug("%s  ->strInetRemotePathAndNameRAW=[%s]", strInetLogPrefix, strInetRemotePathAndNameRAW);
    	    WDLogMsgDebug("%s  ->strInetRemotePathAndNameENC=[%s]", strInetLogPrefix, strInetRemotePathAndNameENC);
    	    WDLogMsgDebug("%s  ->strInetLocalCachePathAndName=[%s]", strInetLogPrefix, strInetLocalCachePathAndName);
    	    WDLogMsgDebug("%s inetPreprocessVolumePathAndNameEx(%s)", strInetLogPrefix, a_strVolumePathAndName);
        }
        catch (Exception e) 
        {
    		// Exceptions such as a null siteParams are printed, and the method then returns
    		// whatever strInetVolumePathAndName already held, possibly from an earlier call.
    		e.printStackTrace();
        }

	    return (strInetVolumePathAndName);
    }

    /**
     * Returns "<short product name>/<major>.<minor>", e.g. major 3 and minor 1 give "X/3.1" for
     * short name X, unless siteParams.strHttpUserAgent is non-empty, in which case that string is
     * returned instead.
     */
    public String inetGetUserAgentString ()
    {
        // Stays null when building the default string throws before the first assignment.
        String strUserAgent = null;
        
		try {
			// make up a string with our product and version...
			strUserAgent = String.format("%s/%d.%d", WDSystemParams.GetProductNameShort(), Integer.valueOf(WDSystemParams.GetSystemParams().GetProductVersionMajor()), Integer.valueOf(WDSystemParams.GetSystemParams().GetProductVersionMinor()));
			String strHttpUserAgent = siteParams.strHttpUserAgent;
			
			if (strHttpUserAgent != null && strHttpUserAgent.length() > 0) {
                strUserAgent = strHttpUserAgent;
			}
		} 
		catch (Exception e) 
        {
			WDCATCH(e);
		}
        
        return (strUserAgent);
    }

	
    /**
     * Dump all HTTP(S) request headers, and HTTP(S) data as applicable
     */
    public void inetDumpProtocolSpecifics() {
        // Dumps when siteParams is null, or when protocol tracing is on and the server type is not
        // 0, 2 or 4; everything goes to the debug log.
        boolean do_dump = false;

        try {
            if (siteParams == null) {
                do_dump = true;
            }
            else if (siteParams.bInetTraceProtocol) {
                switch (Integer.valueOf(siteParams.strSiteServerType)) {
                    case 0:
                    case 2:
                    case 4:
                        // do not dump protocol stuff for these types of servers!
                        break;

                    default:
                        do_dump = true;
                        break;
                }
            }

            if (do_dump) {
                WDLogMsgDebug ("%s ****** HTTP REQUEST ******", strInetLogPrefix);

                // grab and parse outgoing request
                String strTmp = inetGetConfigEx ("SentHeaders");              	
                // CRLF pairs become LF before splitting so each header prints on its own line;
                // empty lines are skipped.
                strTmp = strTmp.replaceAll ("\r\n", "\n");            		

                // split the request on newlines...
                String[] arrayRequestHeader = strTmp.split("\n");
                
                if (arrayRequestHeader != null && arrayRequestHeader.length > 0) {
                    // dump each line...
                    for (int w = 0; w < arrayRequestHeader.length; w++)
                    {
                        String strCur = arrayRequestHeader[w];
                        if (strCur != null && strCur.length() > 0)
                        {
                            WDLogMsgDebug ("%s %s", strInetLogPrefix, strCur);
                        }
                    }
                }
                
                strTmp = inetGetConfigEx("TransferredRequest");                
                strTmp = strTmp.replaceAll ("\r\n", "\n");
            
            	// split the request on newlines...
            	arrayRequestHeader = strTmp.split("\n");            	
            	
            	if (arrayRequestHeader != null && arrayRequestHeader.length > 0) {
                    // dump each line...
	            	for (int w = 0; w < arrayRequestHeader.length; w++)
		            {
                    	String strCur = arrayRequestHeader[w];
                        if (strCur != null && strCur.length() > 0)
                        {
                        	WDLogMsgDebug ("%s %s", strInetLogPrefix, strCur);
                        }
		            }
            	}            	

                // grab incoming response data...
                WDLogMsgDebug ("%s ****** HTTP REQUEST ******", strInetLogPrefix);
                WDLogMsgDebug ("%s ****** HTTP RESPONSE ******", strInetLogPrefix);
                WDLogMsgDebug ("%s %s", strInetLogPrefix, inetGetStatusLineEx());
                
                // NOTE: for some reason, this call must happen in order to get the onHeader callback to get called to dump incoming headers...
                inetGetParsedHeadersEx();

                // The transferred data is logged as one message after the parsed-headers call,
                // however long it is.
                strTmp = inetGetConfigEx("TransferredData");
                WDLogMsgDebug ("%s %s", strInetLogPrefix, strTmp);

                WDLogMsgDebug ("%s ****** HTTP RESPONSE ******", strInetLogPrefix);                
            }
        }
        catch (Exception e) 
        {
        	Log.e("Webdrive:WDErrorHandler", "Exception: ");
            WDCATCH(e);
        }
    }
    
    /**
     * Same dump, read directly from the HTTPS engine the caller supplies and not gated by tracing
     * settings; response headers are listed from the engine's parsed HeaderList rather than
     * through onHeader.
     */
    public void inetDumpProtocolSpecifics(WDInetEngineHTTPS httpengine) {
        try {
            WDLogMsgDebug ("%s ****** HTTP REQUEST ******", strInetLogPrefix);

            // grab and parse outgoing request
            String strTmp = httpengine.config ("SentHeaders");              	
            strTmp = strTmp.replaceAll ("\r\n", "\n");            		

            // split the request on newlines...
            String[] arrayRequestHeader = strTmp.split("\n");
            
            if (arrayRequestHeader != null && arrayRequestHeader.length > 0) {
                // dump each line...
                for (int w = 0; w < arrayRequestHeader.length; w++)
                {
                    String strCur = arrayRequestHeader[w];
                    if (strCur != null && strCur.length() > 0)
                    {
                        WDLogMsgDebug ("%s %s", strInetLogPrefix, strCur);
                    }
                }
            }
            
            strTmp = httpengine.config("TransferredRequest");                
            strTmp = strTmp.replaceAll ("\r\n", "\n");
        
        	// split the request on newlines...
        	arrayRequestHeader = strTmp.split("\n");            	
        	
        	if (arrayRequestHeader != null && arrayRequestHeader.length > 0) {
                // dump each line...
            	for (int w = 0; w < arrayRequestHeader.length; w++)
	            {
                	String strCur = arrayRequestHeader[w];
                    if (strCur != null && strCur.length() > 0)
                    {
                    	WDLogMsgDebug ("%s %s", strInetLogPrefix, strCur);
                    }
	            }
        	}            	

            // grab incoming response data...
            WDLogMsgDebug ("%s ****** HTTP REQUEST ******", strInetLogPrefix);
            WDLogMsgDebug ("%s ****** HTTP RESPONSE ******", strInetLogPrefix);
            WDLogMsgDebug ("%s %s", strInetLogPrefix, httpengine.getStatusLine());
            
            // dump the parsed response headers
            HeaderList hl = httpengine.getParsedHeaders();
            // Each header prints as "field: value", in the list's order.
            for (int j = 0; j < hl.size(); j++) {                        
                Header h = hl.get(j);			
                WDLogMsgDebug ("%s %s: %s", strInetLogPrefix, h.getField(), h.getValue());                        
            }

            strTmp = httpengine.config("TransferredData");
            WDLogMsgDebug ("%s %s", strInetLogPrefix, strTmp);

            WDLogMsgDebug ("%s ****** HTTP RESPONSE ******", strInetLogPrefix);                
        }
        catch (Exception e) 
        {
        	Log.e("Webdrive:WDErrorHandler", "Exception: ");
            WDCATCH(e);
        }
    }
	
    /**
     * Forwards to inetConfigHttpEx with no busy guard, prefix change or activity stamp.
     */
    public void inetConfigHttp() 
    {
        inetConfigHttpEx();
    }

    /**
     * Attempt to interrupt an executing method - this is provided to allow the user the ability to cancel a request that is presently running.
     */
    public WD_RETCODE inetInterruptEx() {
        // Base hooks from here on log a fatal message naming the runtime class and return
        // WD_E_OTHER or an empty value; e.g. inetDirectory on the base class gets WD_E_OTHER from
        // inetConnectEx and ends with that code.
        WDLogMsgFatal("inetInterruptEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    
	
    /**
     * Connection and disconnection routines
     */    
    public WD_RETCODE inetConnectEx() {
        // Called at the start of every pass of every file wrapper, including after a retry's
        // disconnect, and by inetConnect.
        WDLogMsgFatal("inetConnectEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    

    /**
     * Called directly, outside the busy guard, by inetInterrupt, by inetConnect's idle check and
     * before each retry.
     */
    public WD_RETCODE inetDisconnectEx() {
        WDLogMsgFatal("inetDisconnectEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    	

    /**
     * Directory method
     */
    public WD_RETCODE inetDirectoryEx() {
        // Results reach the caller only through filesysNamesCache and filesysObjectsCache, which
        // inetDirectory clears before this call and copies out after a success.
        WDLogMsgFatal("inetDirectoryEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    	

    /**
     * Upload and download methods
     */
    public WD_RETCODE inetUploadEx() {
        // inetUpload sets strInetLocalCachePathAndName to the local file and the remote RAW/ENC
        // fields before calling this.
        WDLogMsgFatal("inetUploadEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    	

    /**
     * inetDownload sets strInetLocalCachePathAndName to the local target and the remote RAW/ENC
     * fields before calling this.
     */
    public WD_RETCODE inetDownloadEx() {
        WDLogMsgFatal("inetDownloadEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    

    
    /**
     * Create, Remove, Delete and rename file utilities.
     */
    public WD_RETCODE inetCreateDirectoryEx () {
        // Runs after preprocessing has set the RAW and ENC remote paths of the directory to
        // create.
        WDLogMsgFatal("inetCreateDirectoryEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    
    
    /**
     * Runs after preprocessing has set the RAW and ENC remote paths of the directory to remove.
     */
    public WD_RETCODE inetRemoveDirectoryEx () {
        WDLogMsgFatal("inetRemoveDirectoryEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    
    
    /**
     * Runs after preprocessing has set the RAW and ENC remote paths of the file to delete.
     */
    public WD_RETCODE inetDeleteFileEx () {
        WDLogMsgFatal("inetDeleteFileEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    
   
    /**
     * inetRename puts the source in the strInetRemotePathAndName fields and the destination in the
     * strInetDestRemotePathAndName fields before calling this.
     */
    public WD_RETCODE inetRenameEx() {
        WDLogMsgFatal("inetRenameEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}    
    
    /**
     * Properties method
     */
    public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew) {
        // Results go to pNew[0]; inetDirectory passes a fresh one-slot array, while
        // inetGetProperties passes the caller's array, cleared first and possibly null.
        WDLogMsgFatal("inetGetPropertiesEx(%s) not implemented", getClass().getName());
		return WD_RETCODE.WD_E_OTHER;
	}

    /**
     * The base text contains none of inetShouldRetryEx's words, so failures count as retryable,
     * and GetLastReplyCode fails to parse "Not" and yields 0.
     */
    public String inetLastReplyEx() {
        WDLogMsgFatal("inetLastReplyEx(%s) not implemented", getClass().getName());
        return "Not Implemented";
    }

    /**
     * Returning false here makes inetDisconnect log a successful disconnect.
     */
    public boolean inetIsConnectedEx() {
        WDLogMsgFatal("inetIsConnectedEx(%s) not implemented", getClass().getName());
        return (false);
    }

    /**
     * An empty string gives the header sections of the dump no lines to print.
     */
    public String inetGetConfigEx(String strName) {
        WDLogMsgFatal("inetGetConfigEx(%s) not implemented", getClass().getName());
        return "";
    }
    
    /**
     * An empty status line makes GetLastReplyCode's substring throw, so it yields 0.
     */
    public String inetGetStatusLineEx() {
        WDLogMsgFatal("inetGetStatusLineEx(%s) not implemented", getClass().getName());
        return ("");
    }

    public void inetGetParsedHeadersEx() {
        WDLogMsgFatal("inetGetParsedHeadersEx(%s) not implemented", getClass().getName());
    }

    /**
     * Reached only through inetConfigHttp.
     */
    public void inetConfigHttpEx() {
        WDLogMsgFatal("inetConfigHttpEx(%s) not implemented", getClass().getName());
    }

    /**
     * WebDrive Specific Inet Callbacks
     */

    /**
     * Reports connection status information.
     */
    protected void onConnectionStatus (String connectionEvent, int statusCode, String description) {
        // The callbacks log only when siteParams.bInetTraceProtocol is set; onConnectionStatus and
        // onError have no try block, so a null siteParams there throws to the engine.
        if (this.siteParams.bInetTraceProtocol) {
            WDLogMsgInfo("%s:onConnectionStatus(connectionEvent=%s, statusCode=%d, description=%s)", getClass().getName(), connectionEvent, statusCode, description);
        }
    }

    /**
     * Fires when the embedded Web client in the product connects to a server. 
     */
    public void onConnected (int statusCode, String description) {
        try {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onConnected(statusCode=%d, description=%s)", getClass().getName(), statusCode, description);
            }
        } catch (Exception e) {
            WDCATCH(e);
        }
        
        return;
    }

    /**
     * Fires when the client is disconnected from the server. 
     */
    public void onDisconnected (int statusCode, String description) {
        try {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onDisconnected(statusCode=%d,description=%s", getClass().getName(), statusCode, description);
            }
        }
        catch (Exception e) {
            WDCATCH(e);
        }
    }

    /**
     * Fires when the client encounters an error. 
     */
    protected void onError (int errorCode, String description) {
        if (this.siteParams.bInetTraceProtocol) {
            WDLogMsgError("%:onError(errorCode=%d/0x%x,description=%s)", getClass().getName(), errorCode, errorCode, description);
        }
        
        // If we encounter an error during connection...stash details so we can capture them in inetConnect()...
        if (this.bIsConnecting) {
            WDLogMsgError("Error during connection!");

            // Errors outside the connection phase are only traced, never stored in the sub-error
            // fields.
            this.m_iSRLastSubError = errorCode;
            this.m_strSRLastSubErrorStr = description;
        }
    }

    /**
     * This event is fired when a file transfer starts.
     */
    public void onStartTransfer (int direction) {
        try {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onStartTransfer(direction=%d)", getClass().getName(), direction);
            }
            
            // initialize progress data
            this.llCurrentBytes = 0;
            // Only the byte count and percent are reset; llTotalBytes is left as it was.
            this.iPercentComplete = 0;
            
            return;
        }
        catch (Exception e) {
            WDCATCH(e);
        }
    }

    /**
     * This event is fired multiple times during a file transfer (i.e. after every block transfer).
     */
    public boolean onTransfer (int direction, long bytesTransferred, int percentDone, byte[] text) {
        try {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onTransfer(direction=%d,bytesTransferred=%d,percentDone=%d)", getClass().getName(), direction, bytesTransferred, percentDone);            	            
            }

            // skip onTransfer if we are still in the connection phase.
            if (!this.bIsConnecting) {
                // Both values are replaced, not accumulated, so they hold the engine's latest
                // running totals.
                this.llCurrentBytes = bytesTransferred;
                this.iPercentComplete = percentDone;
            
                // sendToTarget enqueues the message, so the Handler processes it on its own thread
                // after this callback returns.
                if (this.mProgressHandler != null) {
                    // direction 1 is reported as message 1001, any other as 1002
                    int iMessage = 1002;
                    if (direction == 1) 
                    {
                        iMessage = 1001;
                    }
                    
                    // bytes transferred are passed as the message object
                    this.mProgressHandler.obtainMessage(iMessage, new Long(bytesTransferred)).sendToTarget();
                }
            }
        }
        catch (Exception e) {
            WDCATCH(e);
        }

        // The return value mirrors bCancelOperation, so after inetInterrupt every later progress
        // report returns true to the engine.
        return this.bCancelOperation;
    }

    /**
     * This event is fired when a file transfer ends.
     */
    public void onEndTransfer (int direction) {
        try {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onEndTransfer(direction=%d)", getClass().getName(), direction);
            }
        }
        catch (Exception e) {
            WDCATCH(e);
        }
    }

    public void onStatus(String HTTPVersion, int statusCode, String description)
    {
    	try
    	{
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onStatus(HTTPVersion=%s,statusCode=%d,description=%s)", getClass().getName(), HTTPVersion, statusCode, description);
            }
    	}
    	catch (Exception e) 
    	{
    		WDCATCH(e);
        }
    }
    
    /**
     * This event is fired during SSL negotiations to
     * relay information about the progress of the SSL handshake. 
     */
   public void onSSLStatus(String message)
   {
   	    try
       	{
               if (this.siteParams.bInetTraceProtocol) {
                   WDLogMsgInfo("%s:onSSLStatus(message=%s)", getClass().getName(), message);
               }
       	}
       	catch (Exception e) 
       	{
       		WDCATCH(e);
        }
   }
   
   /**
    * This event is fired during SSH negotiations (for SFTP transfers) to
    * relay information about the progress of the SSH handshake. 
    */
  public void onSSHStatus(String message)
  {
  	    try
      	{
              if (this.siteParams.bInetTraceProtocol) {
                  WDLogMsgInfo("%s:onSSLStatus(message=%s)", getClass().getName(), message);
              }
      	}
      	catch (Exception e) 
      	{
      		WDCATCH(e);
       }
  }
  
  
   /**
    * This event is fired when SSL authentication is requested
    */
   public void onSSLServerAuthentication(byte[] certEncoded, String certSubject,
           String certIssuer, String status, boolean[] accept) {
	   try
      {
          if (this.siteParams.bInetTraceProtocol) {
              WDLogMsgInfo("%s:onSSLServerAuthentication(certSubject=%s)", getClass().getName(), certSubject);
          }
          // leave the engine's own certificate validation result in accept[0]
      }
      catch (Exception e)
      {
          WDCATCH(e);
      }
   }
   
    /**
     * This event is fired for every header line received by the HTTP client. It is only
     * fired once per header, even for multiple header lines with the same name.
     */
    public void onHeader(String field, String value)
    {
        try
        {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onHeader(field=%s,value=%s)", getClass().getName(), field, value);
            }

            // process authentication scheme
            if (!bAuthSchemeSupported) {
                // The header name is compared with equals, so only the exact spelling
                // "WWW-Authenticate" is examined.
                if (field.equals("WWW-Authenticate")) 
                {
                    // Scheme 1 looks for "Digest", 2 for "NTLM", 3 for "Negotiate" and any other
                    // value for "Basic"; the match is a case-sensitive substring, so "Basic
                    // realm=x" sets the flag under the default scheme.
                    switch (this.siteParams.iHttpAuthScheme) {
                        case 1: {                            
                            int r = value.indexOf("Digest");
                            if (r >= 0) {
                                WDLogMsgInfo("%s Supports DIGEST authentication", this.strInetLogPrefix);
                                bAuthSchemeSupported = true;
                            }
                        }; break;

                        case 2: {
                            int r = value.indexOf("NTLM");
                            if (r >= 0) {
                                WDLogMsgInfo("%s Supports NTLM authentication", this.strInetLogPrefix);
                                bAuthSchemeSupported = true;
                            }                            
                        }; break;

                        case 3: {
                            int r = value.indexOf("Negotiate");
                            if (r >= 0) {
                                WDLogMsgInfo("%s Supports NEGOTIATE authentication", this.strInetLogPrefix);
                                bAuthSchemeSupported = true;
                            }                            
                        }; break;
                            
                        default: { // basic authentication
                            int r = value.indexOf("Basic");
                            if (r >= 0) {
                                WDLogMsgInfo("%s Supports BASIC authentication", this.strInetLogPrefix);
                                bAuthSchemeSupported = true;
                            }                            
                        }; break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            WDCATCH(e);
        }
    }

    public boolean onRedirect(String location)
    {
    	// cancel is never changed, so redirects are never cancelled here.
    	boolean cancel = false;
    	try {
            if (siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onRedirect(location=%s)", getClass().getName(), location);
            }    		
    	}
    	catch (Exception e) 
    	{
    		WDCATCH(e);
    	}
    	return(cancel);
    }
    
    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
    {
        try
        {
            if (this.siteParams.bInetTraceProtocol) {
                WDLogMsgInfo("%s:onSetCookie(name=%s, value=%s, expires=%s, domain=%s, path=%s, secure=%s)", getClass().getName(), name, value, expires, domain, path, Boolean.toString(secure));
            }
        }
        catch (Exception e) 
        {
            WDCATCH(e);
        }
    }
    
    /**
     * This event is fired at the end of every XML element.
     */
    public void onEndElement(String namespace, String element, String QName, boolean isEmpty) {
    	// Logs through Android Log at error level on every call, regardless of the trace setting.
    	Log.e("WDKayako", String.format("onEndElement(namespace=%s,element=%s,QName=%s,isEmpty=%s)", namespace, element, QName, Boolean.toString(isEmpty)));
    }  
}
