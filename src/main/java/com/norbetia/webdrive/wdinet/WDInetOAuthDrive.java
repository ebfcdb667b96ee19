/*
 * Carries out the file operations of OAuth2 drive services that address items by id, using a JSON
 * engine for metadata requests and a separate HTTPS engine for content transfers. Each operation
 * turns the current remote path into an id through the subclass's ids() map. When the id is
 * missing, inetCacheParentDir lists the parent folder through inetDirectoryEx, which records the
 * id of each live entry it reads, and the lookup is tried again. Subclasses supply the URLs,
 * request bodies and JSON field names, and inetFSOFromJSON builds entries from those fields.
 * inetConnectEx must run first: it refreshes an empty access token and checks the token against
 * the account URL.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OAuth2 drive sites whose items are addressed by id (Google Drive, OneDrive). The access token
 * is kept in the site password and the refresh token in the site cert password, as for the other
 * OAuth2 sites; an empty access token is refreshed on connect. The ids met in listings are kept per
 * path (folders under a trailing slash), in a map of each service's own (ids()); each service gives
 * its request shapes.
 */
abstract class WDInetOAuthDrive extends WDInet implements JsonsEventListener
{
	/**
	 * Set once by the subclass constructor: the token endpoint, the account URL used to check the
	 * token on connect, and the client credentials sent with a refresh.
	 */
	final String strTokenURL, strAccountURL, strClientId, strClientSecret;

	/**
	 * Code and message of the last failed request. Each operation clears them first, and
	 * inetLastReplyEx reports the message, or "" when there is none.
	 */
	int lastErrorCode = 0;
	String lastReply = null;

	/**
	 * Metadata requests (connect, listing, properties, create, delete, rename) go through this
	 * engine, and its events come back to this object's listener methods.
	 */
	Jsons engine = new Jsons("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
	/** Content transfers (uploads and downloads). */
	WDInetEngineHTTPS transferEngine;

	/**
	 * Subclasses pass their service's endpoints and credentials here. A failure to register as the
	 * engine's listener is only printed, so construction still completes.
	 */
	WDInetOAuthDrive(WDSiteParams p, String strTokenURL, String strAccountURL, String strClientId, String strClientSecret)
	{
		super(p);
		this.strTokenURL = strTokenURL;
		this.strAccountURL = strAccountURL;
		this.strClientId = strClientId;
		this.strClientSecret = strClientSecret;
		transferEngine = new WDInetEngineHTTPS(this);
		try {
			engine.addJsonsEventListener(this);
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		}
	}

	/** The service's own map of ids per path. */
	abstract HashMap<String, Object> ids();

	/** The URL listing the folder of that id. */
	abstract String listURL(String strID) throws UnsupportedEncodingException;

	/** Where a listing's entries are in its reply. */
	abstract String listXPath();

	/** The URL of the item of that id (properties, delete). */
	abstract String itemURL(String strID);

	/** The URL of the content of the file of that id. */
	abstract String downloadURL(String strID);

	/** The URL the content of the file at the path is put to; null if it cannot be had. */
	abstract String uploadURL(String strPath) throws ElvoVoException, JSONException, UnsupportedEncodingException;

	/** Called once the content is put; false if the upload failed. */
	boolean uploaded(String strPath) throws JSONException, UnsupportedEncodingException {
		// The base accepts every upload once the put returns without an exception. A service that
		// needs a follow-up step overrides this.
		return true;
	}

	/** Fills in the metadata of a new folder; returns the URL it is posted to. */
	abstract String createDirectoryURL(JSONObject meta, String strName, String parentId) throws JSONException;

	/** Moves and/or renames (strNewName null: same name) the item of that id; returns its id afterwards. */
	abstract String renameItem(WDFileSystemObject source, String id, String srceParentId, String destParentId, String strNewName)
			throws ElvoVoException, JSONException, UnsupportedEncodingException;

	/** The name, folder flag, trashed flag and created/modified/size field names of the entry at strXPath. */
	abstract String fsoName(String strXPath);
	abstract boolean fsoIsDir(String strXPath);
	/**
	 * Entries count as not trashed unless the service reads a flag. The returned text is stored
	 * unchanged as the entry's NSFileDeleted attribute.
	 */
	String fsoTrashed(String strXPath) {
		return "false";
	}
	/**
	 * The names must come in the order created, modified, size, because inetFSOFromJSON reads them
	 * as fields[0], fields[1] and fields[2].
	 */
	abstract String[] fsoDateAndSizeFields();

	/** Adds the service's own attributes to an entry. */
	void fsoExtras(String strXPath, WDFileSystemObject p) {
	}

	@Override
	public boolean inetIsConnectedEx() {
		// Reports not connected when there is no engine.
		return (engine != null) ? engine.isConnected() : false;
	}

	@Override
	public String inetLastReplyEx() {
		return (lastReply != null) ? lastReply : "";
	}

	@Override
	public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName) {
		return super.inetPreprocessVolumePathAndNameEx(strVolumePathAndName);
	}

	/**
	 * Points the engine's XPath at the element and reads its raw text. A missing element makes the
	 * engine throw, and then the default is returned and the miss is logged only at debug level.
	 * Example: the text "x\/y", with its quotes, is trimmed of the quotes and unescaped to x/y.
	 */
	public String inetGetElementValue(String strElementName, String defaultValue) {
		String strValue = defaultValue;
		try {
			engine.setXPath(strElementName);
			// Values come as written in the JSON text: quoted, with their escapes
			strValue = StringEscapeUtils.unescapeJson(WDUtils.WDUTIL_Trim(engine.getXText(), "\""));
		} catch (ElvoVoException e) {
			WDLogMsgDebug("inetGetElementValue(%s), %s", strElementName, e.getMessage());
		}
		return strValue;
	}

	/** Keeps the error of a failed request and logs it; returns the code given. */
	WD_RETCODE failed(ElvoVoException e, WD_RETCODE code, String what) {
		// Keeps the engine's error code, message and full text so later calls can report them, and
		// logs them against the current remote path. Callers return its result directly.
		lastErrorCode = e.getCode();
		lastReply = e.getMessage();
		m_strSRLastSubErrorStr = e.toString();
		WDLogMsgError("%s %s(%s) failed: %s", strInetLogPrefix, what, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		return code;
	}

	/** Starts a request on the JSON engine with the access token. */
	void request() throws ElvoVoException {
		// Reset drops the state of the previous request. Building the DOM lets the reply be read
		// with setXPath afterwards. The header is read from the site password on every call, so a
		// token refreshed by inetConnectEx is picked up.
		engine.reset();
		engine.setBuildDOM(true);
		engine.setAuthorization(getAuthHeader());
	}

	@Override
	public WD_RETCODE inetConnectEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			// A non-empty authorization on the engine counts as a live session, so the token is
			// neither refreshed nor checked. request() sets the authorization, so after any
			// request this path returns early.
			String strAuthString = engine.getAuthorization();
			if (strAuthString != null && strAuthString.length() > 0) {
				WDLogMsgInfo("%s Already connected to %s server!", strInetLogPrefix, siteParams.GetSiteProtocolName());
				bIsConnecting = false;
				return wdRetCode;
			}
			WDLogMsgInfo("%s Connecting to %s server", strInetLogPrefix, siteParams.GetSiteProtocolName());
			engine.reset();
			engine.setConnected(false);
			bIsConnecting = true;

			// No access token stored: get a new one with the refresh token
			if (siteParams.GetSitePassword().length() == 0) {
				// Only the refresh token is URL-encoded. The client id and secret are sent as they
				// are.
				engine.setPostData(String.format("grant_type=refresh_token&refresh_token=%s&client_id=%s&client_secret=%s",
						WDUtils.WDUTIL_URLEncode(getRefreshToken()), strClientId, strClientSecret));
				engine.setContentType("application/x-www-form-urlencoded");
				engine.post(strTokenURL);
				try {
					// The reply is parsed as UTF-8 JSON. A missing access_token reads as ""
					// through optString and fails the connect.
					JSONObject responseData = new JSONObject(new String(engine.getTransferredData(), "UTF-8"));
					String accessToken = responseData.optString("access_token");
					// A refresh may hand back no new refresh token: the stored one stays.
					String refreshToken = responseData.optString("refresh_token", getRefreshToken());
					// Example: the reply {"access_token":"A"} has no refresh_token, so the stored
					// refresh token is kept, and both are saved through setAccessToken. An empty
					// refresh_token value in the reply also falls back to the stored one.
					if (accessToken.length() > 0)
						setAccessToken(accessToken, refreshToken.length() > 0 ? refreshToken : getRefreshToken());
					else
						wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
				} catch (UnsupportedEncodingException e) {
					wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
				} catch (JSONException e) {
					WDLogMsgDebug("%s Bad JSON in token refresh", strInetLogPrefix);
					wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
				}
			}

			// The account information tells whether the access token is good.
			if (wdRetCode == WD_RETCODE.WD_SUCCESS) {
				// This also runs when a stored access token was used without a refresh, because
				// the account request is the only check that the token works.
				try {
					request();
					engine.get(strAccountURL);
				} catch (ElvoVoException ex) {
					WDLogMsgError("Failed to retrieve account information from server, Error: %s", ex.getMessage());
					lastErrorCode = ex.getCode();
					lastReply = ex.getMessage();
					m_strSRLastSubErrorStr = ex.toString();
					wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
					// A refused access token is dropped, so the next connect refreshes it.
					if (GetLastReplyCode() == 401)
						siteParams.SetSitePassword("");
				}
				// The protocol details are dumped after the account request, whether it succeeded
				// or failed.
				inetDumpProtocolSpecifics();
			}
			bIsConnecting = false;
			// On failure the authorization is cleared, so the next inetConnectEx does not take the
			// engine as connected and goes through the full connect again.
			if (wdRetCode != WD_RETCODE.WD_SUCCESS) {
				engine.setConnected(false);
				engine.setAuthorization("");
			}
		} catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			WDLogMsgError("%s Connection Error: %s", strInetLogPrefix, e);
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			m_strSRLastSubErrorStr = e.toString();
			// The outer catch covers engine errors from reset, setConnected and the token post. It
			// applies the same cleanup, and an error during that cleanup only overwrites the kept
			// code and message.
			try {
				engine.setConnected(false);
				engine.setAuthorization("");
			} catch (ElvoVoException e1) {
				lastErrorCode = e1.getCode();
				lastReply = e1.getMessage();
			}
		}
		bIsConnecting = false;
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDisconnectEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			// Clearing the authorization forces the next inetConnectEx to connect in full. The
			// tokens stay in the site params.
			engine.reset();
			engine.setAuthorization("");
			engine.setConnected(false);
			WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_DISCONNECT, "inetDisconnectEx");
		}
		return wdRetCode;
	}

	/** The id of a folder (path with or without its trailing slash), listing its parent if needed. */
	String folderId(String strPath) {
		// Folders are keyed with a trailing slash, so "a/b" and "a/b/" both find the key "a/b/".
		// When the key is missing, the current path is swapped for the folder's own path so that
		// inetCacheParentDir lists the folder's parent, and then the path is restored. The result
		// is null if that listing fails or does not contain the folder.
		String strID = (String) ids().get(WDUtils.WDUTIL_AddSlash(strPath));
		if (strID == null) {
			String strSave = strInetRemotePathAndNameRAW;
			strInetRemotePathAndNameRAW = WDUtils.WDUTIL_DelSlash(strPath);
			inetCacheParentDir();
			strInetRemotePathAndNameRAW = strSave;
			strID = (String) ids().get(WDUtils.WDUTIL_AddSlash(strPath));
		}
		return strID;
	}

	/** The id of a file, or else of a folder, at the path, listing its parent if needed. */
	String itemId(String strPath) {
		// The file key is tried before the folder key, so a file and a folder with the same name
		// resolve to the file. The parent listing and the retry work as in folderId.
		String strID = (String) ids().get(strPath);
		if (strID == null)
			strID = (String) ids().get(WDUtils.WDUTIL_AddSlash(strPath));
		if (strID == null) {
			String strSave = strInetRemotePathAndNameRAW;
			strInetRemotePathAndNameRAW = WDUtils.WDUTIL_DelSlash(strPath);
			inetCacheParentDir();
			strInetRemotePathAndNameRAW = strSave;
			strID = (String) ids().get(strPath);
			if (strID == null)
				strID = (String) ids().get(WDUtils.WDUTIL_AddSlash(strPath));
		}
		return strID;
	}

	@Override
	public WD_RETCODE inetDirectoryEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW);
			// When the folder's own id is unknown, its parent is listed first. That listing calls
			// back into this method for the parent, so the lookup climbs the path until it reaches
			// a folder whose id is known.
			String strID = (String) ids().get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
			if (strID == null) {
				wdRetCode = inetCacheParentDir();
				if (wdRetCode == WD_RETCODE.WD_SUCCESS)
					strID = (String) ids().get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
			}
			if (strID == null)
				return WD_RETCODE.WD_E_INET_DIRECTORY;

			request();
			engine.get(listURL(strID));
			engine.setXPath(listXPath());
			// Entries are addressed by 1-based index. Example: with listXPath "/json/items" and
			// three children, the entries are read at /json/items/[1] through /json/items/[3].
			JSONElementList XChildren = engine.getXChildren();
			int iCount = XChildren.size();
			for (int i = 1; i <= iCount; i++) {
				WDFileSystemObject[] pFSO = { null };
				inetFSOFromJSON(String.format("%s/[%d]", listXPath(), i), pFSO, false);
				// Null and deleted entries are neither cached nor recorded. Ids are keyed with a
				// trailing slash for folders and without one for files, which matches the lookups
				// in folderId and itemId. The entries are appended to the shared caches, and
				// inetCacheParentDir trims them back when it lists a parent only for ids.
				if (pFSO[0] != null && !pFSO[0].isDeleted()) {
					if (pFSO[0].isFolder())
						ids().put(WDUtils.WDUTIL_AddSlash(pFSO[0].strRemotePathAndName), pFSO[0].dictAttributes.get("NSFileGUID"));
					else
						ids().put(pFSO[0].strRemotePathAndName, pFSO[0].dictAttributes.get("NSFileGUID"));
					filesysNamesCache.add(pFSO[0].strDisplayName);
					filesysObjectsCache.add(pFSO[0]);
				}
			}
			WDLogMsgDebug("%s inetDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW);
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_DIRECTORY, "inetDirectoryEx");
		} catch (UnsupportedEncodingException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetUploadEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		// The path is captured before uploadURL runs, because resolving the parent may swap the
		// current path for a moment.
		String strPath = this.strInetRemotePathAndNameRAW;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetUploadEx(%s) begin...", strInetLogPrefix, strPath);
			// uploadURL may send a request of its own, for example to create the file's metadata,
			// and returns null when no target can be had.
			String url = uploadURL(strPath);
			if (url == null)
				return WD_RETCODE.WD_E_INET_UPLOAD;
			// The transfer engine is shared between uploads and downloads, so each call resets the
			// other's settings. The local file is cleared, the method is set back to the default,
			// and the cached local file is attached as the body.
			transferEngine.setAuthorization(getAuthHeader());
			transferEngine.setLocalFile("");
			transferEngine.setHTTPMethod("");
			transferEngine.setContentType("application/octet-stream");
			transferEngine.setAttachedFile(strInetLocalCachePathAndName);
			transferEngine.put(url);
			// This runs after the put has returned. In the base class it always accepts the
			// upload.
			if (!uploaded(strPath))
				return WD_RETCODE.WD_E_INET_UPLOAD;
			inetDumpProtocolSpecifics(transferEngine);
			WDLogMsgDebug("%s inetUploadEx(%s) success.", strInetLogPrefix, strPath);
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_UPLOAD, "inetUploadEx");
		} catch (JSONException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_UPLOAD;
		} catch (UnsupportedEncodingException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_UPLOAD;
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDownloadEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetDownloadEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW);
			// This may list the parent to learn the id. A folder's id is also accepted as a
			// fallback.
			String fileId = itemId(strInetRemotePathAndNameRAW);
			if (fileId == null)
				return WD_RETCODE.WD_E_INET_DOWNLOAD;
			transferEngine.setAuthorization(getAuthHeader());
			transferEngine.setAttachedFile("");
			transferEngine.setHTTPMethod("");
			transferEngine.setLocalFile(strInetLocalCachePathAndName);
			transferEngine.setFollowRedirects(1);
			transferEngine.get(downloadURL(fileId));
			inetDumpProtocolSpecifics(transferEngine);
			WDLogMsgDebug("%s inetDownloadEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW);
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_DOWNLOAD, "inetDownloadEx");
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetCreateDirectoryEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetCreateDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW);
			// The new folder's name is the last component of the path with any trailing slash
			// removed. The parent must resolve to an id or nothing is sent.
			String parentId = folderId(WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW));
			if (parentId == null)
				return WD_RETCODE.WD_E_INET_CREATEDIR;
			JSONObject meta = new JSONObject();
			String url = createDirectoryURL(meta, WDUtils.WDUTIL_LastPathComponent(WDUtils.WDUTIL_DelSlash(strInetRemotePathAndNameRAW)), parentId);
			request();
			engine.setContentType("application/json");
			engine.setPostData(meta.toString().getBytes("UTF-8"));
			engine.post(url);
			// The new id is recorded only when the reply carries one. An empty id leaves the map
			// unchanged, and the call still returns success.
			String newId = inetGetElementValue("/json/id", "");
			if (newId.length() > 0)
				ids().put(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW), newId);
			inetDumpProtocolSpecifics();
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_CREATEDIR, "inetCreateDirectoryEx");
		} catch (JSONException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
		} catch (UnsupportedEncodingException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetRemoveDirectoryEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			String id = folderId(strInetRemotePathAndNameRAW);
			if (id == null)
				return WD_RETCODE.WD_E_INET_RMDIR;
			request();
			engine.delete(itemURL(id));
			// With a null target, remapKeys drops the folder's key and every key beneath it, so
			// stale child ids cannot be found after the delete.
			remapKeys(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW), null);
			inetDumpProtocolSpecifics();
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_RMDIR, "inetRemoveDirectoryEx");
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDeleteFileEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			String id = itemId(strInetRemotePathAndNameRAW);
			if (id == null)
				return WD_RETCODE.WD_E_INET_DELETEFILE;
			request();
			engine.delete(itemURL(id));
			// Only the key without a trailing slash is removed.
			ids().remove(strInetRemotePathAndNameRAW);
			inetDumpProtocolSpecifics();
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_DELETEFILE, "inetDeleteFileEx");
		}
		return wdRetCode;
	}

	/** Moves the ids kept under a path prefix to another prefix (null drops them). */
	void remapKeys(String strFrom, String strTo) {
		// The keys are copied before the loop because the map is changed while iterating. Example:
		// remapping "a/b/" to "a/c/" turns "a/b/" into "a/c/" and "a/b/x" into "a/c/x". A key such
		// as "a/bc" does not match, because the prefix test includes the slash.
		for (String key : new ArrayList<String>(ids().keySet())) {
			if (key.equals(strFrom) || key.startsWith(WDUtils.WDUTIL_AddSlash(strFrom))) {
				Object id = ids().remove(key);
				if (strTo != null)
					ids().put(strTo + key.substring(strFrom.length()), id);
			}
		}
	}

	@Override
	public WD_RETCODE inetRenameEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		String strFrom = this.strInetRemotePathAndNameRAW;
		String strTo = this.strInetDestRemotePathAndNameRAW;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetRenameEx(%s,%s) begin...", strInetLogPrefix, strFrom, strTo);
			WDFileSystemObject[] source = { null };
			// The properties give the item's id and folder flag. They are read for the current
			// remote path, which is strFrom.
			wdRetCode = inetGetPropertiesEx(source);
			if (wdRetCode != WD_RETCODE.WD_SUCCESS || source[0] == null)
				return WD_RETCODE.WD_E_INET_RENAME;
			boolean bIsDir = source[0].isFolder();
			String id = (String) source[0].dictAttributes.get("NSFileGUID");
			String srceParentId = folderId(WDUtils.WDUTIL_DeleteLastPathComponent(strFrom));
			String destParentId = folderId(WDUtils.WDUTIL_DeleteLastPathComponent(strTo));
			if (srceParentId == null || destParentId == null)
				return WD_RETCODE.WD_E_INET_RENAME;

			// The name is null when the last component is unchanged, so a pure move sends no
			// title.
			String newName = WDUtils.WDUTIL_LastPathComponent(WDUtils.WDUTIL_DelSlash(strTo));
			if (newName.equals(WDUtils.WDUTIL_LastPathComponent(WDUtils.WDUTIL_DelSlash(strFrom))))
				newName = null;
			id = renameItem(source[0], id, srceParentId, destParentId, newName);
			// For a folder, its key and every key beneath it move to the new prefix, with both
			// paths normalized to a single trailing slash. For a file, the old key is replaced by
			// the id that renameItem returns.
			if (bIsDir)
				remapKeys(WDUtils.WDUTIL_AddSlash(WDUtils.WDUTIL_DelSlash(strFrom)), WDUtils.WDUTIL_AddSlash(WDUtils.WDUTIL_DelSlash(strTo)));
			else {
				ids().remove(strFrom);
				ids().put(strTo, id);
			}
			inetDumpProtocolSpecifics();
			WDLogMsgDebug("%s inetRenameEx(%s,%s) success.", strInetLogPrefix, strFrom, strTo);
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_RENAME, "inetRenameEx");
		} catch (JSONException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
		} catch (UnsupportedEncodingException e) {
			wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew) {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetGetPropertiesEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW);
			String id = itemId(strInetRemotePathAndNameRAW);
			if (id == null)
				return WD_RETCODE.WD_E_INET_GETPROP;
			request();
			engine.get(itemURL(id));
			inetDumpProtocolSpecifics();
			WDFileSystemObject[] pFSO = { null };
			// The whole reply is the entry, read from "/json". Passing true keeps the current
			// paths instead of appending the entry's name to them.
			inetFSOFromJSON("/json", pFSO, true);
			if (pFSO[0] != null && !pFSO[0].isDeleted()) {
				pNew[0] = pFSO[0];
			} else {
				pNew[0] = null;
				wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
			}
		} catch (ElvoVoException e) {
			wdRetCode = failed(e, WD_RETCODE.WD_E_INET_GETPROP, "inetGetPropertiesEx");
		}
		return wdRetCode;
	}

	@Override
	public boolean inetShouldRetryEx(WD_RETCODE wdRetCode) {
		// The base decides first. Failed deletes and renames are then never retried, even when the
		// base would allow it.
		boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);
		// Failed deletes and renames are not retried
		if (bShouldRetry && (wdRetCode == WD_RETCODE.WD_E_INET_DELETEFILE || wdRetCode == WD_RETCODE.WD_E_INET_RENAME))
			bShouldRetry = false;
		return bShouldRetry;
	}

	public WD_RETCODE inetFSOFromJSON(String strXPath, WDFileSystemObject[] pFSO, boolean bIsInGetProp) {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			if (pFSO != null) {
				// In a listing, each entry's name is appended to the current folder's local,
				// remote and volume paths. For properties, the current paths are used as they are.
				boolean bIsDir = fsoIsDir(strXPath);
				String strTrashed = fsoTrashed(strXPath);
				String strName = fsoName(strXPath);
				String[] fields = fsoDateAndSizeFields();

				String strLocalPath, strPath, strVolPath;
				if (bIsInGetProp) {
					strLocalPath = strInetLocalCachePathAndName;
					strPath = strInetRemotePathAndNameRAW;
					strVolPath = strInetVolumePathAndName;
				} else {
					strLocalPath = WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, strName);
					strPath = WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW, strName);
					strVolPath = WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, strName);
				}
				WDFileSystemObject p = new WDFileSystemObject(null, strVolPath, strLocalPath, strPath);

				// Default date: today at midnight
				GregorianCalendar base = new GregorianCalendar();
				base.set(GregorianCalendar.HOUR_OF_DAY, 0);
				base.set(GregorianCalendar.MINUTE, 0);
				base.set(GregorianCalendar.SECOND, 0);
				base.set(GregorianCalendar.MILLISECOND, 0);
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(WDSystemParams.GetSystemParams().context);
				// A missing date field falls back to today at midnight, written in the device's
				// date format and parsed back like a server value.
				String strDefaultDate = dateFormat.format(base.getTime());

				WDDate dtCreationDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(
						inetGetElementValue(String.format("%s/%s", strXPath, fields[0]), strDefaultDate)));
				WDDate dtModificationDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(
						inetGetElementValue(String.format("%s/%s", strXPath, fields[1]), strDefaultDate)));
				String strSize = inetGetElementValue(String.format("%s/%s", strXPath, fields[2]), "0");
				String strGUID = inetGetElementValue(String.format("%s/id", strXPath), "");

				p.dictAttributes.put("SRT_NSFileCreationDate", dtCreationDate);
				p.dictAttributes.put("SRT_NSFileModificationDate", dtModificationDate);
				p.dictAttributes.put("NSFileAccessDate", dtModificationDate);
				// A missing size reads as "0". A size that is not numeric throws, and WDCATCH
				// handles it before pFSO[0] is set, so callers see null while the code returned is
				// still WD_SUCCESS.
				p.dictAttributes.put("NSFileSize", Long.valueOf(strSize));
				p.dictAttributes.put("NSFileGUID", strGUID);
				p.fileSize = Long.valueOf(strSize);
				p.dictAttributes.put("NSFileDeleted", strTrashed);
				// Service extras are added after the common attributes and before the type.
				fsoExtras(strXPath, p);
				if (bIsDir)
					p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
				else
					p.dictAttributes.put("NSFileType", "NSFileTypeRegular");
				pFSO[0] = p;
			}
		} catch (Exception exception) {
			WDCATCH(exception);
		}
		return wdRetCode;
	}

	/** Lists the parent of the current path, so the ids of its entries are known. */
	public WD_RETCODE inetCacheParentDir() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			String strSaveRemotePathAndNameRAW = strInetRemotePathAndNameRAW;
			String strSaveRemotePathAndNameENC = strInetRemotePathAndNameENC;
			String strSaveVolumePathAndName = strInetVolumePathAndName;
			String strSaveLocalPathAndName = strInetLocalCachePathAndName;
			// The cache sizes are saved so that the entries this listing appends can be removed
			// afterwards. All four current paths move to the parent and are restored in the same
			// order.
			int iSaveObjects = filesysObjectsCache.size();
			int iSaveNames = filesysNamesCache.size();
			strInetRemotePathAndNameRAW = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW);
			strInetRemotePathAndNameENC = WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameENC);
			strInetVolumePathAndName = WDUtils.WDUTIL_DeleteLastPathComponent(strInetVolumePathAndName);
			strInetLocalCachePathAndName = WDUtils.WDUTIL_DeleteLastPathComponent(strInetLocalCachePathAndName);
			wdRetCode = inetDirectoryEx();
			strInetRemotePathAndNameRAW = strSaveRemotePathAndNameRAW;
			strInetRemotePathAndNameENC = strSaveRemotePathAndNameENC;
			strInetVolumePathAndName = strSaveVolumePathAndName;
			strInetLocalCachePathAndName = strSaveLocalPathAndName;
			// The parent's entries are not the listing asked for
			while (filesysObjectsCache.size() > iSaveObjects)
				filesysObjectsCache.remove(filesysObjectsCache.size() - 1);
			while (filesysNamesCache.size() > iSaveNames)
				filesysNamesCache.remove(filesysNamesCache.size() - 1);
		} catch (Exception exception) {
			WDCATCH(exception);
		}
		return wdRetCode;
	}

	@Override
	public String inetGetConfigEx(String str) {
		String rc = "";
		try {
			// An engine error is printed and "" is returned.
			rc = engine.config(str);
		} catch (ElvoVoException e) {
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
		HeaderList headers = engine.getParsedHeaders();
		for (int i = 0; i < headers.size(); i++) {
			Header item = headers.get(i);
			WDLogMsgDebug("%s %s: %s", strInetLogPrefix, item.getField(), item.getValue());
		}
	}

	@Override
	public boolean onRedirect(String location) {
		// Returning true accepts every redirect.
		return true;
	}

	public String getAuthHeader() {
		// The header is built from the site password, so an empty token gives "Bearer ".
		return String.format("Bearer %s", getAccessToken());
	}

	public String getAccessToken() {
		return siteParams.GetSitePassword();
	}

	public String getRefreshToken() {
		return siteParams.GetSiteCertPassword();
	}

	public void setAccessToken(String accessToken, String refreshToken) {
		// Both tokens are written to the site params and saved, so a refreshed token survives a
		// restart.
		siteParams.SetSitePassword(accessToken);
		siteParams.SetSiteCertPassword(refreshToken);
		siteParams.saveParams();
	}

	@Override
	public void SSLServerAuthentication(JsonsSSLServerAuthenticationEvent event) {
		// The decision is boxed so the base can change it, and it is then written back to the
		// event.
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
		// Element events are logged only when protocol tracing is on for the site.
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
		// After the base has seen the location, the redirect is accepted whatever the base did.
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
