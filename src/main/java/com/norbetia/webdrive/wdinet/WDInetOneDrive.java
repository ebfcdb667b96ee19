package com.norbetia.webdrive.wdinet;

import elvovo.ElvoVoException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneDrive (SkyDrive) sites (server type 10), on the Live Connect REST API v5.0. The access token
 * is kept in the site password and the refresh token in the site cert password, as for the other
 * OAuth2 sites; an empty access token is refreshed on connect. Items are addressed by id: the ids
 * met in listings are kept per path (folders under a trailing slash), "me/skydrive" standing for
 * the top.
 */
public class WDInetOneDrive extends WDInetOAuthDrive
{
	static final String API_URL = "https://apis.live.net/v5.0/";
	static final String TOKEN_URL = "https://login.live.com/oauth20_token.srf";

	HashMap<String, Object> glb_mapPathToOneDriveId = null;

	public WDInetOneDrive(WDSiteParams p)
	{
		super(p, TOKEN_URL, API_URL + "me/skydrive", "YOUR_ONEDRIVE_CLIENT_ID", "YOUR_ONEDRIVE_CLIENT_SECRET");
		glb_mapPathToOneDriveId = idMap(p, "me/skydrive");
	}

	@Override
	HashMap<String, Object> ids() {
		return glb_mapPathToOneDriveId;
	}

	@Override
	String listURL(String strID) {
		return String.format("%s%s/files", API_URL, strID);
	}

	@Override
	String listXPath() {
		return "/json/data";
	}

	@Override
	String itemURL(String strID) {
		return API_URL + strID;
	}

	@Override
	String downloadURL(String strID) {
		return String.format("%s%s/content", API_URL, strID);
	}

	@Override
	String uploadURL(String strPath) {
		String parentId = folderId(WDUtils.WDUTIL_DeleteLastPathComponent(strPath));
		if (parentId == null)
			parentId = "me/skydrive";
		return String.format("%s%s/files/%s?overwrite=true", API_URL, parentId,
				WDUtils.WDUTIL_URLEncode(WDUtils.WDUTIL_LastPathComponent(strPath)));
	}

	@Override
	boolean uploaded(String strPath) throws JSONException, UnsupportedEncodingException {
		String newId = new JSONObject(new String(transferEngine.getTransferredData(), "UTF-8")).optString("id");
		if (newId.length() == 0)
			return false;
		glb_mapPathToOneDriveId.put(strPath, newId);
		return true;
	}

	@Override
	String createDirectoryURL(JSONObject meta, String strName, String parentId) throws JSONException {
		meta.put("name", strName);
		return API_URL + parentId;
	}

	@Override
	String renameItem(WDFileSystemObject source, String id, String srceParentId, String destParentId, String strNewName)
			throws ElvoVoException, JSONException, UnsupportedEncodingException {
		// A move to another folder keeps the name; a new name is set afterwards
		if (!destParentId.equals(srceParentId)) {
			request();
			engine.setContentType("application/json");
			engine.setPostData(new JSONObject().put("destination", destParentId).toString().getBytes("UTF-8"));
			engine.setHTTPMethod("MOVE");
			engine.put(API_URL + id);
			engine.setHTTPMethod("");
			String movedId = inetGetElementValue("/json/id", "");
			if (movedId.length() > 0)
				id = movedId;
		}
		if (strNewName != null) {
			request();
			engine.setContentType("application/json");
			engine.setPostData(new JSONObject().put("name", strNewName).toString().getBytes("UTF-8"));
			engine.put(API_URL + id);
		}
		return id;
	}

	@Override
	String fsoName(String strXPath) {
		return inetGetElementValue(String.format("%s/name", strXPath), "");
	}

	@Override
	boolean fsoIsDir(String strXPath) {
		String strType = inetGetElementValue(String.format("%s/type", strXPath), "file");
		return strType.equals("folder") || strType.equals("album");
	}

	@Override
	String[] fsoDateAndSizeFields() {
		return new String[] { "created_time", "updated_time", "size" };
	}
}
