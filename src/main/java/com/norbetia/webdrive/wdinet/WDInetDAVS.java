/*
 * Connects the app's remote file operations to a WebDAV engine: connect, list a folder, read one
 * entry's properties, download, upload, create a folder, delete and rename. Each operation clears
 * the last error and sets up the shared engine's property list, depth, timeout and headers. It
 * then builds a full URI with inetMakeResourceURI and makes one engine request. An ElvoVoException
 * becomes a WD_RETCODE, and its code and message are kept for inetShouldRetryEx. Property results
 * come back through listener callbacks, mainly resourceProperties, which reads the engine depth to
 * tell a single-entry lookup (1) from a folder listing (2) and fills the base caches through
 * objectFromProperties. Callbacks are ignored while bIsConnecting is set, from inetConnectEx until
 * the connected event.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import elvovo.DAVProperty;
import elvovo.DAVPropertyList;
import elvovo.Header;
import elvovo.HeaderList;
import elvovo.ElvoVoException;
import elvovo.WebdavsConnectedEvent;
import elvovo.WebdavsConnectionStatusEvent;
import elvovo.WebdavsDirListEvent;
import elvovo.WebdavsDisconnectedEvent;
import elvovo.WebdavsEndTransferEvent;
import elvovo.WebdavsErrorEvent;
import elvovo.WebdavsEventListener;
import elvovo.WebdavsHeaderEvent;
import elvovo.WebdavsRedirectEvent;
import elvovo.WebdavsResourcePropertiesEvent;
import elvovo.WebdavsSSLServerAuthenticationEvent;
import elvovo.WebdavsSSLStatusEvent;
import elvovo.WebdavsSetCookieEvent;
import elvovo.WebdavsStartTransferEvent;
import elvovo.WebdavsStatusEvent;
import elvovo.WebdavsTransferEvent;

import java.util.HashMap;
import java.util.TooManyListenersException;

// ////////////////////////////////////////////////////////////////
//protocol specific to HTTP (DAVS uses same connectivity settings)
// ////////////////////////////////////////////////////////////////
public class WDInetDAVS extends WDInet implements WebdavsEventListener
{
	public String strHomeDir = new String();
    /**
     * Code and message of the most recent ElvoVoException. Each operation except
     * inetGetPropertiesEx clears both at its start, so inetShouldRetryEx and inetLastReplyEx only
     * see the failure of the latest call.
     */
    int lastErrorCode = 0;
    String lastReply = null;
    /**
     * One engine serves every operation, and its depth, property list, timeout and extra headers
     * persist between calls. Each operation therefore sets the values it relies on instead of
     * assuming defaults.
     */
    WDInetEngineDAVS engine = new WDInetEngineDAVS(this);

    /**
     * Registers this object as the engine's event listener. If registration throws, only a stack
     * trace is printed and the object still constructs, but no callbacks reach it, so listings and
     * property lookups would fill nothing.
     */
    public WDInetDAVS(WDSiteParams newSiteParams)
	{
		super(newSiteParams);
		try {
			engine.addWebdavsEventListener(this);
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		}
	}

    @Override
    public boolean inetIsConnectedEx()
    {
        if (engine != null)
            return engine.isConnected();
        else
            return false;
    }

    @Override
    public String inetLastReplyEx()
    {
        // Returns an empty string instead of null when no failure has been recorded since the last
        // operation cleared lastReply.
        if (lastReply != null)
            return lastReply;
        else
            return "";
    }

    @Override
    public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName)
    {
        // An empty path becomes the root "/" before the base processing runs. A null path throws
        // inside the try, is only printed, and null is passed on to the base method.
        try{
            if(strVolumePathAndName.length()==0)
                strVolumePathAndName = new String("/");
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
        return super.inetPreprocessVolumePathAndNameEx(strVolumePathAndName);
    }


    /**
     * Does nothing but report success when the engine is already connected. Otherwise it
     * configures HTTP, authentication and credentials and probes the root URI. Any non-success
     * result leaves the engine marked disconnected with its credentials cleared.
     */
    @Override
    public WD_RETCODE inetConnectEx()
    {
        boolean bFirstTime;
        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;

        try{
            // Cleared so a stale error from an earlier operation cannot steer retry decisions
            // after this connect.
            lastErrorCode = 0;
            lastReply = null;

            WDInetEngineDAVS engine = this.engine;
            if(!engine.isConnected())
            {
                WDLogMsgInfo("%s Connecting to %s server", strInetLogPrefix, siteParams.GetSiteProtocolName());

                inetConfigHttp();

                // Cleared before the probe, so after a failed first attempt it is true only if
                // something set it while that request ran; the 401 branch below relies on this.
                bAuthSchemeSupported = false;

                // Maps the site's setting to the engine's scheme number, as the log lines state: 1
                // (DIGEST) stays 1, 2 (NTLM) becomes 4, 3 (NEGOTIATE) becomes 5, and any other
                // value, including 0, falls back to BASIC as 0.
                switch (siteParams.iHttpAuthScheme)
                {
                    case 1:
                        WDLogMsgInfo("%s Using DIGEST authentication", this.strInetLogPrefix);
                        engine.setAuthScheme(1);
                        break;
                    case 2:
                        WDLogMsgInfo("%s Using NTLM authentication", this.strInetLogPrefix);
                        engine.setAuthScheme(4);
                        break;
                    case 3:
                        WDLogMsgInfo("%s Using NEGOTIATE authentication", this.strInetLogPrefix);
                        engine.setAuthScheme(5);
                        break;
                    default:
                        WDLogMsgInfo("%s Using BASIC authentication", this.strInetLogPrefix);
                        engine.setAuthScheme(0);
                        break;
                }

                engine.setUser(siteParams.strSiteUsername);
                engine.setPassword(siteParams.GetSitePassword());

                // Redirects are followed, but each one still passes through the redirect callback,
                // where the base onRedirect decides whether to accept it.
                engine.setFollowRedirects(1);

                //Decide what Webdav/DAV properties we want.
                engine.getProperties().clear();
                // Only the href property is requested, since the connect probe needs the server to
                // answer, not entry details.
                engine.getProperties().add(new DAVProperty("href"));

                engine.setDepth(1);		//We only need the props for the current directory		

                //Set current folder
                strInetCurrentRemotePath = strInetRemotePathAndNameRAW;

                // Makes resourceProperties ignore every result until the connected event clears
                // this flag, so the probe's replies never reach the file caches.
                this.bIsConnecting = true;

                WDLogMsgInfo("%s Connecting to: %s with Username: %s" ,strInetLogPrefix, siteParams.GetRootURI(false),  siteParams.strSiteUsername);

                // An empty cookie jar marks a first attempt. Only a first attempt that fails with
                // 401 gets the second try below.
                bFirstTime = false;
                if (engine.getCookies().size() == 0) {
                    bFirstTime = true;
                }

                try
                {
                    m_iSRLastSubError = 0;
                    m_strSRLastSubErrorStr = "";
                    // This request is what opens the connection. Callbacks fire during it, and a
                    // thrown ElvoVoException carries the sub-error code and text copied into the
                    // fields below.
                    engine.findPropertyNames(siteParams.GetRootURI(false)); //THE CODE THAT ACTUALLY CONNECTS TO THE SITE.
                    iRetCode = WD_RETCODE.WD_SUCCESS;

                    inetDumpProtocolSpecifics();

                }
                catch (ElvoVoException exc)
                {
                    inetDumpProtocolSpecifics();
                    m_iSRLastSubError = exc.getCode();
                    m_strSRLastSubErrorStr = exc.getMessage();
                    iRetCode = WD_RETCODE.WD_E_INET_CONNECT;

                    // Example: a first connect gets 401. If the scheme was not flagged as
                    // supported, the result is the bad-auth-scheme warning and no second request
                    // is sent. Otherwise the probe runs once more, and a second failure is
                    // reported as a plain logon failure.
                    if (bFirstTime && (this.GetLastReplyCode() == 401))
                    {
                        try {
                            //Decide what we want to do next
                            if (!bAuthSchemeSupported)
                            {
                                iRetCode = WD_RETCODE.WD_W_INET_LOGONFAILED_BADAUTHSCHEME;
                            }
                            else
                            {
                                m_iSRLastSubError = 0;
                                m_strSRLastSubErrorStr = "";
                                engine.findPropertyNames(siteParams.GetRootURI(false));
                                iRetCode = WD_RETCODE.WD_SUCCESS;
                            }
                        }
                        catch (ElvoVoException exc2)
                        {
                            inetDumpProtocolSpecifics();
                            m_iSRLastSubError = exc2.getCode();
                            m_strSRLastSubErrorStr = exc2.getMessage();
                            iRetCode = WD_RETCODE.WD_W_INET_LOGONFAILED;
                        }
                    }
                }
            }
            else
            {
                WDLogMsgInfo("%s Already connected to %s server!", this.strInetLogPrefix, siteParams.GetSiteProtocolName());
                iRetCode = WD_RETCODE.WD_SUCCESS;
            }

            // Any failure, including the auth warnings, drops the connected state and the
            // credentials, so the next call to inetConnectEx starts from scratch.
            if (iRetCode != WD_RETCODE.WD_SUCCESS)
            {
                engine.setConnected(false);
                engine.setUser("");
                engine.setPassword("");
            }
        }
        catch (ElvoVoException e )
        {
            // Reached when one of the setup calls before the probe throws, because the probe's own
            // exceptions are caught above. Cleanup is attempted again, and a failure there
            // overwrites the recorded error with the cleanup's error.
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();

            WDLogMsgError("%s Connection Error: %s", this.strInetLogPrefix, e);
            iRetCode = WD_RETCODE.WD_E_INET_CONNECT;
            m_strSRLastSubErrorStr = e.toString();

            try {
                engine.setConnected(false);
                engine.setUser("");
                engine.setPassword("");
            } catch (ElvoVoException e1) {
                e1.printStackTrace();
                lastErrorCode = e1.getCode();
                lastReply = e1.getMessage();
            }
        }
        return iRetCode;
    }

    @Override
    public WD_RETCODE inetDisconnectEx()
    {
        // Marks the engine disconnected, resets it and clears the credentials. An engine exception
        // at any step stops the rest and returns WD_E_INET_DISCONNECT.
        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;
        try{
            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetDisconnectEx() begin...", strInetLogPrefix);
            engine.setConnected(false);
            engine.reset();
            engine.setUser("");
            engine.setPassword("");
            WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);
        }
        catch (ElvoVoException e )
        {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_DISCONNECT;
            WDLogMsgError("%s inetDisconnectEx() failed: %s",strInetLogPrefix , e.toString());
        }
        return iRetCode;

    }

    @Override
    public WD_RETCODE inetDirectoryEx()
    {
        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;
        // The raw path is captured before the slash handling below, so the failure log names the
        // path as the caller gave it.
        String strTarget = this.strInetRemotePathAndNameRAW;

        try{
            lastErrorCode = 0;
            lastReply = null;

            //Make sure the path is properly slash terminated for the dav operation to complete successfully.

            if (siteParams.bSiteDavAddTrailingSlash)
            {
                // Changes the encoded path field itself, so later operations on this object also
                // see the slash. The request URI below is slash-terminated in either case.
                if (!this.strInetRemotePathAndNameENC.endsWith("/"))
                    strInetRemotePathAndNameENC += "/";
            }
            WDLogMsgDebug("%s inetDirectoryEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);

            // Either asks the server for all properties or names the eight that
            // objectFromProperties understands; any other property names reach that parser and are
            // skipped.
            if (siteParams.bSiteDavUseALLPROP)
            {
                //ask for all
                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("allprop"));
            }
            else
            {
                //or ask for these eight props..
                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("getcontentlength"));		//entry size
                engine.getProperties().add(new DAVProperty("resourcetype"));			//file or folder
                engine.getProperties().add(new DAVProperty("getlastmodified"));			//recently modified time
                engine.getProperties().add(new DAVProperty("creationdate"));			//creation date per webdav spec
                engine.getProperties().add(new DAVProperty("srt_creationtime"));			//creation date per SRT magic
                engine.getProperties().add(new DAVProperty("srt_modifieddate"));			//modified date per SRT magic
                engine.getProperties().add(new DAVProperty("srt_proptimestamp"));
                engine.getProperties().add(new DAVProperty("collection"));
            }

            // Depth 2 is also the mode flag that makes resourceProperties treat each reply as a
            // folder entry rather than a single lookup.
            engine.setDepth(2);		//We need the props for the current dir and its contents	
            //Set current folder

            this.strInetCurrentRemotePath = this.strInetRemotePathAndNameRAW;

            // Reset so that a lookup done earlier on this object has no effect on how this
            // listing's replies are handled.
            bFoundResource = false;
            String strResourceURI = this.inetMakeResourceURI(WDUtils.WDUTIL_AddSlash(this.strInetRemotePathAndNameENC));
            // Replies arrive through resourceProperties while this call runs, adding each entry to
            // filesysNamesCache and filesysObjectsCache before it returns.
            engine.findProperties(strResourceURI);

            WDLogMsgDebug("%s inetDirectoryEx(%s) success.", strInetLogPrefix, this.strInetRemotePathAndNameENC);
            inetDumpProtocolSpecifics();
        }
        catch (ElvoVoException e )
        {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
            WDLogMsgError("%s inetDirectoryEx(%s) failed: %s", strInetLogPrefix, strTarget, this.m_strSRLastSubErrorStr);
        }
        return iRetCode;
    }

    @Override
    public WD_RETCODE inetDownloadEx()
    {

        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;

        try{
            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetDownloadEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);

            engine.setDepth(2);
            // The engine downloads the resource straight into the local cache file instead of
            // returning the data.
            engine.setLocalFile(strInetLocalCachePathAndName);

            String strResourceURI = this.inetMakeResourceURI(strInetRemotePathAndNameENC);

            WDLogMsgDebug("getResource(%s,localFile=%s)", strResourceURI, strInetLocalCachePathAndName);
            //no timeout while the transfer runs
            engine.setTimeout(0);
            // The finally block puts the command timeout back even when the transfer throws, so
            // later short commands are not left without a timeout.
            try {
                engine.getResource(strResourceURI);
            } finally {
                engine.setTimeout(siteParams.iInetCmdTimeout);
            }

            WDLogMsgDebug("%s inetDownloadEx(%s) success.", strInetLogPrefix, this.strInetRemotePathAndNameENC);
        }
        catch (ElvoVoException e )
        {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
            WDLogMsgError("%s inetDownloadEx(%s) failed: %s", strInetLogPrefix, this.strInetRemotePathAndNameENC, this.m_strSRLastSubErrorStr);
        }
        return iRetCode;
    }

    @Override
    public WD_RETCODE inetUploadEx()
    {

        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;
        try{
            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetUploadEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);
            engine.setDepth(2);
            engine.setLocalFile(strInetLocalCachePathAndName);

            // Uploads from the same local cache file that a download writes to, at the URI built
            // from the encoded remote path.
            String strResourceURI = this.inetMakeResourceURI(strInetRemotePathAndNameENC);
            WDLogMsgDebug("putResource(%s,localFile=%s)", strResourceURI, strInetLocalCachePathAndName);
            //no timeout while the transfer runs
            engine.setTimeout(0);
            try {
                // As in inetDownloadEx, the command timeout is restored whether the upload
                // completes or throws.
                engine.putResource (strResourceURI);
            } finally {
                engine.setTimeout(siteParams.iInetCmdTimeout);
            }

            WDLogMsgDebug("%s inetUploadEx(%s) success.", strInetLogPrefix, this.strInetRemotePathAndNameENC);
        }
        catch (ElvoVoException e )
        {		
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
            WDLogMsgError("%s inetUploadEx(%s) failed: %s", strInetLogPrefix, this.strInetRemotePathAndNameENC, this.m_strSRLastSubErrorStr);
        }
        return iRetCode;
    }

    @Override
    public WD_RETCODE inetCreateDirectoryEx()
    {
        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;

        try {
            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetCreateDirectoryEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);

            // No trailing slash is added here; the URI ends in "/" only if the encoded path
            // already does.
            String strResourceURI = this.inetMakeResourceURI(this.strInetRemotePathAndNameENC);
            WDLogMsgDebug("makeDirectory(%s)", strResourceURI);
            engine.makeDirectory (strResourceURI);

            WDLogMsgDebug("%s inetCreateDirectoryEx(%s) success.", strInetLogPrefix, this.strInetRemotePathAndNameENC);
        }
        catch (ElvoVoException e )
        {            	
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
            WDLogMsgError("%s inetCreateDirectoryEx(%s) failed: %s",strInetLogPrefix, strInetRemotePathAndNameRAW , m_strSRLastSubErrorStr);
        }


        return iRetCode;
    }

    @Override
    public WD_RETCODE inetRemoveDirectoryEx()
    {

        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;

        try{

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetRemoveDirectoryEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);

            // Depth 0 also makes resourceProperties and objectFromProperties take neither
            // single-lookup handling nor listing handling.
            engine.setDepth(0);		//depth is moot for deleteresource operations but oh well.
            String strResourceURI = this.inetMakeResourceURI(this.strInetRemotePathAndNameENC);
            WDLogMsgDebug("deleteResource(%s)", strResourceURI);
            // Folders and files are removed by the same engine call; only the error code logged
            // and returned differs from inetDeleteFileEx.
            engine.deleteResource(strResourceURI);

            WDLogMsgDebug("%s inetRemoveDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
        }
        catch (ElvoVoException e )
        {			
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_RMDIR;
            WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s",strInetLogPrefix, strInetRemotePathAndNameRAW , m_strSRLastSubErrorStr);
        }



        return iRetCode;
    }

    @Override
    public WD_RETCODE inetDeleteFileEx()
    {

        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;

        try{

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetDeleteFileEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);
            engine.setDepth(0);		//depth is moot for deleteresource operations but oh well.
            String strResourceURI = this.inetMakeResourceURI(this.strInetRemotePathAndNameENC);
            WDLogMsgDebug("deleteResource(%s)", strResourceURI);
            engine.deleteResource(strResourceURI);

            WDLogMsgDebug("%s inetDeleteFileEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
        }
        catch (ElvoVoException e )
        {           	
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_DELETEFILE;
            WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s",strInetLogPrefix, strInetRemotePathAndNameRAW , m_strSRLastSubErrorStr);
        }


        return iRetCode;
    }


    @Override
    public WD_RETCODE inetRenameEx()
    {
        WD_RETCODE iRetCode = WD_RETCODE.WD_SUCCESS;
        String strFrom = strInetRemotePathAndNameENC;
        String strTo = strInetDestRemotePathAndNameENC;

        try {
            lastErrorCode = 0;
            lastReply = null;

            //Strip out base URI so that we don't have it twice in our path!
            String strToNew = this.strInetDestRemotePathAndNameENC.replace(siteParams.GetBaseURI(), "");
            // The stripped destination is written back to the field, so it stays changed after
            // this call whether the move succeeds or fails. String.replace removes every
            // occurrence of the base URI, not only a leading one.
            this.strInetDestRemotePathAndNameENC = strToNew;
            strTo = strToNew;

            WDLogMsgDebug("%s inetRenameEx(%s,%s) begin...", strInetLogPrefix, strFrom, strToNew);

            engine.setDepth(0);		//depth is moot for moveresource operations

            String strFromURI = this.inetMakeResourceURI(this.strInetRemotePathAndNameENC);
            String strToURI = this.inetMakeResourceURI(this.strInetDestRemotePathAndNameENC);
            WDLogMsgDebug("moveResource(%s,%s)", strFromURI , strToURI);
            // The Overwrite header is appended to any extra headers already set, such as the
            // Keep-Alive line from inetConfigHttpEx, so a move onto an existing target can replace
            // it.
            engine.setOtherHeaders(engine.getOtherHeaders() + "Overwrite: T" + "\r\n");
            Log.d("Webdrive:WDErrorHandler", String.format("otherheader=%s", engine.getOtherHeaders()));
            try {
                engine.moveResource(strFromURI , strToURI);
            } finally {
                // Removed in finally so the header never leaks into later requests. replaceAll
                // drops every copy of that line, including one that was there before this call.
                engine.setOtherHeaders(engine.getOtherHeaders().replaceAll("Overwrite: T" + "\r\n",""));
            }
            Log.d("Webdrive:WDErrorHandler", String.format("otherheader=%s", engine.getOtherHeaders()));

            WDLogMsgDebug("%s inetRenameEx(%s,%s) success.", strInetLogPrefix, strFrom, strToNew);
        }
        catch (ElvoVoException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            iRetCode = WD_RETCODE.WD_E_INET_RENAME;
            WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s", strInetLogPrefix, strFrom, strTo, this.m_strSRLastSubErrorStr);
        }
        return iRetCode;
    }

    @Override
    public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject pNew [])
    {
        // Unlike the other operations, this one leaves lastErrorCode and lastReply unchanged, so
        // inetShouldRetryEx may see an older error after it fails.
        WD_RETCODE retcode = WD_RETCODE.WD_SUCCESS;
        try{

            WDLogMsgDebug("%s inetGetPropertiesEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameENC);

            if (siteParams.bSiteDavUseALLPROP)
            {
                //ask for all
                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("allprop"));

            }
            else
            {
                //or ask for these eight props..
                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("getcontentlength"));		//entry size
                engine.getProperties().add(new DAVProperty("resourcetype"));			//file or folder
                engine.getProperties().add(new DAVProperty("getlastmodified"));			//recently modified time
                engine.getProperties().add(new DAVProperty("creationdate"));			//creation date per webdav spec
                engine.getProperties().add(new DAVProperty("srt_creationtime"));			//creation date per SRT magic
                engine.getProperties().add(new DAVProperty("srt_modifieddate"));			//modified date per SRT magic
                engine.getProperties().add(new DAVProperty("srt_proptimestamp"));
                engine.getProperties().add(new DAVProperty("collection"));
            }
            //Set current folder
            this.strInetCurrentRemotePath = this.strInetRemotePathAndNameRAW;

            bFoundResource = false;
            // Depth 1 puts resourceProperties in single-lookup mode, where only the first reply
            // matching the requested path is kept, and it stores that reply in pFileSystemObject.
            engine.setDepth(1);		//We need the props for the current file 	
            try {
                String strResourceURI = this.inetMakeResourceURI(this.strInetRemotePathAndNameENC);
                WDLogMsgDebug("engine.findProperties(%s)", strResourceURI);
                engine.findProperties(strResourceURI);
            }
            catch (Exception ee)
            {
                // A 404 reply means the entry does not exist, not that the call failed. The method
                // still returns success and leaves pNew[0] untouched, so callers must check that
                // slot. Other failures are rethrown as a plain Exception, with only the message
                // kept.
                if (this.GetLastReplyCode() != 404)
                {
                    throw new Exception(ee.getMessage());
                }
                else
                {
                    bFoundResource = false;
                }
            }
            // Set by resourceProperties during findProperties. When true, pNew must have at least
            // one slot.
            if (bFoundResource)
            {
                pNew[0] = this.pFileSystemObject;
            }         
            WDLogMsgDebug("%s inetGetPropertiesEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
        }  
        catch (Exception e )
        {           	
        	// Only the message is saved here. Any failure, including errors thrown by the setup
        	// lines before the lookup, maps to WD_E_INET_GETPROP.
        	this.m_strSRLastSubErrorStr = e.getMessage();
        	retcode = WD_RETCODE.WD_E_INET_GETPROP;
        	WDLogMsgError("%s inetGetPropertiesEx(%s) failed: %s",this.strInetLogPrefix, this.strInetRemotePathAndNameENC , e.getMessage());
        }
    	return retcode;
    }

    @Override
    public boolean inetShouldRetryEx(WD_RETCODE wdRetCode)
    {
        boolean bShouldRetry;
        int iLastReplyCode = 0;
        String strLastReply = null;
        // Can only narrow or confirm the base class's choice: when the base says no retry, the
        // reply text is never examined.
        bShouldRetry = super.inetShouldRetryEx(wdRetCode);

        if (bShouldRetry)
        {
            try{

                iLastReplyCode = lastErrorCode;
                strLastReply = lastReply;



                WDLogMsgDebug("%s inetShouldRetryEx(wdRetCode=%d), iLastReplyCode=%d, lastError=%s", strInetLogPrefix, 
                        wdRetCode.value(), iLastReplyCode, strLastReply);


                // The checks run in order, and each later match overrides an earlier one. For
                // example, "No such file; broken pipe" becomes "no such file; broken pipe", first
                // sets false, then "broken pipe" sets it back to true.
                if (strLastReply != null) {

                    strLastReply = strLastReply.toLowerCase();

                    if (strLastReply.contains("no such file"))
                    {
                        bShouldRetry = false;
                    }
                    //Server disconnected
                    if (strLastReply.contains("server disconnected"))
                    {
                        bShouldRetry = true;
                    }
                    //Socket connection has broken
                    if (strLastReply.contains("broken pipe"))
                    {
                        bShouldRetry = true;
                    }

                    //Server connection has been lost
                    if (strLastReply.contains("non-socket"))
                    {
                        bShouldRetry = true;
                    }
                }
                else
                {
                    // With no recorded reply text there is nothing to classify, so no retry is
                    // made even though the base class allowed one.
                    bShouldRetry = false;
                }
            }
            catch (Exception e2 )
            {
                e2.printStackTrace();
            }
        }

        return bShouldRetry;
    }


    String inetMakeResourceURI(String strRemotePathAndName)
    {
        // The trailing-slash state is recorded before the join so it can be restored afterwards;
        // folder listings rely on that slash.
        boolean bHasSlash = strRemotePathAndName.endsWith("/");

        String strResourceURI = WDUtils.WDUTIL_AddPathComponent(siteParams.GetBaseURI(),strRemotePathAndName );

        if (strResourceURI.indexOf("://") == -1) {
            //restore the double slash after the scheme
            strResourceURI = strResourceURI.replaceAll(":/", "://");
        }

        if (bHasSlash)
            strResourceURI = WDUtils.WDUTIL_AddSlash(strResourceURI);

        return strResourceURI;
    }


    @Override
    public String inetGetConfigEx(String strConfig)
    {
        String rc = "";
        try {
            // Returns the engine's answer to a configuration query or setting. An engine error is
            // only printed, and the empty string is returned.
            rc = engine.config(strConfig);
        } catch (ElvoVoException e) {
            e.printStackTrace();
        }
        return rc;
    }

    @Override
    public String inetGetStatusLineEx()
    {
        return engine.getStatusLine();
    }

    @Override
    public void inetGetParsedHeadersEx()
    {
        // Only logs the parsed headers of the last response at debug level; nothing is returned or
        // stored.
        HeaderList headers = engine.getParsedHeaders();
        for (int i = 0; i < headers.size(); i++) {
            Header item = headers.get(i);
            WDLogMsgDebug("%s %s: %s",this.strInetLogPrefix, item.getField(), item.getValue());

        }
    }

    @Override
    public void inetConfigHttpEx()
    {
        try {
            WDLogMsgDebug("%s Setting TransferredRequest=[on] (DEBUG MODE)", this.strInetLogPrefix);
            // Turned on on every connect, whatever the site settings.
            engine.config("TransferredRequest=on"); //<---debug setting

            // Marked as supported unconditionally for this protocol; no server response is
            // checked.
            bFeatCanUTF8 = true;
            WDLogMsgInfo("%s Setting HTTP Command Timeout=[%d seconds]", strInetLogPrefix, siteParams.iInetCmdTimeout);		
            engine.setTimeout(siteParams.iInetCmdTimeout);
            // The user agent sent is the lowercased form of the base class string.
            String strUserAgent = inetGetUserAgentString().toLowerCase();
            WDLogMsgInfo("%s Setting UserAgent=[%s]", strInetLogPrefix, strUserAgent);
            engine.config(String.format("UserAgent=%s",strUserAgent));

            WDLogMsgInfo("%s Setting KeepAlive=[%s]", strInetLogPrefix, Boolean.toString(siteParams.bHttpKeepAlive));
            if (siteParams.bHttpKeepAlive)
            {
                engine.config("KeepAlive=true");
                // setOtherHeaders replaces the extra-header text rather than adding to it, so this
                // line becomes the base that inetRenameEx appends its Overwrite header to. With
                // keep-alive off, the extra headers are left as they were.
                engine.setOtherHeaders("Connection: Keep-Alive\r\n");
            }
            else
                WDLogMsgWarning("%s Warning, KeepAlive's have been disabled in the site profile, performance will be slower.",strInetLogPrefix);

            // With SSL off (mode 0), nothing in this block runs. Example: 0xC0 + 0x300 + 0xC00 =
            // 0xFC0, which is 4032.
            if(siteParams.iHttpSslMode!=0) //non-plaintext
            {
                //Security protocol version bits
                final int TLS10SUPPORT = 0xC0 ;
                final int TLS11SUPPORT = 0x300 ;
                final int TLS12SUPPORT = 0xC00 ;

                //TLS10, TLS11 and TLS12; SSL3 stays disabled
                int uiEnabledProtocols = TLS10SUPPORT + TLS11SUPPORT + TLS12SUPPORT;
                // The protocol mask is sent to the engine only in mode 1; other non-zero modes
                // leave the engine's own setting and only write the log line.
                if(siteParams.iHttpSslMode==1)
                    engine.config(String.format("SSLEnabledProtocols=%d",uiEnabledProtocols));
                WDLogMsgInfo("%s Setting enabled security protocols to be %d/0x%x (TLS12=3072/0xC00,TLS11=768/0x300,TLS10=192/0xC0,SSL3=48/0x30)"
                        ,strInetLogPrefix,uiEnabledProtocols,uiEnabledProtocols);
            }	
        }
        catch (ElvoVoException se) {
            se.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connected(WebdavsConnectedEvent event) {
        // Clearing the flag before the base handler runs means resourceProperties starts
        // processing replies from here on.
        bIsConnecting = false;
        super.onConnected(event.statusCode, event.description);
    }

    @Override
    public void connectionStatus(WebdavsConnectionStatusEvent event) {
        super.onConnectionStatus(event.connectionEvent, event.statusCode, event.description);
    }

    @Override
    public void dirList(WebdavsDirListEvent dlei) {
        try {
            // Listing entries are only traced when protocol tracing is on; the caches are filled
            // from resourceProperties, not from here.
            if (siteParams.bInetTraceProtocol)
                WDLogMsgSuccess("%s:onDirList(resourceURI=%s,displayName=%s)", this.getClass().getName(),dlei.resourceURI, dlei.displayName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnected(WebdavsDisconnectedEvent event) {
        super.onDisconnected(event.statusCode, event.description);
    }

    @Override
    public void endTransfer(WebdavsEndTransferEvent event) {
        super.onEndTransfer(event.direction);
    }

    @Override
    public void error(WebdavsErrorEvent event) {
        super.onError(event.errorCode, event.description);
    }

    @Override
    public void header(WebdavsHeaderEvent event) {
        super.onHeader(event.field, event.value);

    }

    @Override
    public void redirect(WebdavsRedirectEvent event)
    {
        // The base handler's answer is written back to the event, and that decides whether the
        // engine follows this redirect.
        event.accept = super.onRedirect(event.location);
    }

    @Override
    public void resourceProperties(WebdavsResourcePropertiesEvent event)
    {
        String resourceURI = event.resourceURI;
        String resourceProperties = event.resourceProperties;
        try{
            String strVolumePathAndName;

            // Replies during connect are ignored entirely, as are replies for any request that
            // runs before the connected event fires.
            if (!bIsConnecting)
            {
                WDLogMsgDebug("%s onResourceProperties(resourceURI=%s, resourceProperties=%s" , strInetLogPrefix, resourceURI, resourceProperties);
                WDLogMsgDebug("strInetCurrentRemotePath=%s", this.strInetCurrentRemotePath);
                WDLogMsgDebug("strInetRemotePathAndNameRAW=%s", this.strInetRemotePathAndNameRAW);
                WDLogMsgDebug("strInetLocalCachePathAndName=%s",this.strInetLocalCachePathAndName);
                WDLogMsgDebug("strInetVolumePathAndName=%s",this.strInetVolumePathAndName);

                /* ResourceURI may arrive fully qualified (scheme, host, path and name) or as path and name only;
                   strip a fully qualified one down to its path.
                 */

                int r = resourceURI.indexOf("://");
                if (r >= 0) {
                    resourceURI = resourceURI.substring(r + 3);
                    r = resourceURI.indexOf("/");
                    if (r >= 0) {
                        resourceURI = resourceURI.substring(r);
                    }
                }

                // Comparisons below use the decoded path. The raw form is still used for the third
                // match test and for the skip log.
                String strLocalResourceURI = WDUtils.WDUTIL_URLDecode(resourceURI);
                WDLogMsgDebug("%s Decoded=%s", strInetLogPrefix, strLocalResourceURI);
                WDLogMsgDebug("%s ReEncoded=WDUTIL_URLEncode(%s)", strInetLogPrefix,WDUtils.WDUTIL_URLEncode(strLocalResourceURI));  //Sanity Check

                String strPathWithSlash = WDUtils.WDUTIL_AddSlash(strInetCurrentRemotePath);
                String strPathWithoutSlash = WDUtils.WDUTIL_DelSlash(strInetCurrentRemotePath);

                // Builds "/<remote dir>/" from the site setting and maps every occurrence of it in
                // the entry path to "/". Example: remote dir "dav" turns "/dav/docs/a.txt" into
                // "/docs/a.txt".
                strVolumePathAndName = "/";
                strVolumePathAndName = WDUtils.WDUTIL_AddSlash(WDUtils.WDUTIL_AddPathComponent(strVolumePathAndName ,siteParams.strSiteRemoteDir));

                //Entry processing path.
                strVolumePathAndName = strLocalResourceURI.replace(strVolumePathAndName,"/");

                // Depth 1 is inetGetPropertiesEx's single lookup. Once one reply has been
                // accepted, all later replies are ignored.
                if (engine.getDepth() == 1) {

                    if (bFoundResource)
                        return;
                    // A reply is skipped only when it differs from the current path both with and
                    // without a trailing slash and decoding changed its URI. So a reply whose URI
                    // has no escapes is always accepted.
                    if ((strPathWithSlash.compareTo(strLocalResourceURI) != 0) &&
                            (strPathWithoutSlash.compareTo(strLocalResourceURI) != 0) &&
                            (strLocalResourceURI.compareTo(resourceURI) != 0))
                    {
                        //not the requested resource
                        Log.d("Webdrive:WDErrorHandler", String.format("SKipping=%s",resourceURI));
                        return;
                    }
                    // Marks the lookup as answered. pFileSystemObject is set from this reply
                    // below, and inetGetPropertiesEx returns it.
                    bFoundResource = true;
                }
                else {
                    // At depth 2 the server also reports the listed folder itself; that reply is
                    // dropped so the folder does not appear as its own child.
                    if ((strPathWithSlash.compareTo(strLocalResourceURI) == 0) ||
                            (strPathWithoutSlash.compareTo(strLocalResourceURI) == 0)) {
                        WDLogMsgDebug("%s Skipping current path entry: %s",strInetLogPrefix, strVolumePathAndName);
                        return;
                    }
                    String strEntryName = WDUtils.WDUTIL_LastPathComponent(strLocalResourceURI);
                    // Entries named "." or "..", or whose last component still holds a slash or
                    // backslash, are dropped so a listing cannot point outside the current folder.
                    if (strEntryName.equals("..") || strEntryName.equals(".") ||
                            strEntryName.contains("/") || strEntryName.contains("\\")) {
                        WDLogMsgDebug("%s Skipping relative path entry: %s",strInetLogPrefix, strLocalResourceURI);
                        return;
                    }
                    WDLogMsgDebug("%s Processing Directory Entry: LocalResourceURI=%s",strInetLogPrefix, strLocalResourceURI);
                }

                // The name goes into the names cache even when building the object fails below, so
                // the two caches can differ in length.
                String strNewDirEntry = new String(WDUtils.WDUTIL_LastPathComponent(strLocalResourceURI));
                filesysNamesCache.add(strNewDirEntry);

                // A second mapping strips the site's initial remote directory in the same way,
                // leaving a path relative to the mounted volume.
                strVolumePathAndName = strVolumePathAndName.replace(siteParams.GetInitialRemoteDirectory(),"/");

                // The object is built from the property values the engine holds for this reply; a
                // null result is not added to the objects cache.
                pFileSystemObject = this.objectFromProperties(strVolumePathAndName);
                if (pFileSystemObject!=null)
                {
                    filesysObjectsCache.add(pFileSystemObject); 										
                }								
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setCookie(WebdavsSetCookieEvent event) {
        super.onSetCookie(event.name, event.value, event.expires, event.domain, event.path, event.secure);
    }

    @Override
    public void startTransfer(WebdavsStartTransferEvent event) {
        super.onStartTransfer(event.direction);
    }

    @Override
    public void status(WebdavsStatusEvent event) {
        super.onStatus(event.HTTPVersion, event.statusCode, event.description);
    }

    @Override
    public void transfer(WebdavsTransferEvent event) {
        super.onTransfer(event.direction, event.bytesTransferred, event.percentDone, null);
    }

    public WDFileSystemObject objectFromProperties(String strVolumePathAndName)
    {

        WDFileSystemObject fileObj = null;		
        try {	
            // Reads the engine's current property list, whose values at callback time belong to
            // the reply being processed. An empty list returns null.
            DAVPropertyList plist = engine.getProperties();
            if (engine.getProperties().size() > 0) {


                // An empty path, for example the root after the mappings in resourceProperties, is
                // treated as "/".
                if (strVolumePathAndName.length() == 0)
                    strVolumePathAndName = "/";

                boolean bFoundSrtModifiedTime = false;
                boolean bFoundSrtCreationTime = false;
                HashMap<String, Object> dictAttributes = new HashMap<String, Object>();
                long fileSize = 0;
                for (int i = 0; i < plist.size(); i++) {
                    String strPropName = plist.get(i).getName();
                    String strPropNameLC = strPropName.toLowerCase();
                    String strPropVal;
                    strPropVal = WDUtils.WDUTIL_URLDecode(plist.get(i).getValue());
                    WDLogMsgDebug("%s objectFromName(name=%s, value=%s)" , this.strInetLogPrefix, strPropName,strPropVal );


                    // Both creation properties write the same key, so when both arrive, the one
                    // later in the list wins.
                    if (strPropNameLC.equals("creationdate") && !bFoundSrtCreationTime) {
                        WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                        dictAttributes.put("SRT_NSFileCreationDate", pDate);
                    }
                    else if (strPropNameLC.equals("srt_creationtime") && !bFoundSrtCreationTime) {
                        WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                        dictAttributes.put("SRT_NSFileCreationDate", pDate);
                    }
                    else if (strPropNameLC.equals("getlastmodified") && !bFoundSrtModifiedTime) {
                        // The modification date is also stored as the access date; the access date
                        // is not filled from the creation date when this property is absent.
                        WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                        dictAttributes.put("SRT_NSFileModificationDate", pDate);

                        //synch modified and access timestamps to the same value
                        dictAttributes.put("NSFileAccessDate", pDate);
                    }
                    else if (strPropNameLC.equals("srt_modifieddate")) {
                        //ignored
                    }
                    else if (strPropNameLC.equals("srt_proptimestamp")) {
                        //parsed but not stored
                        WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                    }
                    else if (strPropNameLC.equals("getcontentlength")) {
                        //NSFileSize
                        fileSize = 0;
                        try {
                            // A missing or non-numeric content length leaves the size at 0, and so
                            // does a folder, which usually has no length.
                            fileSize = Long.valueOf(strPropVal).longValue();
                        } catch (Exception e) {
                            //size stays 0 if the value is not a number
                        }
                    }
                    else if (strPropNameLC.equals("resourcetype")) {
                        // The match ignores case and looks for "collection" anywhere in the value.
                        // When no resourcetype property arrives, no NSFileType is stored at all.
                        int r = strPropVal.toLowerCase().indexOf("collection");
                        if (r >= 0) {
                            //NSFileType
                            dictAttributes.put("NSFileType", "NSFileTypeDictionary");
                        }
                        else {
                            dictAttributes.put("NSFileType", "NSFileTypeRegular");
                        }
                    }
                }
           
                WDDate cd = (WDDate)dictAttributes.get("SRT_NSFileCreationDate");
                WDDate md = (WDDate)dictAttributes.get("SRT_NSFileModificationDate");

                // Only creation and modification are filled from each other; when neither arrives,
                // both keys stay absent.
                if (md!=null && cd ==null)
                    dictAttributes.put("SRT_NSFileCreationDate", md);
                
                if (cd!=null && md == null)
                    dictAttributes.put("SRT_NSFileModificationDate", cd);
                
                //if only one of the two dates is known, it is used for both.

                dictAttributes.put("NSFileSize", fileSize);

                // For a single lookup, the object takes the local cache path and the current
                // remote path unchanged, since they already name the entry itself.
                if (engine.getDepth() == 1) {
                    fileObj = new WDFileSystemObject(dictAttributes, strVolumePathAndName, strInetLocalCachePathAndName, strInetCurrentRemotePath);

                }
                else {

                    // For a listing entry, the entry's last path component is joined to both the
                    // local cache path and the current remote path. For example, remote path
                    // "/docs" and entry "/docs/a.txt" give "/docs" joined with "a.txt".
                    fileObj = new WDFileSystemObject(dictAttributes, strVolumePathAndName,
                            WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, WDUtils.WDUTIL_LastPathComponent(strVolumePathAndName)),
                            WDUtils.WDUTIL_AddPathComponent(strInetCurrentRemotePath, WDUtils.WDUTIL_LastPathComponent(strVolumePathAndName)));

                }
                WDLogMsgDebug("Added p = %s", fileObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileObj;

    }

    @Override
    public void SSLServerAuthentication(
            WebdavsSSLServerAuthenticationEvent SSLServerAuthenticationEvent
    ) {
        // The one-element array lets the base handler change the accept decision in place; the
        // result is copied back to the event, which the engine reads to accept or reject the
        // certificate.
        boolean accept[] = new boolean[] {SSLServerAuthenticationEvent.accept};

        super.onSSLServerAuthentication(SSLServerAuthenticationEvent.certEncoded, SSLServerAuthenticationEvent.certSubject, SSLServerAuthenticationEvent.certIssuer, SSLServerAuthenticationEvent.status, accept);

        SSLServerAuthenticationEvent.accept = accept[0];
    }

    @Override
    public void SSLStatus(
            WebdavsSSLStatusEvent SSLStatusEvent
            ) {
        super.onSSLStatus(SSLStatusEvent.message);
    }
}
