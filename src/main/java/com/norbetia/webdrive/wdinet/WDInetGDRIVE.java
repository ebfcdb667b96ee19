package com.norbetia.webdrive.wdinet;

import elvovo.ElvoVoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Drive sites (server type 7), on the Drive API version 2. The access token is kept in the
 * site password and the refresh token in the site cert password, as for the other OAuth2 sites;
 * an empty access token is refreshed on connect. Items are addressed by id: the ids met in
 * listings are kept per path (folders under a trailing slash), "root" standing for the top.
 * Google-native documents have no content to download: they are listed with an extension that
 * names their kind (.gdoc, .gsheet, ...) and carry their web link in WebDrive_altLlink.
 */
public class WDInetGDRIVE extends WDInetOAuthDrive
{
	static final String FILES_URL = "https://www.googleapis.com/drive/v2/files";
	static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v2/files";
	static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
	/** Google-native document types and the extension each is listed with. */
	static final String[][] NATIVE_TYPES = {
		{ "application/vnd.google-apps.document", "gdoc" },
		{ "application/vnd.google-apps.spreadsheet", "gsheet" },
		{ "application/vnd.google-apps.drawing", "gdraw" },
		{ "application/vnd.google-apps.form", "gform" },
		{ "application/vnd.google-apps.presentation", "gslides" } };

	HashMap<String, Object> glb_mapPathToGoogleId = null;

	public WDInetGDRIVE(WDSiteParams p)
	{
		super(p, TOKEN_URL, "https://www.googleapis.com/drive/v2/about", "YOUR_GOOGLE_CLIENT_ID", "YOUR_GOOGLE_CLIENT_SECRET");
		glb_mapPathToGoogleId = idMap(p, "root");
	}

	@Override
	HashMap<String, Object> ids() {
		return glb_mapPathToGoogleId;
	}

	@Override
	String listURL(String strID) throws UnsupportedEncodingException {
		String q = URLEncoder.encode(String.format("'%s' in parents and trashed=false", strID), "UTF-8");
		return String.format("%s?q=%s&maxResults=1000", FILES_URL, q);
	}

	@Override
	String listXPath() {
		return "/json/items";
	}

	@Override
	String itemURL(String strID) {
		return String.format("%s/%s", FILES_URL, strID);
	}

	@Override
	String downloadURL(String strID) {
		return String.format("%s/%s?alt=media", FILES_URL, strID);
	}

	@Override
	String uploadURL(String strPath) throws ElvoVoException, JSONException, UnsupportedEncodingException {
		String fileId = (String) glb_mapPathToGoogleId.get(strPath);
		if (fileId == null) {
			// A new file: its metadata first, then its content
			String parentId = folderId(WDUtils.WDUTIL_DeleteLastPathComponent(strPath));
			if (parentId == null)
				parentId = "root";
			JSONObject meta = new JSONObject();
			meta.put("title", WDUtils.WDUTIL_LastPathComponent(strPath));
			meta.put("parents", new JSONArray().put(new JSONObject().put("id", parentId)));
			request();
			engine.setContentType("application/json");
			engine.setPostData(meta.toString().getBytes("UTF-8"));
			engine.post(FILES_URL);
			fileId = inetGetElementValue("/json/id", "");
			if (fileId.length() == 0)
				return null;
			glb_mapPathToGoogleId.put(strPath, fileId);
		}
		return String.format("%s/%s?uploadType=media", UPLOAD_URL, fileId);
	}

	@Override
	String createDirectoryURL(JSONObject meta, String strName, String parentId) throws JSONException {
		meta.put("title", strName);
		meta.put("mimeType", FOLDER_TYPE);
		meta.put("parents", new JSONArray().put(new JSONObject().put("id", parentId)));
		return FILES_URL;
	}

	@Override
	String renameItem(WDFileSystemObject source, String id, String srceParentId, String destParentId, String strNewName)
			throws ElvoVoException, JSONException, UnsupportedEncodingException {
		String url = String.format("%s/%s", FILES_URL, id);
		if (!destParentId.equals(srceParentId))
			url += String.format("?addParents=%s&removeParents=%s", destParentId, srceParentId);
		JSONObject meta = new JSONObject();
		if (strNewName != null) {
			// A Google-native document's extension is not part of its title
			if (source.dictAttributes.get("WebDrive_altLlink") != null && strNewName.lastIndexOf('.') > 0)
				strNewName = strNewName.substring(0, strNewName.lastIndexOf('.'));
			meta.put("title", strNewName);
		}
		request();
		engine.setContentType("application/json");
		engine.setPostData(meta.toString().getBytes("UTF-8"));
		engine.setHTTPMethod("PATCH");
		engine.put(url);
		engine.setHTTPMethod("");
		return id;
	}

	/** The extension a Google-native document is listed with; null for other entries. */
	String nativeExt(String strXPath) {
		String strType = inetGetElementValue(String.format("%s/mimeType", strXPath), "");
		String strNativeExt = null;
		for (String[] t : NATIVE_TYPES)
			if (t[0].equals(strType))
				strNativeExt = t[1];
		return strNativeExt;
	}

	@Override
	String fsoName(String strXPath) {
		String strName = inetGetElementValue(String.format("%s/title", strXPath), "");
		String strNativeExt = nativeExt(strXPath);
		return (strNativeExt != null) ? strName + "." + strNativeExt : strName;
	}

	@Override
	boolean fsoIsDir(String strXPath) {
		return inetGetElementValue(String.format("%s/mimeType", strXPath), "").equals(FOLDER_TYPE);
	}

	@Override
	String fsoTrashed(String strXPath) {
		return inetGetElementValue(String.format("%s/labels/trashed", strXPath), "false");
	}

	@Override
	String[] fsoDateAndSizeFields() {
		return new String[] { "createdDate", "modifiedDate", "fileSize" };
	}

	@Override
	void fsoExtras(String strXPath, WDFileSystemObject p) {
		if (nativeExt(strXPath) != null)
			p.dictAttributes.put("WebDrive_altLlink", inetGetElementValue(String.format("%s/alternateLink", strXPath), ""));
	}
}
