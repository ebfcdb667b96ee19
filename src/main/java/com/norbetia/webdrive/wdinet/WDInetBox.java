/*
 * Adapts the base WDInet file operations to the Box REST API over HTTPS, using a Jsons engine that
 * parses JSON replies into a DOM read by XPath. The shared state is glb_mapPathToBoxId, which maps
 * remote paths to Box IDs: folder keys end in a slash and file keys do not. Listing, upload,
 * create and rename add entries to the map, and the delete methods remove them. When a lookup
 * misses, inetCacheParentDir temporarily points the path fields at the parent and lists it to fill
 * the map. inetConnectEx obtains or refreshes the OAuth tokens kept in the site parameters, and
 * later requests attach the stored access token as a bearer header, while engine events are
 * forwarded to the base class handlers.
 */
package com.norbetia.webdrive.wdinet;

import elvovo.Header;
import elvovo.HeaderList;
import elvovo.ElvoVoException;
import elvovo.JSONElementList;
import elvovo.Jsons;
import elvovo.JsonsCharactersEvent;
import elvovo.JsonsConnectedEvent;
import elvovo.JsonsConnectionStatusEvent;
import elvovo.JsonsDisconnectedEvent;
import elvovo.JsonsEndElementEvent;
import elvovo.JsonsErrorEvent;
import elvovo.JsonsEventListener;
import elvovo.JsonsHeaderEvent;
import elvovo.JsonsIgnorableWhitespaceEvent;
import elvovo.JsonsRedirectEvent;
import elvovo.JsonsSSLServerAuthenticationEvent;
import elvovo.JsonsSSLStatusEvent;
import elvovo.JsonsSetCookieEvent;
import elvovo.JsonsStartElementEvent;
import elvovo.JsonsStatusEvent;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TooManyListenersException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the shared engine's event listener, so protocol events raised during any request
 * on engine come back through the handlers at the end of this class.
 */
public class WDInetBox extends WDInet implements JsonsEventListener {

    /**
     * Values are Box IDs as strings, taken from each object's NSFileGUID attribute. The map stays
     * null if listener registration fails in the constructor, which is why inetDirectoryEx checks
     * it for null.
     */
    HashMap<String, Object> glb_mapPathToBoxId   = null;

    /**
     * Error code and message of the last failed engine call. Each operation clears both first, so
     * they describe only the latest operation.
     */
    int         lastErrorCode   = 0;
    String      lastReply       = null;

    /**
     * Shared engine for all JSON requests except uploads and downloads. State such as the
     * authorization header carries over between calls, and inetConnectEx relies on this to detect
     * an existing session; most operations therefore reset the engine or set the bearer header
     * again before sending.
     */
    Jsons       engine         = new Jsons("YOUR_TELTETIX_RUNTIME_LICENSE");

    public WDInetBox(WDSiteParams p) {
	super(p);
	try {
	    engine.addJsonsEventListener(this);
	    // Built only after registration succeeds. If addJsonsEventListener throws, the exception
	    // is printed and the map is left null.
	    glb_mapPathToBoxId = idMap(p, "0");
	}
	catch (TooManyListenersException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public boolean inetIsConnectedEx() {
	return (engine != null) ? engine.isConnected() : false;
    }

    @Override
    public String inetLastReplyEx() {
	// Never returns null, so callers can log or compare the reply directly.
	return (lastReply != null) ? lastReply : "";
    }

    @Override
    public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName) {
	return super.inetPreprocessVolumePathAndNameEx(strVolumePathAndName);
    }

    /**
     * Reads the text at an XPath of the last DOM-built reply and strips surrounding double quotes.
     * For example, a JSON string node read as "12345" yields 12345. The default is returned only
     * when the engine throws for that path.
     */
    public String inetGetElementValue(String strElementName, String defaultValue) {
	String strValue = defaultValue;
	try {
	    engine.setXPath(strElementName);
	    strValue = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");	    
	}
	catch (ElvoVoException e) {
	    WDLogMsgDebug("inetGetElementValue(%s), %s", strElementName, e.getMessage());
	}
	return strValue;
    }

    //
    // Open connection to server
    //
    @Override
    public WD_RETCODE inetConnectEx() {
	// Connects in up to two steps. When the stored access token (kept in the site password) is
	// empty, it first trades the refresh token for a new token pair. It then probes root folder 0
	// with the bearer token. Any failure leaves the engine's user, password and authorization
	// empty.
	WD_RETCODE	wdRetCode	= WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

            // A non-empty authorization header means an earlier connect set the bearer token and
            // no disconnect has cleared it, so the session is reused without any network call.
            String strAuthString = engine.getAuthorization();
            if (strAuthString != null && strAuthString.length() > 0) {
                WDLogMsgInfo("%s Already connected to %s server!", strInetLogPrefix, siteParams.GetSiteProtocolName());
                bIsConnecting = false;
                return wdRetCode;
            }

	    WDLogMsgInfo("%s Connecting to %s server", strInetLogPrefix, siteParams.GetSiteProtocolName());

	    // Reset clears headers and post data left by earlier requests before the token request is
	    // built.
	    engine.reset();
	    engine.setConnected(false);
	    bIsConnecting = true;
	
	    // No access token stored, get a new one with the refresh token
	    if (siteParams.GetSitePassword().length() == 0) {

		// Form-encoded OAuth refresh_token grant. optString returns an empty string for a missing
		// key, so the reply must carry both access_token and refresh_token with text, or the
		// connect fails.
		String refreshStr = String.format(
		    "grant_type=refresh_token&refresh_token=%s&client_id=%s&client_secret=%s",
		    getRefreshToken(), "YOUR_BOX_CLIENT_ID",
                    "YOUR_BOX_CLIENT_SECRET");

		engine.setPostData(refreshStr);
		engine.setContentType("application/x-www-form-urlencoded");
		engine.post("https://www.box.com/api/oauth2/token ");

		try {
		    String responseStr = new String(engine.getTransferredData(), "UTF-8");
		    JSONObject responseData = new JSONObject(responseStr);
		    String accessToken = responseData.optString("access_token");
		    String refreshToken = responseData.optString("refresh_token");

		    if ((accessToken != null) && (refreshToken != null)
			&& (accessToken.length() > 0) && (refreshToken.length() > 0)) {
			// Stores both tokens through setAccessToken, which saves the site parameters. The next
			// connect then skips this refresh step for as long as the access token stays stored.
			setAccessToken(accessToken, refreshToken);
		    } else {
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
		    }
		}
		catch (UnsupportedEncodingException e) {
		    WDLogMsgDebug("%s Could not encode token refresh", strInetLogPrefix);
		    e.printStackTrace();
		    wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
		}
		catch (JSONException e) {
		    WDLogMsgDebug("%s Bad JSON in token refresf", strInetLogPrefix);
		    e.printStackTrace();
		    wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
		}
	    }

	    //
	    // Fetch the root folder to check that the connection is valid.
	    // Signals to WebDrive if we have a valid connection or not.
	    //
	    if (wdRetCode == WD_RETCODE.WD_SUCCESS) {
		try {
		    // Reset drops the form content type and post data of the refresh request before the
		    // probe GET.
		    engine.reset();
		    engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
		    String tmp = "https://api.box.com/2.0/folders/0?fields=modified_at,created_at,size,name";
		    engine.get(tmp);
		}
		catch (Exception ex) {
		    WDLogMsgError("Failed to retrieve account information from server, Error: %s",
			ex.getMessage());
		    // Only a 401 marks the connect as failed and empties the stored access token, so the
		    // next inetConnectEx takes the refresh path. Any other probe error is logged, but the
		    // connect still returns success.
		    if (GetLastReplyCode() == 401) {
			WDLogMsgError("Failed to authenticate to server, Error: %s", ex.getMessage());
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			siteParams.SetSitePassword("");
		    }
		}
		inetDumpProtocolSpecifics();
	    }
	    bIsConnecting = false;
	    // Clearing the authorization here ensures a failed connect is not mistaken for an open
	    // session by the already-connected check on the next call.
	    if (wdRetCode != WD_RETCODE.WD_SUCCESS) { // Cleanup if failed
		engine.setConnected(false);
		engine.setUser("");
		engine.setPassword("");
		engine.setAuthorization("");
	    }
	}
	catch (ElvoVoException e) {
	    // Engine errors outside the probe, such as from the token post, end up here. The reply
	    // code and text are kept for inetLastReplyEx and the sub-error string.
	    lastErrorCode = e.getCode();
	    lastReply	  = e.getMessage();
	    WDLogMsgError("%s Connection Error: %s",
		          strInetLogPrefix, e);
	    wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
	    m_strSRLastSubErrorStr = e.toString();
	    try {
		engine.setConnected(false);
		engine.setUser("");
		engine.setPassword("");
		engine.setAuthorization("");
	    }
	    catch (ElvoVoException e1) {
		e1.printStackTrace();
		lastErrorCode = e1.getCode();
		lastReply = e1.getMessage();
	    }
	}
	// Cleared on every exit path; the early return above clears it on its own.
	bIsConnecting = false;
	return wdRetCode;
    }

    //
    // Close connection to server
    //
    @Override
    public WD_RETCODE inetDisconnectEx() {
	// Resets the engine and empties the bearer header. The emptied authorization is what makes the
	// next inetConnectEx run a full connect instead of reusing the session.
	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

	    WDLogMsgDebug("%s inetDisconnectEx() begin...", strInetLogPrefix);

	    engine.reset();

	    engine.setAuthorization("");

	    engine.setConnected(false);

	    WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply     = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode     = WD_RETCODE.WD_E_INET_DISCONNECT;
	    WDLogMsgError("%s inetDisconnectEx() failed: %s",
		          strInetLogPrefix, e.toString());
	}
	return wdRetCode;
    }

    @Override
    public WD_RETCODE inetDirectoryEx() {
	// Lists the folder at strInetRemotePathAndNameRAW in two passes. First it pages through the
	// folder's entries, collecting each child's type and Box ID. Then it fetches each child on its
	// own to build a WDFileSystemObject, which is recorded in the map and appended to both file
	// caches.
	WD_RETCODE	    wdRetCode = WD_RETCODE.WD_SUCCESS;

	String strTarget = strInetRemotePathAndNameRAW;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

	    WDLogMsgDebug("%s inetDirectoryEx(%s) begin...",
		          strInetLogPrefix, strInetRemotePathAndNameRAW);

	    // Compute the remote ID of the folder we are looking at
	    String strID = null;
	    // Folder IDs are keyed with a trailing slash. On a miss, inetCacheParentDir lists the
	    // parent, which calls this method for the parent, so lookups climb one path component per
	    // level until an ancestor's ID is cached.
	    if (glb_mapPathToBoxId != null)
		strID = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
	    if (strID == null) {
		wdRetCode = inetCacheParentDir();
		if (wdRetCode == WD_RETCODE.WD_SUCCESS)
		    strID = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
	    }

	    // Still null means neither the map nor the parent's listing produced an ID for this
	    // folder, which is reported as a directory error.
	    if (strID == null)
		wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
	    else {
		engine.reset();
		// DOM building is needed for the XPath reads of each reply below.
		engine.setBuildDOM(true);
		engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
		// Retrieve the 'type' and 'id' of all the folder's children
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		int i, iCount, iTotal;
		do {
		    // The offset is the number of IDs already collected, so each request continues where
		    // the previous page ended.
		    engine.get(String.format("https://api.box.com/2.0/folders/%s?offset=%d", strID, ids.size()));

		    // Read the result
		    new String(engine.getTransferredData(), "UTF-8");

		    engine.setXPath("/json/item_collection/entries");

		    JSONElementList XChildren = engine.getXChildren();
		    iCount = XChildren.size();
		    // XPath array indices here are 1-based, so entries run from [1] to [iCount]. The type
		    // and ID lists stay aligned by position.
		    for (i=1; i<=iCount; i++) {
		        engine.setXPath(String.format("/json/item_collection/entries/[%d]/type", i));
		        String type = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");
		        types.add(type);
		        engine.setXPath(String.format("/json/item_collection/entries/[%d]/id", i));
		        String boxId = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");
		        ids.add(boxId);
		    }
		    // Paging stops when a page comes back empty or the collected count reaches
		    // total_count. For example, with 250 entries served 100 at a time, the offsets are 0,
		    // 100 and 200, and the loop ends with 250 IDs. A missing total_count defaults to 0,
		    // which ends the loop after the first page.
		    iTotal = Integer.parseInt(inetGetElementValue("/json/item_collection/total_count", "0"));
		} while ((iCount > 0) && (ids.size() < iTotal));
		iCount = ids.size();

		for (i=0; i<iCount; i++) {
		    // The endpoint is built from the child's type plus an s; for example, type folder and
		    // ID 42 give the folders/42 URL with only the four needed fields.
		    String tmp = String.format(
			"https://api.box.com/2.0/%ss/%s?fields=modified_at,created_at,size,name",
			types.get(i), ids.get(i));
		    engine.get(tmp);
		    WDFileSystemObject[] pFSO = { null };
		    // Passing false makes inetFSOFromJSON append the child's name to the current folder's
		    // paths rather than reuse them.
		    inetFSOFromJSON(String.format("/json", i), pFSO, false);
		    // Only non-deleted children are recorded. Folders get a slashed key so that later
		    // folder lookups, which always add a slash, find them.
		    if ((pFSO[0] != null) && (!pFSO[0].isDeleted())) {
			WDLogMsgDebug("pFSO=%s", pFSO.toString());
			if (pFSO[0].isFolder())
			    glb_mapPathToBoxId.put(WDUtils.WDUTIL_AddSlash(pFSO[0].strRemotePathAndName), pFSO[0].dictAttributes.get("NSFileGUID"));
			else
			    glb_mapPathToBoxId.put(pFSO[0].strRemotePathAndName, pFSO[0].dictAttributes.get("NSFileGUID"));
			filesysNamesCache.add(pFSO[0].strDisplayName);
			filesysObjectsCache.add(pFSO[0]);
		    }
		}
		WDLogMsgDebug("%s inetDirectoryEx(%s) success.",
			      strInetLogPrefix, strInetRemotePathAndNameRAW);
	    }
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply     = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode     = WD_RETCODE.WD_E_INET_DIRECTORY;
	    WDLogMsgError("%s inetDirectoryEx(%s) failed: %s",
			  strInetLogPrefix, strTarget, m_strSRLastSubErrorStr);
	}
	catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	    lastErrorCode = 999;
	    lastReply     = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode     = WD_RETCODE.WD_E_INET_DIRECTORY;
	    WDLogMsgError("%s inetDirectoryEx(%s) failed: %s",
			  strInetLogPrefix, strTarget, m_strSRLastSubErrorStr);
	}
	return wdRetCode;
    }

    @Override
    public WD_RETCODE inetUploadEx() {
	// Uploads the local cache file through a separate web-uploads engine. If the map has an entry
	// for the file path, a new version goes to that file's content URL; otherwise a new file is
	// created under the parent's ID. Success requires entries[0].id in the reply, which is then
	// stored under the file path.
	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

            // Set up/configure engine, uploading is special, use 'Web Uploads'
            WDInetEngineWebuploads pEngine = new WDInetEngineWebuploads();
            inetConfigHTTPEx(pEngine); // Set up almost like the 'engine'

	    WDLogMsgDebug("%s inetUploadEx(%s) begin...",
		          strInetLogPrefix, this.strInetRemotePathAndNameRAW);

	    pEngine.setAuthorization(String.format("Bearer %s", getAccessToken()));

	    // See if its a new file or we're overwriting an existing one, then
	    // find the parent box.com ID so we can do the upload correctly
            String     strSrceParentPath    = WDUtils.WDUTIL_DeleteLastPathComponent(this.strInetRemotePathAndNameRAW);
	    // The parent is looked up by its slashed folder key. On a miss the parent is listed first;
	    // if it is still unknown, the file goes to the root folder, ID 0.
	    String strSrceParentId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
	    if (strSrceParentId == null) {
		inetCacheParentDir();
		strSrceParentId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
	    }
	    if ((strSrceParentId == null) || (strSrceParentId.length() == 0))
		strSrceParentId = "0"; // Root folder
	    boolean uploadOK = false;
	    // File keys have no trailing slash, so this finds only files already listed, fetched or
	    // uploaded.
	    String boxId = (String)glb_mapPathToBoxId.get(this.strInetRemotePathAndNameRAW);
	    if (boxId != null)
                {
		    // Replacing existing file
		    pEngine.addFileVar("filename", strInetLocalCachePathAndName);
		    pEngine.uploadTo(String.format("https://upload.box.com/api/2.0/files/%s/content", boxId));
		}
	    else
                {
		    pEngine.addFormVar("parent_id", strSrceParentId);
		    pEngine.addFileVar("filename", strInetLocalCachePathAndName);
		    pEngine.uploadTo("https://upload.box.com/api/2.0/files/content");
		}
	    try
                {
		    // getJSONArray throws JSONException when entries is missing, and optJSONObject(0)
		    // returns null for an empty array. In either case uploadOK stays false and the method
		    // returns WD_E_INET_UPLOAD.
		    String response = new String(pEngine.getTransferredData(), "UTF-8");
		    JSONObject d = new JSONObject(response); // Failures cause exceptions...
		    if (d != null) {
			JSONArray arr = d.getJSONArray("entries");
			if (arr != null) {
			    JSONObject d1 = arr.optJSONObject(0);
			    if (d1 != null) {
				String newId = WDUtils.WDUTIL_Trim(d1.optString("id"), "\"");
				glb_mapPathToBoxId.put(this.strInetRemotePathAndNameRAW, newId);
				uploadOK = true;
			    }
			}
		    }
		}
	    catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	    catch (JSONException e) {
		    e.printStackTrace();
		}

	    inetDumpProtocolSpecifics();

	    if ( !uploadOK ) {
		    wdRetCode = WD_RETCODE.WD_E_INET_UPLOAD;
		    WDLogMsgError("%s inetUploadEx(%s) failed",
				  strInetLogPrefix, this.strInetRemotePathAndNameRAW);
		}
	    else {
		    WDLogMsgDebug("%s inetUploadEx(%s) success.",
                                  strInetLogPrefix, this.strInetRemotePathAndNameRAW);
		}
	}
	catch (ElvoVoException e)
            {
	    lastErrorCode = e.getCode();
	    lastReply     = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode     = WD_RETCODE.WD_E_INET_UPLOAD;
	    WDLogMsgError("%s inetUploadEx(%s) failed: %s",
		          strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
	}
	return wdRetCode;
    }

    //
    // Download file from server
    //
    @Override
    public WD_RETCODE inetDownloadEx() {
	// Downloads the file by its mapped Box ID straight into strInetLocalCachePathAndName using a
	// dedicated HTTPS engine. The shared engine's DOM and headers are left untouched.
	WD_RETCODE	   wdRetCode = WD_RETCODE.WD_SUCCESS;

	// Downloads use their own HTTPS engine, separate from the JSON 'engine'
        WDInetEngineHTTPS   downloadEngine = new WDInetEngineHTTPS(this);

	try {
	    lastErrorCode = 0;
	    lastReply = null;
	    WDLogMsgDebug("%s inetDownloadEx(%s) begin...",
		          strInetLogPrefix, this.strInetRemotePathAndNameRAW);

	    // The ID comes from an earlier listing, upload or property lookup that stored it under
	    // this unslashed file key.
	    String boxId = (String)glb_mapPathToBoxId.get(this.strInetRemotePathAndNameRAW);

	    downloadEngine.setAuthorization(String.format("Bearer %s", getAccessToken()));
	    downloadEngine.setLocalFile(strInetLocalCachePathAndName);// Always transfers to file
	    downloadEngine.setFollowRedirects(1); // We need this!!

	    String downloadURL = String.format("https://api.box.com/2.0/files/%s/content", boxId);
	    downloadEngine.get(downloadURL);

	    // Passes the download engine so that its exchange, not the shared engine's, is the one
	    // dumped.
	    inetDumpProtocolSpecifics(downloadEngine);

	    WDLogMsgDebug("%s inetDownloadEx(%s) success.",
			  strInetLogPrefix, this.strInetRemotePathAndNameRAW);
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply     = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode     = WD_RETCODE.WD_E_INET_DOWNLOAD;
	    WDLogMsgError("%s inetDownloadEx(%s) failed: %s",
		          strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
	}

	return wdRetCode;
    }

    //
    // Create a new directory on the server
    //
    @Override
    public WD_RETCODE inetCreateDirectoryEx() {
	// Creates the folder by posting its name and the parent's Box ID. The returned ID is then
	// stored under the new folder's slashed key.
	WD_RETCODE	wdRetCode = WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

	    WDLogMsgDebug("%s inetCreateDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW);

	    // Complete the command
	    String newFolderName = WDUtils.WDUTIL_LastPathComponent(strInetRemotePathAndNameRAW);
	    String parentFolder = WDUtils.WDUTIL_AddSlash(WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW));
	    // The parent ID comes only from the map, so the parent must already have been listed or
	    // created.
	    String parentFolderId = (String)glb_mapPathToBoxId.get(parentFolder);

	    // JSONObject.quote adds the surrounding quotes and escapes inner ones, so the name
	    // placeholder has no quotes of its own. The parent ID is quoted in the format string
	    // instead.
	    String newFolderJSON = String.format(
		"{\"name\":%s, \"parent\": {\"id\": \"%s\"}}", JSONObject.quote(newFolderName), parentFolderId);

	    engine.setBuildDOM(true);
	    engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
	    engine.setPostData(newFolderJSON);
	    engine.setContentType("application/json");
	    engine.post("https://api.box.com/2.0/folders");
	    engine.setXPath("/json/id");

	    String newBoxId = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");
	    // The map is updated only when the reply carries an id.
	    if ((newBoxId != null) && (newBoxId.length() > 0))
		glb_mapPathToBoxId.put(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW), newBoxId);

	    inetDumpProtocolSpecifics();

	    WDLogMsgDebug("%s inetCreateDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW);
	}
	catch (ElvoVoException e) {
	    // The protocol exchange is dumped on failure as well, before the error details are
	    // recorded.
	    inetDumpProtocolSpecifics();
	    lastErrorCode = e.getCode();
	    lastReply	  = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode	  = WD_RETCODE.WD_E_INET_CREATEDIR;
	    WDLogMsgError("%s inetCreateDirectoryEx(%s) failed: %s",
			  strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
	}

	return wdRetCode;
    }

    //
    // Remove a directory from the server
    //
    @Override
    public WD_RETCODE inetRemoveDirectoryEx() {
	// Deletes the folder whose ID is stored under its slashed key. recursive=true asks the service
	// to delete the folder with its contents. The map entry is removed only after the DELETE
	// returns without an exception.
	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

	    WDLogMsgDebug("%s inetRemoveDirectoryEx(%s)", strInetLogPrefix, strInetRemotePathAndNameRAW);

	    // Get the box.com ID for the folder and issue the delete command
	    String boxId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
	    engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
	    engine.delete(String.format("https://api.box.com/2.0/folders/%s?recursive=true", boxId));

	    glb_mapPathToBoxId.remove(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
	    inetDumpProtocolSpecifics();
	    WDLogMsgDebug("%s inetRemoveDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW);
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
	    WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s",
			  strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
	    inetDumpProtocolSpecifics();
	}

	return wdRetCode;
    }

    //
    // Remove a file from the server
    //
    @Override
    public WD_RETCODE inetDeleteFileEx() {
	// Deletes by the ID stored under the unslashed file key and drops that key once the DELETE
	// succeeds. On an engine error the map is left unchanged.
	WD_RETCODE	wdRetCode = WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

	    WDLogMsgDebug("%s inetDeleteFileEx(%s)", strInetLogPrefix, strInetRemotePathAndNameRAW);

	    // Call the web method for deleting the file, then remove the file's box.com ID from our dictionary
	    String boxId = (String)glb_mapPathToBoxId.get(strInetRemotePathAndNameRAW);
	    engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
	    engine.delete(String.format("https://api.box.com/2.0/files/%s", boxId));

	    inetDumpProtocolSpecifics();
	    glb_mapPathToBoxId.remove(strInetRemotePathAndNameRAW);
	    WDLogMsgDebug("%s inetDeleteFileEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW);
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply	= e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    inetDumpProtocolSpecifics();
	    wdRetCode = WD_RETCODE.WD_E_INET_DELETEFILE;
	    WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s",
			  strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
	}

	return wdRetCode;
    }


    //
    // Rename a file in the same folder, or move it to another folder
    //
    @Override
    public WD_RETCODE inetRenameEx() {
	// Renames or moves a file or folder with one PUT carrying the new name and, when the parent
	// changes, the new parent ID. inetGetPropertiesEx runs first to learn whether the source is a
	// folder; if it fails, nothing is sent and its result code is returned.
	WD_RETCODE retcode = WD_RETCODE.WD_SUCCESS;
	String strFrom = this.strInetRemotePathAndNameRAW;
	String strTo = this.strInetDestRemotePathAndNameRAW;
	WD_RETCODE wdRetCode;

	try {
	    lastErrorCode = 0;
	    lastReply = null;

	    WDLogMsgDebug("%s inetRenameEx(%s,%s) begin...",
		          strInetLogPrefix, strFrom, strTo);

            // Get info on what being renamed to figure out if folder or file
            WDFileSystemObject   pSourceFSO = null;
            WDFileSystemObject[] tmpobjs = new WDFileSystemObject[1];
            tmpobjs[0] = pSourceFSO;
            wdRetCode = inetGetPropertiesEx(tmpobjs);
            if (wdRetCode == WD_RETCODE.WD_SUCCESS && tmpobjs[0] != null) {
                pSourceFSO = tmpobjs[0];
          	// Tries the file key first and falls back to the folder key.
          	String boxId = (String)glb_mapPathToBoxId.get(strFrom);
            	if (boxId == null && !strFrom.endsWith("/")) {
            	    // Missed, try with a trailing slash
            	    boxId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strFrom));
            	}

            	// Get the box.com ID of the source's parent so we can check if the dest is in the same folder
            	String     strSrceParentPath    = WDUtils.WDUTIL_DeleteLastPathComponent(strFrom);
            	String strSrceParentId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
            	// Only the RAW remote path is swapped to the parent before listing. Both file
            	// caches are emptied afterwards so the listing does not leak into the caller's
            	// directory results.
            	if (strSrceParentId == null) {
            	    // Not found, let's cache
            	    String strSave = String.format("%s", strInetRemotePathAndNameRAW);
            	    strInetRemotePathAndNameRAW=strSrceParentPath;
            	    inetDirectoryEx();
            	    strInetRemotePathAndNameRAW=strSave;
            	    filesysObjectsCache.clear();
            	    filesysNamesCache.clear();
            	    strSrceParentId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
            	}
            	// An unknown or empty parent ID is treated as the root folder.
            	if ((strSrceParentId == null) || (strSrceParentId.length() == 0))
            	    strSrceParentId = "0"; // Root folder

            	// Get the box.com ID of the destination's parent
            	String     strDestParentPath    = WDUtils.WDUTIL_DeleteLastPathComponent(strInetDestRemotePathAndNameRAW);
            	String strDestParentId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strDestParentPath));
            	if (strDestParentId == null) {
            	    // And again if necessary
            	    String strSave = String.format("%s", strInetRemotePathAndNameRAW);
            	    strInetRemotePathAndNameRAW=strDestParentPath;
            	    inetDirectoryEx();
            	    strInetRemotePathAndNameRAW = String.format("%s", strSave);
            	    filesysObjectsCache.clear();
            	    filesysNamesCache.clear();
            	    strDestParentId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strDestParentPath));
            	}
            	if (strDestParentId == null || strDestParentId.length() == 0)
            	    strDestParentId = "0";

            	String putURL = "https://api.box.com/2.0/files";
            	String removeMapKey = strInetRemotePathAndNameRAW;
            	String newMapKey = strInetDestRemotePathAndNameRAW;
                String renameJSON;

            	// The same parent ID on both sides means a plain rename: /a/x to /a/y sends only
            	// the name y. /a/x to /b/x also sends the ID of /b/.
            	if (strDestParentId.equals(strSrceParentId)) {
            	    // Only renaming
            	    renameJSON = String.format("{\"name\":%s}", JSONObject.quote(WDUtils.WDUTIL_LastPathComponent(strInetDestRemotePathAndNameRAW)));
            	}
            	else {
            	    // Moving to another folder
            	    renameJSON = String.format("{\"name\":%s,\"parent\":{\"id\":\"%s\"}}", JSONObject.quote(WDUtils.WDUTIL_LastPathComponent(strInetDestRemotePathAndNameRAW)), strDestParentId);
            	}

            	// Deal with renaming a folder
            	if (pSourceFSO.isFolder()) {
            	    // Folders use the folders endpoint and slashed map keys, so both the URL and
            	    // the re-keying match how folders are stored.
            	    putURL = "https://api.box.com/2.0/folders";
            	    removeMapKey = WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW);
            	    newMapKey = WDUtils.WDUTIL_AddSlash(strInetDestRemotePathAndNameRAW);
            	}
           	putURL = String.format("%s/%s", putURL, boxId);

            	// Reset clears state from the property lookup and any parent listings before the
            	// PUT is built.
            	engine.reset();
            	engine.setBuildDOM(true);
            	engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
            	engine.setPostData(renameJSON);
            	engine.setContentType("application/json");
            	engine.put(putURL);
            	engine.setXPath("/json/id");

            	String newBoxId = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");
            	// The old key is replaced only when the reply returns an id; otherwise the map
            	// keeps the entry under the old path.
            	if ((newBoxId != null) && (newBoxId.length() > 0)) {
            	    glb_mapPathToBoxId.remove(removeMapKey);
            	    glb_mapPathToBoxId.put(newMapKey, newBoxId);
            	}

            	inetDumpProtocolSpecifics();

            	WDLogMsgDebug("%s inetRenameEx(%s,%s) success.", strInetLogPrefix, strFrom, strTo);
            }
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply     = e.getMessage();
	    m_strSRLastSubErrorStr = e.toString();
	    inetDumpProtocolSpecifics();
	    wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
	    WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s",
			  strInetLogPrefix, strFrom, strTo, m_strSRLastSubErrorStr);
	}
	
	return wdRetCode;
    }

    //
    // Get the properties of a file on the server
    //
    @Override
    public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew) {
	// Resolves the Box ID, and whether the target is a file or a folder, from the map. It then
	// fetches name, dates and size and converts them with inetFSOFromJSON into pNew[0].
	WD_RETCODE	wdRetCode = WD_RETCODE.WD_SUCCESS;

	try {
	    lastErrorCode = 0;
	    lastReply = null;
	    WDLogMsgDebug("%s inetGetPropertiesEx(%s) begin...",
		          strInetLogPrefix, strInetRemotePathAndNameRAW);
		      
	    // Type resolution works as follows. A hit on the exact key means a file, and a hit on the
	    // slashed key means a folder. A path that already ends in a slash is a folder. For
	    // example, /docs missing but /docs/ mapped gives a folder.
	    String type = "file";
	    String boxId = (String)glb_mapPathToBoxId.get(strInetRemotePathAndNameRAW);
	    if (boxId == null && !strInetRemotePathAndNameRAW.endsWith("/")) {
		boxId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
		type = "folder";
	    }
	    if (boxId != null && strInetRemotePathAndNameRAW.endsWith("/"))
		type = "folder";

	    // On a miss the parent is listed and the same resolution is repeated with type reset to
	    // file.
	    if (boxId == null) {
		wdRetCode = inetCacheParentDir();
		if (wdRetCode == WD_RETCODE.WD_SUCCESS) {
		    type = "file";
		    boxId = (String)glb_mapPathToBoxId.get(strInetRemotePathAndNameRAW);
		    if (boxId == null && !strInetRemotePathAndNameRAW.endsWith("/")) {
			boxId = (String)glb_mapPathToBoxId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
			type = "folder";
		    }
		    if (boxId != null && strInetRemotePathAndNameRAW.endsWith("/"))
			type = "folder";
		}
	    }

	    if (boxId == null)
		wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
	    else {
		String tmp = String.format(
		    "https://api.box.com/2.0/%ss/%s?fields=modified_at,created_at,size,name", type, boxId);
		engine.reset();
		engine.setBuildDOM(true);
		engine.setAuthorization(String.format("Bearer %s", getAccessToken()));
		engine.get(tmp);
		inetDumpProtocolSpecifics();

		// Convert results into a WD File System Object
		engine.setXPath("/json");

		WDFileSystemObject[] pFSO = { null };
		// Passing true keeps the object's paths equal to the current target paths instead of
		// appending the returned name.
		inetFSOFromJSON("/json", pFSO, true);
		if ((pFSO[0] != null) && (!pFSO[0].isDeleted())) {
		    WDLogMsgDebug("pFSO=%s", pFSO.toString());
		    pNew[0] = pFSO[0];
		    WDLogMsgDebug("%s inetGetPropertiesEx(%s) success.",
				  strInetLogPrefix, strInetRemotePathAndNameRAW);
		}
		else {
		    // An object flagged deleted, or none built at all, yields null in pNew[0] together
		    // with a get-properties error.
		    pNew[0] = null;
		    WDLogMsgDebug("%s inetGetPropertiesEx(%s) NotFound!",
				  strInetLogPrefix, strInetRemotePathAndNameRAW);
		    wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
		}
		WDLogMsgDebug("%s inetGetPropertiesEx(%s) success",
			      strInetLogPrefix, strInetRemotePathAndNameRAW);
	    }
	}
	catch (ElvoVoException e) {
	    lastErrorCode = e.getCode();
	    lastReply = e.getMessage();
	    m_strSRLastSubErrorStr = e.getMessage();
	    wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
	    WDLogMsgError("%s inetGetPropertiesEx(%s) failed: %s",
			  strInetLogPrefix, strInetRemotePathAndNameENC, e.getMessage());
	}
	return wdRetCode;
    }

    //
    // Check the error code returned to determine if we should retry the exception
    //
    @Override
    public boolean inetShouldRetryEx(WD_RETCODE wdRetCode) {
	// Starts from the base class decision and can only turn a retry off, never on. Failed deletes
	// and renames are never retried.
	boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);
	
	if (bShouldRetry) {
	    try {
		// Failed deletes and renames are not retried
		if ((wdRetCode == WD_RETCODE.WD_E_INET_DELETEFILE) ||
		    (wdRetCode == WD_RETCODE.WD_E_INET_RENAME)) {
		    bShouldRetry = false;
		}
	    }
	    catch (Exception exception) {
		WDCATCH(exception);
	    }
	}
	
	return bShouldRetry;
    }

    public WD_RETCODE inetFSOFromJSON(String strXPath, WDFileSystemObject[] pFSO, boolean bIsInGetProp)
    {
        // Always returns WD_SUCCESS, so callers judge the outcome by pFSO[0]. Any exception, such
        // as a non-numeric size in Long.valueOf, goes to WDCATCH before pFSO[0] is assigned,
        // leaving the caller's value unchanged.
        WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
        try {
            if (pFSO != null) {
                WDFileSystemObject p;
                // A missing type counts as a file.
                boolean bIsDir = inetGetElementValue(String.format("%s/type", strXPath), "file").equals("folder");
                String strTrashed = inetGetElementValue(String.format("%s/trashed_at", strXPath), "false");
                String strName     = inetGetElementValue(String.format("%s/name", strXPath), "");
                // Matched case-insensitively; the root's All Files name is turned into an empty
                // name.
                if (strName.compareToIgnoreCase("All Files") == 0)
          	    strName = "";

                // The name comes back with Java-style escapes, unescape it
                strName = StringEscapeUtils.unescapeJava(strName);

                String strLocalPath;
                String strPath;
                String strVolPath;
                // In get-properties mode the paths are the target's own. In listing mode the
                // current folder's paths are extended by the child name, for example /docs plus
                // a.txt gives /docs/a.txt.
                if (bIsInGetProp) {
            	strLocalPath = strInetLocalCachePathAndName;
            	strPath = strInetRemotePathAndNameRAW;
            	strVolPath = strInetVolumePathAndName;
                }
                else {
            	strLocalPath = WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, strName);
            	strPath = WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW, strName);
            	strVolPath = WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, strName);
                }
                p = new WDFileSystemObject(null, strVolPath, strLocalPath, strPath);

                // The default date is today at local midnight, in the device's date format. It is
                // used when created_at or modified_at cannot be read.
                GregorianCalendar base = new GregorianCalendar();
                base.set(GregorianCalendar.HOUR_OF_DAY, 0);
                base.set(GregorianCalendar.MINUTE, 0);
                base.set(GregorianCalendar.SECOND, 0);
                base.set(GregorianCalendar.MILLISECOND, 0);
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(WDSystemParams.GetSystemParams().context);
                String strDefaultDate = dateFormat.format(base.getTime());

                String strDate = String.format("%s", inetGetElementValue(String.format("%s/created_at", strXPath), strDefaultDate));
                WDDate dtCreationDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strDate));
                WDDate dtModificationDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(inetGetElementValue(String.format("%s/modified_at", strXPath), strDefaultDate)));
                String strSize = inetGetElementValue(String.format("%s/size", strXPath), "0");
                String strGUID = inetGetElementValue(String.format("%s/id", strXPath), "");

                p.dictAttributes.put("SRT_NSFileCreationDate", dtCreationDate);
                p.dictAttributes.put("SRT_NSFileModificationDate", dtModificationDate);
                // The access date reuses the modification date.
                p.dictAttributes.put("NSFileAccessDate", dtModificationDate);
                p.dictAttributes.put("NSFileSize", Long.valueOf(strSize));
                p.dictAttributes.put("NSFileGUID", strGUID);
                p.fileSize = Long.valueOf(strSize);
                // The raw trashed_at text, or false when absent, is stored as the deletion marker.
                p.dictAttributes.put("NSFileDeleted", strTrashed);
                if (bIsDir)
            	p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
                else
            	p.dictAttributes.put("NSFileType", "NSFileTypeRegular");
                pFSO[0] = p;
            }
        }
        catch (Exception exception) {
            WDCATCH(exception);
        }
        return wdRetCode;
    }

    /**
     * Lists the parent folder of the current target to fill glb_mapPathToBoxId. It saves the four
     * path fields, points each at its parent, calls inetDirectoryEx and then restores them.
     */
    public WD_RETCODE inetCacheParentDir() {
	WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
	try {
	    // Override the folder and volume path and names to the parent directory of the file
	    String strSaveRemotePathAndNameRAW = new String(strInetRemotePathAndNameRAW);
	    String strSaveRemotePathAndNameENC = new String(strInetRemotePathAndNameENC);
	    String strSaveVolumePathAndName    = new String(strInetVolumePathAndName);
	    String strSaveLocalPathAndName     = new String(strInetLocalCachePathAndName);
	    strInetRemotePathAndNameRAW = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW);
	    strInetRemotePathAndNameENC = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameENC);
	    strInetVolumePathAndName    = WDUtils.WDUTIL_DeleteLastPathComponent(strInetVolumePathAndName);
	    strInetLocalCachePathAndName= WDUtils.WDUTIL_DeleteLastPathComponent(strInetLocalCachePathAndName);
	    wdRetCode = inetDirectoryEx();
	    
	    strInetRemotePathAndNameRAW = new String(strSaveRemotePathAndNameRAW);
	    strInetRemotePathAndNameENC = new String(strSaveRemotePathAndNameENC);
	    strInetVolumePathAndName    = new String(strSaveVolumePathAndName);
	    strInetLocalCachePathAndName= new String(strSaveLocalPathAndName);
	    // Both caches are cleared before control returns. When inetDirectoryEx is the caller, its
	    // own entries are therefore added to emptied caches, without the parent's children mixed
	    // in.
	    filesysObjectsCache.clear();
	    filesysNamesCache.clear();
	}
	catch (Exception exception) {
	    WDCATCH(exception);
	}
	return wdRetCode;
    }


    @Override
    public String inetGetConfigEx(String str) {
	String rc = "";
	try {
	    // Returns an empty string if the engine throws.
	    rc = engine.config(str);
	}
	catch (ElvoVoException e) {
	    e.printStackTrace();
	}
	return rc;
    }

    @Override
    public String inetGetStatusLineEx() {
	return engine.getStatusLine();
    }

    @Override
    public void inetGetParsedHeadersEx() {
	// Logs each parsed response header of the last shared-engine request as field and value.
	HeaderList headers = engine.getParsedHeaders();
	for (int i=0; i<headers.size(); i++) {
	    Header item = headers.get(i);
	    WDLogMsgDebug("%s %s: %s", strInetLogPrefix, item.getField(), item.getValue());
	}
    }

    public void inetConfigHTTPEx(WDInetEngineWebuploads theEngine) {
	// Configures the upload engine before use: request tracing, the site's command timeout, a
	// lower-case product name as user agent, optional keep-alive and the allowed TLS versions. An
	// engine error stops the remaining settings and is only printed.
	try {
	    WDLogMsgDebug("%s Setting TransferredRequest=[on] (DEBUG MODE)", strInetLogPrefix);
	    theEngine.config("TransferredRequest=on");
	    WDLogMsgInfo("%s Setting HTTP Command Timeout=[%d seconds]", strInetLogPrefix, siteParams.iInetCmdTimeout);
	    theEngine.setTimeout(siteParams.iInetCmdTimeout);
	    WDLogMsgInfo("%s Setting UserAgent=[%s]", strInetLogPrefix, WDSystemParams.GetProductNameShort());
	    theEngine.config(String.format("UserAgent=%s", WDSystemParams.GetProductNameShort().toLowerCase()));
	    WDLogMsgInfo("%s Setting KeepAlive=[%s]", strInetLogPrefix, Boolean.toString(siteParams.bHttpKeepAlive));
	    if (siteParams.bHttpKeepAlive) {
		theEngine.config("KeepAlive=true");
		theEngine.setOtherHeaders("Connection: Keep-Alive\r\n");
	    }
	    else {
		WDLogMsgWarning("%s Warning, KeepAlive's have been disabled in the site profile, performance will be slower.",
		    strInetLogPrefix);
	    }
	    // TLS 1.2 | TLS 1.1 | TLS 1.0
	    long uiEnabledProtocols = 4032L;
	    // 4032 is the sum of the flags listed in the debug line below: 3072 + 768 + 192 for TLS
	    // 1.2, 1.1 and 1.0.
	    WDLogMsgInfo("%s Setting enabled security protocols to be TLS v1.2, v1.1 and v1.0 only", strInetLogPrefix);
	    theEngine.config(String.format("SSLEnabledProtocols=%d", uiEnabledProtocols));
	    WDLogMsgDebug("%s Setting enabled security protocols to be %d/0x%x (TLS12=3072/0xC00,TLS11=768/0x300,TLS10=192/0xC0,SSL3=48/0x30)",
		strInetLogPrefix,
		uiEnabledProtocols, uiEnabledProtocols);
	}
	catch (ElvoVoException e)
        {
	    e.printStackTrace();
	}
    }

    // Get the action to take if the HTTP response contains a redirect
    @Override
    public boolean onRedirect(String location) {
	// Always accepts redirects.
	return true;
    }

    /**
     * The access token lives in the site password and the refresh token in the certificate
     * password field.
     */
    public String getAccessToken() {
	return siteParams.GetSitePassword();
    }
	
    public String getRefreshToken() {
	return siteParams.GetSiteCertPassword();
    }
	
    /**
     * Also sets the username and saves the site parameters, so new tokens persist beyond this
     * connection.
     */
    public void setAccessToken(String accessToken, String refreshToken) {
	siteParams.strSiteUsername = "box.net";
	siteParams.SetSitePassword(accessToken);
	siteParams.SetSiteCertPassword(refreshToken);
	siteParams.saveParams();
    }

    @Override
    public void SSLServerAuthentication(JsonsSSLServerAuthenticationEvent event) {
	// The one-element array lets the base handler change the accept decision, which is then copied
	// back into the event.
	boolean[] accept = { event.accept };
	super.onSSLServerAuthentication(event.certEncoded, event.certSubject, event.certIssuer, event.status, accept);
	event.accept = accept[0];
    }

    @Override
    public void SSLStatus(JsonsSSLStatusEvent event) {
    }

    @Override
    public void characters(JsonsCharactersEvent event) {
    }

    @Override
    public void connected(JsonsConnectedEvent event) {
	super.onConnected(event.statusCode, event.description);
    }

    @Override
    public void connectionStatus(JsonsConnectionStatusEvent event) {
	super.onConnectionStatus(event.connectionEvent, event.statusCode, event.description);
    }

    @Override
    public void disconnected(JsonsDisconnectedEvent event) {
	super.onDisconnected(event.statusCode, event.description);
    }

    @Override
    public void endElement(JsonsEndElementEvent event) {
	// Element tracing is logged only when protocol tracing is enabled in the site profile.
	if (siteParams.bInetTraceProtocol)
	    WDLogMsgDebug("%s onEndElement(element=%s)", strInetLogPrefix, event.element);
    }

    @Override
    public void error(JsonsErrorEvent event) {
	super.onError(event.errorCode, event.description);
    }

    @Override
    public void header(JsonsHeaderEvent event) {
	super.onHeader(event.field, event.value);
    }

    @Override
    public void ignorableWhitespace(JsonsIgnorableWhitespaceEvent event) {
    }

    @Override
    public void redirect(JsonsRedirectEvent event) {
	super.onRedirect(event.location);
	// The base handler is notified, but the redirect is accepted whatever it does.
	event.accept = true;
    }

    @Override
    public void setCookie(JsonsSetCookieEvent event) {
	super.onSetCookie(event.name, event.value, event.expires, event.domain, event.path, event.secure);
    }

    @Override
    public void startElement(JsonsStartElementEvent event) {
	if (siteParams.bInetTraceProtocol)
	    WDLogMsgDebug("%s onStartElement(element=%s)", strInetLogPrefix, event.element);
    }

    @Override
    public void status(JsonsStatusEvent event) {
	super.onStatus(event.HTTPVersion, event.statusCode, event.description);
    }

}
