/*
 * Adapts a WebDAV client engine to the WDInet base class. The constructor creates the engine and
 * registers this object as its event listener. Each inet...Ex method sets the engine's property
 * list, depth, local file, headers or timeout, then issues one request. Engine exceptions become
 * WD_RETCODE values, and most methods keep the exception code and message in lastErrorCode and
 * lastReply for inetShouldRetryEx. Query results come back through resourceProperties, which reads
 * the depth, strInetCurrentRemotePath, bFoundResource and bIsConnecting set by the calling method,
 * so these must be in place before the request is sent.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import teltetix.DAVProperty;
import teltetix.DAVPropertyList;
import teltetix.Header;
import teltetix.HeaderList;
import teltetix.TelteTixException;
import teltetix.WebdavConnectedEvent;
import teltetix.WebdavConnectionStatusEvent;
import teltetix.WebdavDirListEvent;
import teltetix.WebdavDisconnectedEvent;
import teltetix.WebdavEndTransferEvent;
import teltetix.WebdavErrorEvent;
import teltetix.WebdavEventListener;
import teltetix.WebdavHeaderEvent;
import teltetix.WebdavRedirectEvent;
import teltetix.WebdavResourcePropertiesEvent;
import teltetix.WebdavSetCookieEvent;
import teltetix.WebdavStartTransferEvent;
import teltetix.WebdavStatusEvent;
import teltetix.WebdavTransferEvent;

import java.util.HashMap;
import java.util.TooManyListenersException;

public class WDInetDAV
        extends WDInet
        implements WebdavEventListener {

    public String strHomeDir = new String();
    /**
     * Code of the last engine exception caught by an operation. It is reset to 0 when an operation
     * starts and is read by inetShouldRetryEx.
     */
    int lastErrorCode = 0;
    /**
     * Message of the last engine exception. Null means no failure has been recorded since the last
     * reset; inetLastReplyEx reports null as "", and inetShouldRetryEx refuses a retry on null.
     */
    String lastReply = null;


    /**
     * Created once in the constructor and reused across connects and disconnects. Its property
     * list, depth, headers and timeout are mutable state that each operation sets before its
     * request, and the event callbacks read that state back.
     */
    WDInetEngineDAV engine;

    /**
     * Binds a new engine to this object and subscribes to its events, so resourceProperties and
     * the other callbacks arrive here. If the listener registration throws, the stack trace is
     * printed and construction still completes, but no events will be delivered.
     */
    public WDInetDAV(WDSiteParams p) {
        super(p);
        engine = new WDInetEngineDAV(WDInetDAV.this);
        try {
            engine.addWebdavEventListener(this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean inetIsConnectedEx() {
        boolean b = false;
        if (engine != null) {
            b = engine.isConnected();
        }
        return (b);
    }

    @Override
    public String inetLastReplyEx() {
        String rc = "";
        if (lastReply != null) {
            rc = lastReply;
        }
        return (rc);
    }

    @Override
    public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName) {
        String rc = strVolumePathAndName;
        try {
            if (strVolumePathAndName.length() == 0) {
                rc = new String("/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (super.inetPreprocessVolumePathAndNameEx(rc));
    }

    @Override
    public WD_RETCODE inetConnectEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {
            lastErrorCode = 0;
            lastReply = null;
            // This local refers to the same object as the field, so calls through engine and
            // this.engine act on one engine.
            WDInetEngineDAV engine = this.engine;
            if (!this.engine.isConnected()) {

                WDLogMsgInfo("%s Connecting to %s server",
                        strInetLogPrefix, siteParams.GetSiteProtocolName());

                // Config HTTP features
                inetConfigHttp();

                // The site's scheme index is translated into the engine's own scheme code. For
                // example, site value 2 logs NTLM and sets engine scheme 4, and site value 3 sets
                // 5. Any value other than 1 to 3, including 0, falls to BASIC with engine code 0.
                switch (siteParams.iHttpAuthScheme) {
                    case 1:
                        bAuthSchemeSupported = false;
                        WDLogMsgInfo("%s Using DIGEST authentication", strInetLogPrefix);
                        this.engine.setAuthScheme(1);
                        break;
                    case 2:
                        bAuthSchemeSupported = false;
                        WDLogMsgInfo("%s Using NTLM authentication", strInetLogPrefix);
                        this.engine.setAuthScheme(4);
                        break;
                    case 3:
                        bAuthSchemeSupported = false;
                        WDLogMsgInfo("%s Using NEGOTIATE authentication", strInetLogPrefix);
                        this.engine.setAuthScheme(5);
                        break;
                    default:
                        bAuthSchemeSupported = false;
                        WDLogMsgInfo("%s Using BASIC authentication", strInetLogPrefix);
                        this.engine.setAuthScheme(0);
                        break;
                }

                // Set Username/Password for remote server
                this.engine.setUser(siteParams.strSiteUsername);
                this.engine.setPassword(siteParams.GetSitePassword());

                //Auto-follow redirects.
                this.engine.setFollowRedirects(1);

                // href is appended without clearing the list first. inetDirectoryEx and
                // inetGetPropertiesEx clear and rebuild the list before their own queries, so this
                // entry does not leak into them.
                engine.getProperties().add(new DAVProperty("href"));

                // The depth and current path are set so that any resourceProperties callback
                // during the connect query sees a consistent state.
                engine.setDepth(1);
                strInetCurrentRemotePath = strInetRemotePathAndNameRAW;

                // While this flag is true, resourceProperties discards every result. It stays true
                // until the engine's connected event clears it.
                bIsConnecting = true;

                WDLogMsgInfo("%s Connecting to: %s with Username: %s", strInetLogPrefix,
                        siteParams.GetRootURI(false), siteParams.strSiteUsername);

                // Holds true only while the engine has no cookies. A 401 on that first attempt is
                // reported as a logon failure; the same 401 once cookies exist becomes
                // WD_E_INET_CONNECT.
                boolean bFirstTime = (engine.getCookies().size() == 0);

                try {
                    m_iSRLastSubError = 0;
                    m_strSRLastSubErrorStr = "";
                    // Only the outcome of this call matters here; success means the connection is
                    // usable. Failures are recorded in the m_ sub-error fields, not in
                    // lastErrorCode or lastReply, so lastReply stays null for inetShouldRetryEx.
                    this.engine.findPropertyNames(siteParams.GetRootURI(false));
                    rc = WD_RETCODE.WD_SUCCESS;

                    inetDumpProtocolSpecifics();

                } catch (TelteTixException exc) {

                    inetDumpProtocolSpecifics();

                    m_iSRLastSubError = exc.getCode();
                    m_strSRLastSubErrorStr = exc.getMessage();

                    // If the code is not a first-time 401, the connect fails with
                    // WD_E_INET_CONNECT.
                    if (bFirstTime && (GetLastReplyCode() == 401)) {
                        try {
                            if (!bAuthSchemeSupported) {
                                rc = WD_RETCODE.WD_W_INET_LOGONFAILED_BADAUTHSCHEME;
                            } else {
                                // try again!
                                m_iSRLastSubError = 0;
                                m_strSRLastSubErrorStr = "";
                                this.engine.findPropertyNames(siteParams.GetRootURI(false));
                                rc = WD_RETCODE.WD_SUCCESS;
                            }
                        } catch (TelteTixException exception) {
                            inetDumpProtocolSpecifics();
                            m_iSRLastSubError = exception.getCode();
                            m_strSRLastSubErrorStr = exception.getMessage();
                            rc = WD_RETCODE.WD_W_INET_LOGONFAILED;
                        }
                    } else {
                        rc = WD_RETCODE.WD_E_INET_CONNECT;
                    }
                }
            } else {
                WDLogMsgInfo("%s Already connected to %s server!",
                        strInetLogPrefix, siteParams.GetSiteProtocolName());
                rc = WD_RETCODE.WD_SUCCESS;
            }

            // Undoing the connected flag and wiping the credentials makes the next inetConnectEx
            // go through the full setup again from the site parameters.
            if (rc != WD_RETCODE.WD_SUCCESS) {
                this.engine.setConnected(false);
                this.engine.setUser("");
                this.engine.setPassword("");
            }

        } catch (TelteTixException e) {
            // Reached when an engine setter or the cleanup throws, rather than the query itself.
            // Unlike the inner catch, this path records the code and message that
            // inetShouldRetryEx inspects.
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            WDLogMsgError("%s Connection Error: %s", strInetLogPrefix, e);
            rc = WD_RETCODE.WD_E_INET_CONNECT;
            m_strSRLastSubErrorStr = e.toString();
            // The cleanup can throw too; if it does, its code and message replace the ones just
            // recorded.
            try {
                engine.setConnected(false);
                engine.setUser("");
                engine.setPassword("");
            } catch (TelteTixException e1) {
                e1.printStackTrace();
                lastErrorCode = e1.getCode();
                lastReply = e1.getMessage();
            }
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetDisconnectEx() {

        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetDisconnectEx() begin...", strInetLogPrefix);

            engine.setConnected(false);
            engine.reset();
            engine.setUser("");
            engine.setPassword("");

            WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_DISCONNECT;
            WDLogMsgError("%s inetDisconnectEx() failed: %s", strInetLogPrefix, e.toString());
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetDirectoryEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        String strTarget = strInetRemotePathAndNameRAW;
        try {

            lastErrorCode = 0;
            lastReply = null;

            // This changes the stored ENC path field itself, so later calls that use the same
            // field see the trailing slash. For example, "/docs" becomes "/docs/" when the site
            // option is on.
            if ((siteParams.bSiteDavAddTrailingSlash == true) && (strInetRemotePathAndNameENC.endsWith("/") == false)) {
                strInetRemotePathAndNameENC += "/";
            }

            WDLogMsgDebug("%s inetDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            // Either all properties are requested, or only the names that objectFromProperties
            // interprets. The list is cleared first because inetConnectEx and earlier calls left
            // entries in it.
            if (siteParams.bSiteDavUseALLPROP) {
                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("allprop"));
            } else {
                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("getcontentlength"));
                engine.getProperties().add(new DAVProperty("resourcetype"));
                engine.getProperties().add(new DAVProperty("getlastmodified"));
                engine.getProperties().add(new DAVProperty("creationdate"));
                engine.getProperties().add(new DAVProperty("srt_creationtime"));
                engine.getProperties().add(new DAVProperty("srt_modifieddate"));
                engine.getProperties().add(new DAVProperty("srt_proptimestamp"));
                engine.getProperties().add(new DAVProperty("collection"));
            }

            // A depth other than 1 sends resourceProperties down its listing branch. It also makes
            // objectFromProperties append each entry's name to the local cache and remote paths.
            engine.setDepth(2);
            // resourceProperties compares each returned, decoded path with this value, both with
            // and without a trailing slash, to find the directory's own entry.
            strInetCurrentRemotePath = strInetRemotePathAndNameRAW;

            bFoundResource = false;

            String strResourceURI = inetMakeResourceURI(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameENC));
            // Entries are delivered to resourceProperties, which fills filesysNamesCache and
            // filesysObjectsCache. Nothing is returned from here except the status code.
            engine.findProperties(strResourceURI);

            WDLogMsgDebug("%s inetDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);

            inetDumpProtocolSpecifics();

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_DIRECTORY;
            WDLogMsgError("%s inetDirectoryEx(%s) failed: %s", strInetLogPrefix, strTarget, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetDownloadEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetDownloadEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            engine.setDepth(2);
            engine.setLocalFile(strInetLocalCachePathAndName);

            String strResourceURI = inetMakeResourceURI(strInetRemotePathAndNameENC);

            WDLogMsgDebug("getResource(%s,localFile=%s)", strResourceURI, strInetLocalCachePathAndName);

            // The timeout is cleared for the transfer itself and set back to the site's command
            // timeout once the transfer returns or fails.
            engine.setTimeout(0);
            try {
                engine.getResource(strResourceURI);
            } finally {
                engine.setTimeout(siteParams.iInetCmdTimeout);
            }

            WDLogMsgDebug("%s inetDownloadEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_DOWNLOAD;
            WDLogMsgError("%s inetDownloadEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetUploadEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {
            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetUploadEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            engine.setDepth(2);

            engine.setLocalFile(strInetLocalCachePathAndName);

            String strResourceURI = inetMakeResourceURI(strInetRemotePathAndNameENC);

            WDLogMsgDebug("putResource(%s,localFile=%s)", strResourceURI, strInetLocalCachePathAndName);

            // As in inetDownloadEx, the command timeout is lifted for the transfer and restored in
            // finally, so later commands get it back even if the transfer throws.
            engine.setTimeout(0);
            try {
                engine.putResource(strResourceURI);
            } finally {
                engine.setTimeout(siteParams.iInetCmdTimeout);
            }

            WDLogMsgDebug("%s inetUploadEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_DOWNLOAD;
            WDLogMsgError("%s inetUploadEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetCreateDirectoryEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetCreateDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            String strResourceURI = inetMakeResourceURI(strInetRemotePathAndNameENC);

            WDLogMsgDebug("makeDirectory(%s)", strResourceURI);

            engine.makeDirectory(strResourceURI);

            WDLogMsgDebug("%s inetCreateDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_CREATEDIR;
            WDLogMsgError("%s inetCreateDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetRemoveDirectoryEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetRemoveDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            engine.setDepth(0);

            String strResourceURI = inetMakeResourceURI(strInetRemotePathAndNameENC);

            WDLogMsgDebug("deleteResource(%s)", strResourceURI);

            engine.deleteResource(strResourceURI);

            WDLogMsgDebug("%s inetRemoveDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_RMDIR;
            WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetDeleteFileEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {

            lastErrorCode = 0;
            lastReply = null;

            WDLogMsgDebug("%s inetDeleteFileEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            engine.setDepth(0);

            String strResourceURI = inetMakeResourceURI(strInetRemotePathAndNameENC);

            WDLogMsgDebug("deleteResource(%s)", strResourceURI);

            engine.deleteResource(strResourceURI);

            WDLogMsgDebug("%s inetDeleteFileEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_RMDIR;
            WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetRenameEx() {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        // These locals shadow the fields. Only the destination is written back, after the base URI
        // has been stripped.
        String strInetRemotePathAndNameENC = this.strInetRemotePathAndNameENC;
        String strInetDestRemotePathAndNameENC = this.strInetDestRemotePathAndNameENC;
        try {

            lastErrorCode = 0;
            lastReply = null;

            strInetDestRemotePathAndNameENC = strInetDestRemotePathAndNameENC.replace(siteParams.GetBaseURI(), "");
            this.strInetDestRemotePathAndNameENC = strInetDestRemotePathAndNameENC;

            WDLogMsgDebug("%s inetRenameEx(%s,%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC, strInetDestRemotePathAndNameENC);

            engine.setDepth(0);

            String strFrom = inetMakeResourceURI(strInetRemotePathAndNameENC);
            String strTo = inetMakeResourceURI(strInetDestRemotePathAndNameENC);

            WDLogMsgDebug("moveResource(%s,%s)", strFrom, strTo);
            // Appending keeps any header set by inetConfigHttpEx. For example, "Connection:
            // Keep-Alive\r\n" becomes "Connection: Keep-Alive\r\nOverwrite: T\r\n" for this move.
            // The finally removes every occurrence of that exact text, so later requests do not
            // carry it.
            engine.setOtherHeaders(engine.getOtherHeaders() + "Overwrite: T\r\n");
            Log.d("Webdrive:WDErrorHandler", String.format("otherheader=%s", engine.getOtherHeaders()));
            try {
                engine.moveResource(strFrom, strTo);
            } finally {
                engine.setOtherHeaders(engine.getOtherHeaders().replaceAll("Overwrite: T\r\n", ""));
            }
            Log.d("Webdrive:WDErrorHandler", String.format("otherheader=%s", engine.getOtherHeaders()));

            WDLogMsgDebug("%s inetRenameEx(%s,%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC, strInetDestRemotePathAndNameENC);

        } catch (TelteTixException e) {
            lastErrorCode = e.getCode();
            lastReply = e.getMessage();
            m_strSRLastSubErrorStr = e.toString();
            rc = WD_RETCODE.WD_E_INET_RENAME;
            WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, strInetDestRemotePathAndNameENC, m_strSRLastSubErrorStr);
        }
        return (rc);
    }

    @Override
    public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew) {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
        try {
            WDLogMsgDebug("%s inetGetPropertiesEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameENC);

            if (siteParams.bSiteDavUseALLPROP) {

                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("allprop"));

            } else {

                engine.getProperties().clear();
                engine.getProperties().add(new DAVProperty("getcontentlength"));
                engine.getProperties().add(new DAVProperty("resourcetype"));
                engine.getProperties().add(new DAVProperty("getlastmodified"));
                engine.getProperties().add(new DAVProperty("creationdate"));
                engine.getProperties().add(new DAVProperty("srt_creationtime"));
                engine.getProperties().add(new DAVProperty("srt_modifieddate"));
                engine.getProperties().add(new DAVProperty("srt_proptimestamp"));
                engine.getProperties().add(new DAVProperty("collection"));

            }

            // resourceProperties matches returned paths against this value to decide which entry
            // is the resource asked for.
            strInetCurrentRemotePath = strInetRemotePathAndNameRAW;
            bFoundResource = false;

            // Depth 1 selects the single-match branch in resourceProperties. It also makes
            // objectFromProperties use the local cache and remote paths unchanged, with no entry
            // name appended.
            engine.setDepth(1);
            try {
                String strResourceURI = inetMakeResourceURI(strInetRemotePathAndNameENC);
                WDLogMsgDebug("engine.findProperties(%s)", strResourceURI);
                engine.findProperties(strResourceURI);
            } catch (Exception e) {
                // A 404 counts as "not found" rather than failure: the method returns WD_SUCCESS
                // with pNew left untouched. Any other reply code is rethrown, so the outer catch
                // turns it into WD_E_INET_GETPROP.
                if (GetLastReplyCode() != 404) {
                    throw new Exception(e.getMessage());
                } else {
                    bFoundResource = false;
                }
            }
            // bFoundResource is read right after the query returns, so this relies on the
            // callbacks having run during findProperties. The caller must pass an array with at
            // least one slot. pNew[0] becomes null if objectFromProperties failed for a matched
            // entry.
            if (bFoundResource) {
                pNew[0] = pFileSystemObject;
            }
            WDLogMsgDebug("%s inetGetPropertiesEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameENC);
        } catch (Exception e) {
            m_strSRLastSubErrorStr = e.getMessage();
            rc = WD_RETCODE.WD_E_INET_GETPROP;
            WDLogMsgError("%s inetGetPropertiesEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, e.getMessage());
        }
        return (rc);
    }

    @Override
    public boolean inetShouldRetryEx(WD_RETCODE wdRetCode) {
        boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);
        if (bShouldRetry) {
            // if we already determined to retry, scan the last reply/error code to
            // see if we know that it is not worth a retry
            try {
                int iLastReplyCode = lastErrorCode;
                String strLastReply = lastReply;

                WDLogMsgDebug("%s inetShouldRetryEx(wdRetCode=%d), iLastReplyCode=%d, lastError=%s",
                        strInetLogPrefix, wdRetCode.value(), iLastReplyCode, strLastReply);
                // A null reply means no engine exception was recorded since the last reset, so a
                // retry is refused.
                if (strLastReply == null) {
                    bShouldRetry = false;
                } else {
                    strLastReply = strLastReply.toLowerCase();

                    if (strLastReply.contains("no such file")) {
                        bShouldRetry = false;    // no point retrying a missing file
                    }

                    if (strLastReply.contains("server disconnected")) {
                        bShouldRetry = true;    // newly conditionally approved retry request
                    }

                    if (strLastReply.contains("broken pipe")) {
                        bShouldRetry = true;    // newly conditionally approved retry request
                    }
                    if (strLastReply.contains("non-socket")) {
                        bShouldRetry = true;    // newly conditionally approved retry request
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return (bShouldRetry);
    }


    String inetMakeResourceURI(String strRemotePathAndName) {
        String rc = "";
        boolean hadSlash = strRemotePathAndName.endsWith("/");
        rc = WDUtils.WDUTIL_AddPathComponent(siteParams.GetBaseURI(), strRemotePathAndName);
        int i = rc.indexOf("://");
        if (i == -1) {
            rc = rc.replaceAll(":/", "://");
        }
        if (hadSlash) {
            rc = WDUtils.WDUTIL_AddSlash(rc);
        }
        return (rc);
    }

    @Override
    public String inetGetConfigEx(String strConfig) {
        String rc = "";
        try {
            rc = engine.config(strConfig);
        } catch (TelteTixException e) {
            e.printStackTrace();
        }
        return(rc);
    }

    @Override
    public String inetGetStatusLineEx() {
        return (engine.getStatusLine());
    }

    @Override
    public void inetGetParsedHeadersEx() {
        HeaderList headers = engine.getParsedHeaders();
        for (int i = 0; i < headers.size(); i++) {
            Header item = headers.get(i);
            WDLogMsgDebug("%s %s: %s", strInetLogPrefix, item.getField(), item.getValue());
        }
    }


    @Override
    public void inetConfigHttpEx() {
        try {

            WDLogMsgDebug("%s Setting TransferredRequest=[on] (DEBUG MODE)", strInetLogPrefix);
            engine.config("TransferredRequest=on");

            // Set only after the first config call succeeds, and before the remaining settings are
            // applied.
            bFeatCanUTF8 = true;

            // Set HTTP Command timeout
            WDLogMsgInfo("%s Setting HTTP Command Timeout=[%d seconds]",
                    strInetLogPrefix, siteParams.iInetCmdTimeout);
            engine.setTimeout(siteParams.iInetCmdTimeout);

            // The user agent string is lowercased before it is sent.
            String strUserAgent = inetGetUserAgentString().toLowerCase();
            WDLogMsgInfo("%s Setting UserAgent=[%s]",
                    strInetLogPrefix, strUserAgent);
            engine.config(String.format("UserAgent=%s", strUserAgent));

            WDLogMsgInfo("%s Setting KeepAlive=[%s]", strInetLogPrefix, Boolean.toString(siteParams.bHttpKeepAlive));
            if (siteParams.bHttpKeepAlive) {
                engine.config("KeepAlive=true");
                // setOtherHeaders replaces the whole header text; inetRenameEx later appends to
                // it. With KeepAlive off, whatever headers were already set are left as they are.
                engine.setOtherHeaders("Connection: Keep-Alive\r\n");
            } else {
                WDLogMsgWarning("%s Warning, KeepAlive's have been disabled in the site profile, performance will be slower.", strInetLogPrefix);
            }

            // Mode 0 skips this block. Only mode 1 sends the SSLEnabledProtocols setting; any
            // other non-zero mode just logs the value.
            if (siteParams.iHttpSslMode != 0) {
                // TLS 1.2 + TLS 1.1 + TLS 1.0 (3072 + 768 + 192)
                int uiEnabledProtocols = 4032;
                if (siteParams.iHttpSslMode == 1) {
                    engine.config(String.format("SSLEnabledProtocols=%d", uiEnabledProtocols));
                }
                WDLogMsgInfo("%s Setting enabled security protocols to be %d/0x%x (TLS12=3072/0xC00,TLS11=768/0x300,TLS10=192/0xC0,SSL3=48/0x30)",
                        strInetLogPrefix, uiEnabledProtocols, uiEnabledProtocols);
            }

        } catch (TelteTixException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // WebDAV Engine Events
    @Override
    public void connected(WebdavConnectedEvent webdavConnectedEvent) {
        // Clearing the flag lets resourceProperties start processing results; until then they are
        // discarded.
        bIsConnecting = false;
        super.onConnected(webdavConnectedEvent.statusCode, webdavConnectedEvent.description);
    }

    @Override
    public void connectionStatus(WebdavConnectionStatusEvent webdavConnectionStatusEvent) {
        super.onConnectionStatus(webdavConnectionStatusEvent.connectionEvent,
                webdavConnectionStatusEvent.statusCode, webdavConnectionStatusEvent.description);
    }

    @Override
    public void dirList(WebdavDirListEvent webdavDirListEvent) {
        try {
            if (siteParams.bInetTraceProtocol) {
                WDLogMsgSuccess("%s:onDirList(resourceURI=%s,displayName=%s)",
                        getClass().getName(), webdavDirListEvent.resourceURI, webdavDirListEvent.displayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnected(WebdavDisconnectedEvent webdavDisconnectedEvent) {
        super.onDisconnected(webdavDisconnectedEvent.statusCode, webdavDisconnectedEvent.description);
    }

    @Override
    public void endTransfer(WebdavEndTransferEvent webdavEndTransferEvent) {
        super.onEndTransfer(webdavEndTransferEvent.direction);
    }

    @Override
    public void error(WebdavErrorEvent webdavErrorEvent) {
        super.onError(webdavErrorEvent.errorCode, webdavErrorEvent.description);
    }

    @Override
    public void header(WebdavHeaderEvent webdavHeaderEvent) {
        super.onHeader(webdavHeaderEvent.field, webdavHeaderEvent.value);
    }

    @Override
    public void redirect(WebdavRedirectEvent webdavRedirectEvent) {
        // Every redirect the engine reports is accepted, in line with setFollowRedirects(1) in
        // inetConnectEx.
        webdavRedirectEvent.accept = true;
    }

    @Override
    public void resourceProperties(WebdavResourcePropertiesEvent webdavResourcePropertiesEvent) {
        String resourceURI = webdavResourcePropertiesEvent.resourceURI;
        String resourceProperties = webdavResourcePropertiesEvent.resourceProperties;
        try {
            // Results that arrive during inetConnectEx's test query fall through here and are
            // dropped.
            if (!bIsConnecting) {
                WDLogMsgDebug("%s onResourceProperties(resourceURI=%s, resourceProperties=%s",
                        strInetLogPrefix, resourceURI, resourceProperties);
                WDLogMsgDebug("strInetCurrentRemotePath=%s", strInetCurrentRemotePath);
                WDLogMsgDebug("strInetRemotePathAndNameRAW=%s", strInetRemotePathAndNameRAW);
                WDLogMsgDebug("strInetLocalCachePathAndName=%s", strInetLocalCachePathAndName);
                WDLogMsgDebug("strInetVolumePathAndName=%s", strInetVolumePathAndName);

                int r = resourceURI.indexOf("://");
                if (r >= 0) {
                    resourceURI = resourceURI.substring(r + 3);
                    r = resourceURI.indexOf("/");
                    if (r >= 0) {
                        resourceURI = resourceURI.substring(r);
                    }
                }

                String strLocalResourceURI = WDUtils.WDUTIL_URLDecode(resourceURI);
                WDLogMsgDebug("%s Decoded=%s", strInetLogPrefix, strLocalResourceURI);
                WDLogMsgDebug("%s ReEncoded=WDUTIL_URLEncode(%s)", strInetLogPrefix, WDUtils.WDUTIL_URLEncode(strLocalResourceURI));

                String strPathWithSlash = WDUtils.WDUTIL_AddSlash(strInetCurrentRemotePath);
                String strPathWithoutSlash = WDUtils.WDUTIL_DelSlash(strInetCurrentRemotePath);
                // The site's remote directory forms a prefix that is replaced by "/". If the
                // prefix comes out as "/dav/", then "/dav/docs/a.txt" becomes "/docs/a.txt".
                // String.replace swaps every occurrence of the prefix, not only a leading one.
                String strVolumePathAndName = new String("/");
                strVolumePathAndName = WDUtils.WDUTIL_AddPathComponent(strVolumePathAndName, siteParams.strSiteRemoteDir);
                strVolumePathAndName = WDUtils.WDUTIL_AddSlash(strVolumePathAndName);
                strVolumePathAndName = strLocalResourceURI.replace(strVolumePathAndName, "/");

                // In a single-resource lookup, once an entry has been accepted, all later ones are
                // ignored. An entry is accepted if it equals the current path with or without a
                // slash, or if its decoded path equals its raw path.
                if (engine.getDepth() == 1) {
                    if (bFoundResource) {
                        return;
                    }
                    if ((strPathWithSlash.compareTo(strLocalResourceURI) == 0)
                            || (strPathWithoutSlash.compareTo(strLocalResourceURI) == 0)
                            || (strLocalResourceURI.compareTo(resourceURI) == 0)) {
                        bFoundResource = true;
                    } else {
                        Log.d("Webdrive:WDErrorHandler", String.format("SKipping=%s", resourceURI));
                        return;
                    }
                } else {
                    // In a listing, the entry for the listed directory itself is skipped in either
                    // slash form, so only children reach the caches.
                    if ((strPathWithSlash.compareTo(strLocalResourceURI) == 0)
                            || (strPathWithoutSlash.compareTo(strLocalResourceURI) == 0)) {
                        WDLogMsgDebug("%s Skipping current path entry: %s", strInetLogPrefix, strVolumePathAndName);
                        return;
                    }
                    WDLogMsgDebug("%s Processing Directory Entry: LocalResourceURI=%s", strInetLogPrefix, strLocalResourceURI);
                }

                // If we get this far, process the resource info!
                String strNewDirEntry = new String(WDUtils.WDUTIL_LastPathComponent(strLocalResourceURI));

                // The name is cached before the object is built. If objectFromProperties returns
                // null, the name is in filesysNamesCache with no matching object.
                filesysNamesCache.add(strNewDirEntry);
                // objectFromProperties reads the values held in the engine's property list at the
                // time of this callback, not values from the event. The initial remote directory
                // is replaced by "/" in the volume path it receives.
                pFileSystemObject = objectFromProperties(strVolumePathAndName.replace(siteParams.GetInitialRemoteDirectory(),"/"));
                if (pFileSystemObject != null) {
                    filesysObjectsCache.add(pFileSystemObject);
                }
            }
        } catch (Exception e) {
            // Any exception drops this entry after printing it; the other entries of the same
            // response are still processed.
            e.printStackTrace();
        }
    }

    @Override
    public void setCookie(WebdavSetCookieEvent webdavSetCookieEvent) {
        super.onSetCookie(webdavSetCookieEvent.name, webdavSetCookieEvent.value, webdavSetCookieEvent.expires,
                webdavSetCookieEvent.domain, webdavSetCookieEvent.path, webdavSetCookieEvent.secure);
    }

    @Override
    public void startTransfer(WebdavStartTransferEvent webdavStartTransferEvent) {
        super.onStartTransfer(webdavStartTransferEvent.direction);
    }

    @Override
    public void status(WebdavStatusEvent webdavStatusEvent) {
        super.onStatus(webdavStatusEvent.HTTPVersion, webdavStatusEvent.statusCode, webdavStatusEvent.description);
    }

    @Override
    public void transfer(WebdavTransferEvent webdavTransferEvent) {
        // The last argument to onTransfer is passed as null.
        super.onTransfer(webdavTransferEvent.direction, webdavTransferEvent.bytesTransferred, webdavTransferEvent.percentDone,null);
    }


    // Utility functions
    public WDFileSystemObject objectFromProperties( String strVolumePathAndName ) {
        WDFileSystemObject p = null;

        try {
            DAVPropertyList plist = engine.getProperties();

            if (engine.getProperties().size() > 0) {
                if (strVolumePathAndName.length() == 0) {
                    strVolumePathAndName = new String("/");
                }

                boolean bFoundSrtModifiedTime = false;
                boolean bFoundSrtCreationTime = false;

                HashMap<String, Object> dictAttributes = new HashMap<String, Object>();
                long fileSize = 0;

                for (int i = 0; i < plist.size(); i++) {
                    String strPropName = plist.get(i).getName();
                    String strPropNameLC = strPropName.toLowerCase();
                    String strPropVal = WDUtils.WDUTIL_URLDecode(plist.get(i).getValue());

                    WDLogMsgDebug("%s objectFromName(name=%s, value=%s)", strInetLogPrefix, strPropName, strPropVal);

                    // creationdate and srt_creationtime write the same key, so whichever comes
                    // later in the list wins. getlastmodified sets both the modification and the
                    // access date.
                    if (strPropNameLC.equals("creationdate")) {
                        if (!bFoundSrtCreationTime) {
                            WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                            dictAttributes.put("SRT_NSFileCreationDate", pDate);
                        }
                    } else if (strPropNameLC.equals("srt_creationtime")) {
                        if (!bFoundSrtCreationTime) {
                            WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                            dictAttributes.put("SRT_NSFileCreationDate", pDate);
                        }
                    } else if (strPropNameLC.equals("getlastmodified")) {
                        if (!bFoundSrtModifiedTime) {
                            WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                            dictAttributes.put("SRT_NSFileModificationDate" , pDate);
                            dictAttributes.put("NSFileAccessDate", pDate);
                        }
                    } else if (strPropNameLC.equals("srt_modifieddate")) {
                        // ignored
                    } else if (strPropNameLC.equals("srt_proptimestamp")) {
                        WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strPropVal));
                    } else if (strPropNameLC.equals("getcontentlength")) {
                        // Reset before parsing, so an unparseable length gives 0 instead of a
                        // value from an earlier entry.
                        fileSize = 0;
                        try {
                            fileSize = Long.valueOf(strPropVal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (strPropNameLC.equals("resourcetype")) {
                        // The test is a case-insensitive substring search, so a value such as
                        // "<D:collection/>" marks a directory. Any other value, including empty,
                        // marks a regular file.
                        int r = strPropVal.toLowerCase().indexOf("collection");
                        if (r >= 0) {
                            dictAttributes.put( "NSFileType", "NSFileTypeDictionary" );
                        } else {
                            dictAttributes.put( "NSFileType", "NSFileTypeRegular" );
                        }
                    }
                }
                // Get the creation date and modification date and fill em in
                // with each other (some servers don't have both)
                WDDate cd = (WDDate) dictAttributes.get( "SRT_NSFileCreationDate" );
                WDDate md = (WDDate) dictAttributes.get( "SRT_NSFileModificationDate" );
                if ((md != null) && (cd == null)) {
                    dictAttributes.put( "SRT_NSFileCreationDate", md );
                }
                if ((cd != null) && (md == null)) {
                    dictAttributes.put( "SRT_NSFileModificationDate", cd );
                }
                // The size is stored for every object, including directories, and is 0 when
                // getcontentlength is absent or unparseable.
                dictAttributes.put("NSFileSize", fileSize);

                // At depth 1 the caller's local cache path and current remote path describe the
                // resource itself. In a listing, the entry's last component, such as "a.txt", is
                // appended to both paths.
                if (engine.getDepth() == 1) {
                    p = new WDFileSystemObject(dictAttributes, strVolumePathAndName,
                            strInetLocalCachePathAndName, strInetCurrentRemotePath);
                } else {
                    p = new WDFileSystemObject(dictAttributes, strVolumePathAndName,
                            WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, WDUtils.WDUTIL_LastPathComponent(strVolumePathAndName)),
                            WDUtils.WDUTIL_AddPathComponent(strInetCurrentRemotePath, WDUtils.WDUTIL_LastPathComponent(strVolumePathAndName)));
                }
                WDLogMsgDebug( "Added p = %s", p.toString( ) );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (p);
    }

}
