/*
 * Connects a generic web-drive layer to a REST file API, using a JSON-parsing HTTP engine and a
 * map from remote paths to item ids. Connecting gets a new OAuth2 access token from the stored
 * refresh token when no access token is stored, then sends a probe request to the drive endpoint.
 * Each later operation looks up the id for its path in glb_mapPathToOneDriveId, lists the parent
 * folder to fill the map when the id is missing, and builds the request URL from the base URI and
 * that id. Operations read their target from the inherited strInet* path fields, which the
 * parent-listing steps rewrite for a while and then restore, so calls on one instance must not
 * overlap. Engine callbacks are passed on to the base class handlers.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TooManyListenersException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the engine's listener in the constructor, so requests made through engine
 * report status, headers, redirects and certificate checks through the event methods at the end of
 * the class.
 */
public class WDInetOneDriveBusiness extends WDInet implements JsonsEventListener {
	
	/**
	 * Code of the last engine exception; each operation resets it to 0 at its start, and 999 marks
	 * a text-decoding failure while listing a folder.
	 */
	int lastErrorCode = 0;
	/**
	 * Message of the last engine exception; it is null after a successful operation, and
	 * inetLastReplyEx reports that as "".
	 */
	String lastReply = null;

	/**
	 * One engine serves every operation except download. Its authorization, content type, post
	 * data and extra headers carry over from call to call, so each method sets them again, and
	 * delete and rename put the extra headers back in finally blocks.
	 */
	Jsons engine = null;
	/**
	 * Cleared on disconnect and on a failed connect; request URLs come from siteParams through
	 * getBaseUrl, not from this field.
	 */
	String strBaseURI;
	/**
	 * Path-to-id map of the site, shared by its instances for the life of the process. Folder keys
	 * end in "/", file keys do not, and values are the "id" strings from listing replies.
	 */
	HashMap<String, Object> glb_mapPathToOneDriveId = null;

	/**
	 * If adding the listener throws, the exception is only printed and glb_mapPathToOneDriveId
	 * stays null; inetDirectoryEx tests for that null before its first lookup.
	 */
	public WDInetOneDriveBusiness(WDSiteParams p)
	{
		super(p);
		try {
			engine = new Jsons("TELTETIX_RUNTIME_LICENSE_PLACEHOLDER");
			engine.addJsonsEventListener(this);
			
			// The map is seeded once per site. Both "/" and "" resolve to "root", so the top folder
			// never needs a listing to find its id.
			glb_mapPathToOneDriveId = idMap(p, "root");
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false when no engine exists; otherwise it returns the engine's own flag, which
	 * connect failures and disconnect set to false.
	 */
	@Override	
	public boolean inetIsConnectedEx()
	{
		// Indicates whether or not an existing, established connection is currently active.
		return engine!=null ? engine.isConnected() : false;
	}
	@Override
	public String inetLastReplyEx()
	{
		return( lastReply!=null ? lastReply : "" );
	}
	/**
	 * Adds no processing of its own over the base implementation.
	 */
	@Override
	public String inetPreprocessVolumePathAndNameEx(String strVolumePathAndName)
	{
		return super.inetPreprocessVolumePathAndNameEx(strVolumePathAndName);
	}

	/**
	 * Points the engine's XPath at strElementName inside the last parsed reply and returns that
	 * element's text with surrounding double quotes trimmed, so a JSON text of "a.txt" in quotes
	 * comes back as a.txt. When the engine raises an error, the error is logged at debug level and
	 * defaultValue is returned, which is how inetFSOFromJSON fills in fields a reply leaves out.
	 */
	public String inetGetElementValue(String strElementName, String defaultValue)
	{
		String strValue = defaultValue;
		try { 
			engine.setXPath(strElementName);
			strValue = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");
		} catch (ElvoVoException e) {
			WDLogMsgDebug("inetGetElementValue(%s), %s", strElementName, e.getMessage() );
		}
		return(strValue);
	}

	/**
	 * A non-empty authorization header on the engine counts as connected. Otherwise the engine is
	 * reset and, if no access token is stored, a refresh-token grant is posted and both returned
	 * tokens are saved. On success the bearer header is set and the drive endpoint is fetched. Any
	 * failure clears the engine's credentials and header. bIsConnecting is false on every return.
	 */
	@Override
	public WD_RETCODE inetConnectEx()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			String strAuthString;
			strAuthString = engine.getAuthorization();
			// The header is cleared by disconnect and by every failure path, so a non-empty value
			// means an earlier connect succeeded; no network check is made before returning
			// success here.
			if ( strAuthString!=null && strAuthString.length() > 0 ) {
				WDLogMsgInfo("%s Already connected to %s server!", strInetLogPrefix, siteParams.GetSiteProtocolName() );
				bIsConnecting = false;
				return( wdRetCode );
			}
			WDLogMsgInfo("%s Connecting to %s server", strInetLogPrefix, siteParams.GetSiteProtocolName());
			engine.reset();
			engine.setConnected(false);
			bIsConnecting = true;
			
			// No access token stored: obtain a new one with the refresh token
			if (siteParams.GetSitePassword().length() == 0) {
				String refresh = getRefreshToken();
				// Form body of the OAuth2 refresh_token grant; the refresh token is read from the
				// site's cert-password slot through getRefreshToken.
				String refreshStr = String.format("grant_type=refresh_token&refresh_token=%s&client_id=%s",refresh,"YOUR_CLIENT_ID");
				engine.setPostData(refreshStr);
				engine.setContentType("application/x-www-form-urlencoded");
				engine.post("https://login.windows.net/common/oauth2/token");
				
				try {
					String responseStr = new String(engine.getTransferredData(), "UTF-8");
					JSONObject responseData = new JSONObject(responseStr);

					// optString yields "" for an absent key, so a reply missing either token fails
					// the length test below and the connect ends with WD_E_INET_CONNECT.
					String accessToken = responseData.optString("access_token");
	                String refreshToken = responseData.optString("refresh_token");
	                
	                if (accessToken != null && refreshToken != null && accessToken.length() > 0 && refreshToken.length() > 0) {
	                 // Stores both tokens in siteParams and saves them, so the getAuthHeader call
	                 // below already uses the new access token.
	                 setAccessToken(accessToken, refreshToken);
	                }
	                else {
	                     wdRetCode=WD_RETCODE.WD_E_INET_CONNECT;
	                }
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					wdRetCode=WD_RETCODE.WD_E_INET_CONNECT;
				} catch (JSONException e) {
					e.printStackTrace();
					wdRetCode=WD_RETCODE.WD_E_INET_CONNECT;
				}
	           
			}
			if( wdRetCode == WD_RETCODE.WD_SUCCESS ) {
				try {
					
					engine.setBuildDOM(true);
					// Bearer header built from the stored access token, possibly the one just
					// refreshed; it stays on the engine and is what the already-connected test
					// reads on the next connect.
					engine.setAuthorization(getAuthHeader());
					engine.setContentType("");
					
					String userURL = getRequestUrlWithEndpoint("drive");
					// Probe request; only whether it throws matters here, since the reply body is
					// not used to set up anything.
					engine.get(userURL);
				    } catch (Exception exception) {
			            
		            try {
			            new String(engine.getTransferredData(), "UTF-8");
			           
		            } catch (UnsupportedEncodingException e) {
			            e.printStackTrace();
		            } 
		            inetDumpProtocolSpecifics();
		            WDLogMsgError("Failed to retrieve account information from server, Error: %s", exception.getMessage());
                	
		            // Only a 401 turns a failed probe into a connect failure; other errors are
		            // logged and the connect still returns success. Emptying the site password
		            // clears the stored access token, so the next connect takes the refresh-token
		            // branch.
		            if (this.GetLastReplyCode() == 401) {
			            WDLogMsgError("Failed to authenticate to server, Error: %s", exception.getMessage());
			            wdRetCode=WD_RETCODE.WD_E_INET_CONNECT;
			            siteParams.SetSitePassword("");
		            }
				}
				inetDumpProtocolSpecifics();
			}
			bIsConnecting = false;
			// Wiping the authorization header keeps the already-connected test from passing on the
			// next attempt.
			if( wdRetCode != WD_RETCODE.WD_SUCCESS ) {
				engine.setConnected(false);
				engine.setUser("");
				engine.setPassword("");
				engine.setAuthorization("");
				strBaseURI = "";
			}
		} catch (ElvoVoException e) {
			// Any engine exception ends the connect with WD_E_INET_CONNECT and clears the engine
			// state; if clearing also throws, the second error's code and message replace the
			// first.
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			WDLogMsgError("%s Connection Error: %s", strInetLogPrefix, e);
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			m_strSRLastSubErrorStr = e.toString();
			try {
				engine.setConnected(false);
				engine.setUser("");
				engine.setPassword("");
				engine.setAuthorization("");
				strBaseURI = "";
			} catch (ElvoVoException e1) {
				e1.printStackTrace();
				lastErrorCode = e1.getCode();
				lastReply = e1.getMessage();
			}
		}
		bIsConnecting = false;
		return wdRetCode;
	}

	/**
	 * Clears the engine's authorization so the next inetConnectEx runs a full connect. The tokens
	 * in siteParams are not touched, so that connect reuses the stored access token without a
	 * refresh.
	 */
	@Override
	public WD_RETCODE inetDisconnectEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetDisconnectEx() begin...", strInetLogPrefix );		
			engine.reset();
			engine.setAuthorization("");
			engine.setConnected(false);
			strBaseURI = "";
			WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);
		  } catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DISCONNECT;
			WDLogMsgError("%s inetDisconnectEx() failed: %s", strInetLogPrefix, e.toString() );
		}
		return wdRetCode;
	}

	/**
	 * Lists the folder at strInetRemotePathAndNameRAW. Its id comes from the map; on a miss the
	 * parent is listed first to record it. The children request returns a JSON array under
	 * /json/value. Each entry that is present and not deleted is turned into a file-system object,
	 * its id is stored in the map, and its name and object are added to the caches. Example:
	 * listing /docs with no "/docs/" key lists "/" (seeded as root), which records "/docs/", and
	 * then the children of that id are fetched.
	 */
	@Override
	public WD_RETCODE inetDirectoryEx()
	{
		 WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		 String strTarget = strInetRemotePathAndNameRAW;
		 try {
			lastErrorCode = 0;
		 	lastReply = null;
	      WDLogMsgDebug("%s inetDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW );		
	      String strID = null;

	      if( glb_mapPathToOneDriveId != null ) {
	    	 // Folders are keyed with a trailing slash, so the path goes through WDUTIL_AddSlash
	    	 // before the lookup.
	    	 strID = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
		  }
	      
	      if( strID == null ) {
	    	  // inetCacheParentDir calls back into this method for the parent, so the lookups
	    	  // climb one level at a time until they reach an ancestor that is already in the map.
	    	  wdRetCode = inetCacheParentDir();
	          if( wdRetCode == WD_RETCODE.WD_SUCCESS ) {
	        	  strID = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
	          }
	      }
	      
		  // Still missing after the parent listing means the parent has no child by this name;
		  // nothing is requested.
		  if( strID == null ) {
			  wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
		  } else {
			  engine.reset();
			  engine.setBuildDOM(true);

			  String requestURL = getRequestUrlWithEndpoint(String.format("Files/%s/children", strID));
			  engine.setAuthorization(getAuthHeader());
			  engine.get(requestURL);

			  new String(engine.getTransferredData(), "UTF-8");
			  engine.setXPath("/json/value");
			  JSONElementList XChildren = engine.getXChildren();
			  // Children are addressed as /json/value/[i] with i running from 1 up to and
			  // including the child count, so the first child is [1].
			  int iCount = XChildren.size();
			  for( int i=1; i<=iCount; i++ )
			  {
				  WDFileSystemObject[] pFSO = {null};
				  // false makes each child's paths the folder's paths with the child's name
				  // appended.
				  inetFSOFromJSON(String.format("/json/value/[%d]", i), pFSO, false ); 
				  // Entries marked deleted go into neither the map nor the caches.
				  if( pFSO[0] != null && !pFSO[0].isDeleted()) {
					  WDLogMsgDebug("pFSO=%s", pFSO.toString() );
					  if( pFSO[0].isFolder() ) {
 						  // Folder ids go under the slash-terminated path and file ids under the
 						  // bare path, matching the lookups done by download, delete, rename and
 						  // get-properties.
 						  glb_mapPathToOneDriveId.put(WDUtils.WDUTIL_AddSlash(pFSO[0].strRemotePathAndName),
							 						 pFSO[0].dictAttributes.get("NSFileGUID"));
					  } else {
 						  glb_mapPathToOneDriveId.put(pFSO[0].strRemotePathAndName,
							 						 pFSO[0].dictAttributes.get("NSFileGUID"));
					  }
					  // The caches are appended to and not cleared here; inetCacheParentDir and
					  // inetRenameEx clear them after lookup-only listings.
					  filesysNamesCache.add(pFSO[0].strDisplayName);
					  filesysObjectsCache.add(pFSO[0]);
				  }
			  }
		     WDLogMsgDebug("%s inetDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW);
		  }
		 }  catch (ElvoVoException e) {
				lastErrorCode = e.getCode();
				lastReply = e.getMessage();
				m_strSRLastSubErrorStr = e.toString();
				wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
	            WDLogMsgError("%s inetDirectoryEx(%s) failed: %s", strInetLogPrefix, strTarget, m_strSRLastSubErrorStr);
		 }  catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// 999 marks a failure to decode the reply text, as distinct from engine error
				// codes.
				lastErrorCode = 999;
				lastReply = e.getMessage();
				m_strSRLastSubErrorStr = e.toString();
				wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
	            WDLogMsgError("%s inetDirectoryEx(%s) failed: %s", strInetLogPrefix, strTarget, m_strSRLastSubErrorStr);
		 }
		 return(wdRetCode);
	}

	/**
	 * Resolves the parent folder id, listing the parent when it is not mapped and using root if it
	 * is still unknown. It then reads the whole local cache file and PUTs its bytes to the
	 * parent's children/name/content URL with overwrite on name conflict. Success requires an id
	 * in the reply; local file errors are printed and reported as WD_E_INET_UPLOAD. Example:
	 * /docs/a.txt with "/docs/" mapped to X puts to Files/X/children/a.txt/content.
	 */
	@Override
	public WD_RETCODE inetUploadEx()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;

		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetUploadEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameRAW );
			
			String strSrcrFileName = WDUtils.WDUTIL_LastPathComponent(this.strInetRemotePathAndNameRAW);
			
			String strSrceParentPath = WDUtils.WDUTIL_DeleteLastPathComponent(this.strInetRemotePathAndNameRAW);
			String strSrceParentId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
			
			if( strSrceParentId == null ) {
				String strSave = String.format("%s",this.strInetRemotePathAndNameRAW);
				// The target path is swapped for the parent so that inetDirectoryEx lists the
				// parent, then it is restored; the listing adds entries to the caches.
				this.strInetRemotePathAndNameRAW = strSrceParentPath;
				inetDirectoryEx();
				this. strInetRemotePathAndNameRAW = String.format("%s",strSave);
				strSrceParentId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
			}

	        // With no id found, the upload goes into the top folder.
	        if( strSrceParentId == null || strSrceParentId.length() == 0 )
	        	strSrceParentId = "root";

			boolean uploadOK = false;
			String strSrcrFileNameEncode = WDUtils.WDUTIL_URLEncode(strSrcrFileName);
			// Only the file name is URL-encoded; the parent id is inserted as it was read from the
			// map.
			String uploadURL = getRequestUrlWithEndpoint(String.format("Files/%s/children/%s/content?nameConflict=overwrite", strSrceParentId, strSrcrFileNameEncode));
			
			engine.setAuthorization(getAuthHeader());
			engine.setContentType("");
			
			File file = new File(strInetLocalCachePathAndName);
			int size = (int)file.length();

			// The file is held in memory as the PUT body and read with one read call.
			byte[] bytes = new byte[size];
		    try {
		    	BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
		        buf.read(bytes, 0, bytes.length);
		        buf.close();
		        engine.setPostData(bytes);
		        engine.put(uploadURL);
		    
				// An id in the reply is the only success test; an exception from the file read or
				// the put leaves uploadOK false.
				engine.setXPath("/json/id");
				String newId = WDUtils.WDUTIL_Trim(engine.getXText(), "\""); 
				if( newId != null && newId.length() > 0 )
					uploadOK = true;
				
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } 
			
			inetDumpProtocolSpecifics();
			if (!uploadOK) {
				wdRetCode = WD_RETCODE.WD_E_INET_UPLOAD;
				WDLogMsgError("%s inetUploadEx(%s) failed", strInetLogPrefix, this.strInetRemotePathAndNameRAW  );
			}
			else {
				WDLogMsgDebug("%s inetUploadEx(%s) success.", strInetLogPrefix, this.strInetRemotePathAndNameRAW  );
			}
		}  catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_UPLOAD;
			WDLogMsgError("%s inetUploadEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}
		return(wdRetCode);
	}

	/**
	 * Uses its own HTTPS engine, which writes the reply to strInetLocalCachePathAndName, so the
	 * shared engine's headers and post data are not touched. The id is looked up under the bare
	 * path (the file key form), and nothing is listed on a miss.
	 */
	@Override
	public WD_RETCODE inetDownloadEx()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		
		WDInetEngineHTTPS downloadEngine = new WDInetEngineHTTPS(this);
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetDownloadEx(%s) begin...", strInetLogPrefix, this.strInetRemotePathAndNameRAW );

			String strOneDriveId = (String)glb_mapPathToOneDriveId.get(this.strInetRemotePathAndNameRAW);
			
			downloadEngine.setAuthorization(getAuthHeader());
			downloadEngine.setLocalFile(strInetLocalCachePathAndName);
			// A value of 1 turns redirect following on for this engine, so a redirected content
			// request can still finish.
			downloadEngine.setFollowRedirects(1);
			String downloadURL = getRequestUrlWithEndpoint(String.format("Files/%s/content", strOneDriveId));
			downloadEngine.get(downloadURL);
			
			inetDumpProtocolSpecifics(downloadEngine);
			WDLogMsgDebug("%s inetDownloadEx(%s) success.", strInetLogPrefix, this.strInetRemotePathAndNameRAW  );
		}  catch (ElvoVoException e) {
			inetDumpProtocolSpecifics(downloadEngine);
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
			WDLogMsgError("%s inetDownloadEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, m_strSRLastSubErrorStr);
		}
		return(wdRetCode);
	}

	/**
	 * Creates a folder by sending a PUT with an empty body to the parent's children/name URL; the
	 * parent id comes from the parent's slash key with no listing on a miss. A non-empty id in the
	 * reply is stored under the new folder's slash key, so it can be listed without a parent
	 * lookup.
	 */
	@Override
	public WD_RETCODE inetCreateDirectoryEx()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetCreateDirectoryEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW );		
			
			String newFolderName = WDUtils.WDUTIL_LastPathComponent(strInetRemotePathAndNameRAW);
			// The new folder name is percent-escaped because it becomes a URL path segment.
			String newFolderNameEncoded = WDUtils.stringByAddingPercentEscapesUsingEncoding( newFolderName);
			String parentFolder = WDUtils.WDUTIL_AddSlash(WDUtils.WDUTIL_DeleteLastPathComponent(strInetRemotePathAndNameRAW));
			String parentFolderId = (String)glb_mapPathToOneDriveId.get(parentFolder);
			String folderCreateURL = getRequestUrlWithEndpoint(String.format("Files/%s/children/%s", parentFolderId, newFolderNameEncoded));

			engine.setBuildDOM(true);
			engine.setAuthorization(getAuthHeader());
			engine.setContentType("");
			engine.setPostData("");
		    engine.put(folderCreateURL);

			engine.setXPath("/json/id");
			String newOneDriveId = WDUtils.WDUTIL_Trim(engine.getXText(), "\"");
			if( newOneDriveId != null && newOneDriveId.length() > 0 )
				glb_mapPathToOneDriveId.put(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW), newOneDriveId);
			
		    inetDumpProtocolSpecifics();
			WDLogMsgDebug("%s inetCreateDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW );
		}  catch (ElvoVoException e) {
			inetDumpProtocolSpecifics();
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
			WDLogMsgError("%s inetCreateDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		}
		return(wdRetCode);
	}

	/**
	 * Deletes the folder whose id is stored under its slash key. It sends If-Match: * with the
	 * DELETE, which matches any current version of the item, and then removes only that key; keys
	 * of items inside the folder stay in the map.
	 */
	@Override
	public WD_RETCODE inetRemoveDirectoryEx()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		// Saved before the try block so the finally block can put the extra headers back and the
		// If-Match line does not carry over to later requests.
		String otherHeaders = engine.getOtherHeaders();
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetRemoveDirectoryEx(%s)", strInetLogPrefix, strInetRemotePathAndNameRAW );
			String strOneDriveId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
			String deleteURL = getRequestUrlWithEndpoint(String.format("Files/%s", strOneDriveId));
			engine.setAuthorization(getAuthHeader());
			engine.setContentType("");

			// The extra headers are a CRLF-separated block, so each added header ends with \r\n.
			engine.setOtherHeaders(otherHeaders+"If-Match: *\r\n");
			engine.delete(deleteURL);
			
			glb_mapPathToOneDriveId.remove(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
		    inetDumpProtocolSpecifics();
			WDLogMsgDebug("%s inetRemoveDirectoryEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW );
		}  catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
			WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		    inetDumpProtocolSpecifics();
		} finally {
			try {
				engine.setOtherHeaders(otherHeaders);
			} catch (ElvoVoException e) {
				lastErrorCode = e.getCode();
				lastReply = e.getMessage();
				m_strSRLastSubErrorStr = e.toString();
				wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
				WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
				inetDumpProtocolSpecifics();
			}
		}
		return(wdRetCode);
	}

	/**
	 * Same pattern as folder removal, but the id is looked up and removed under the bare path, the
	 * file key form.
	 */
	@Override
	public WD_RETCODE inetDeleteFileEx()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		String otherHeaders = engine.getOtherHeaders();
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetDeleteFileEx(%s)", strInetLogPrefix, strInetRemotePathAndNameRAW);
			String strOneDriveId = (String)glb_mapPathToOneDriveId.get(strInetRemotePathAndNameRAW);
			String deleteURL = getRequestUrlWithEndpoint(String.format("files/%s", strOneDriveId));

			engine.setAuthorization(getAuthHeader());
			engine.setContentType("");

			engine.setOtherHeaders(otherHeaders+"If-Match: *\r\n");
			engine.delete(deleteURL);
			
			inetDumpProtocolSpecifics();
			// The map entry is removed only when the DELETE returned without an exception.
			glb_mapPathToOneDriveId.remove(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetDeleteFileEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW );
		}  catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			inetDumpProtocolSpecifics();
			wdRetCode = WD_RETCODE.WD_E_INET_DELETEFILE;
			WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		} finally {
			try {
				engine.setOtherHeaders(otherHeaders);
			} catch (ElvoVoException e) {
				lastErrorCode = e.getCode();
				lastReply = e.getMessage();
				m_strSRLastSubErrorStr = e.toString();
				inetDumpProtocolSpecifics();
				wdRetCode = WD_RETCODE.WD_E_INET_DELETEFILE;
				WDLogMsgError("%s inetDeleteFileEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
			}
		}
		return(wdRetCode);
	}

	/**
	 * Renames or moves an item. It first calls inetGetPropertiesEx on the source, which makes sure
	 * its id is mapped and shows whether it is a folder. The source id is looked up by file key
	 * and then by slash key. The source and destination parent ids are resolved, listing a parent
	 * when needed and falling back to root. A PATCH with the new name, plus the new parent when
	 * the parents differ, is then sent. Example: /a/x.txt to /b/x.txt sends a body with
	 * parentReference.id set to the id of "/b/".
	 */
	@Override
	public WD_RETCODE inetRenameEx()
	{
		WD_RETCODE retcode = WD_RETCODE.WD_SUCCESS;
		WD_RETCODE wdRetCode = retcode;

		String strFrom = this.strInetRemotePathAndNameRAW;
		String strTo = this.strInetDestRemotePathAndNameRAW;
		String otherHeaders = engine.getOtherHeaders();
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetRenameEx(%s,%s) begin...", strInetLogPrefix, strFrom, strTo );
			
			WDFileSystemObject pSourceFSO = null;
			WDFileSystemObject[] tmpobjs = new WDFileSystemObject[1];
			tmpobjs[0] = pSourceFSO; 
			// tmpobjs[0] starts null and is filled by inetGetPropertiesEx; if that fails or finds
			// nothing, no request is made and its return code is returned.
			wdRetCode = inetGetPropertiesEx(tmpobjs);
			if( wdRetCode == WD_RETCODE.WD_SUCCESS && tmpobjs[0] != null ) {
				WDFileSystemObject object = tmpobjs[0];
				String strSourceID = (String)glb_mapPathToOneDriveId.get(strFrom);
				if( strSourceID == null && !strFrom.endsWith("/") )
					strSourceID = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strFrom));

				String strSrceParentPath = WDUtils.WDUTIL_DeleteLastPathComponent(strFrom );
				String strSrceParentId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));

				if( strSrceParentId == null ) {
					// The parent is listed through inetDirectoryEx with the target path swapped,
					// and the caches are cleared afterwards so this lookup listing is not left
					// behind as a result.
					String strSave = String.format("%s",this.strInetRemotePathAndNameRAW);
					this.strInetRemotePathAndNameRAW = strSrceParentPath;
					inetDirectoryEx();
					this. strInetRemotePathAndNameRAW = strSave;
					filesysObjectsCache.clear();
					filesysNamesCache.clear();
					strSrceParentId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strSrceParentPath));
				}

		        if( strSrceParentId == null || strSrceParentId.length() == 0 )
		        	strSrceParentId = "root";

		        String strDestParentPath = WDUtils.WDUTIL_DeleteLastPathComponent(strInetDestRemotePathAndNameRAW );
		        String strDestParentId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strDestParentPath));

				if( strDestParentId == null ) {
					String strSave = String.format("%s",this.strInetRemotePathAndNameRAW);
					this.strInetRemotePathAndNameRAW = strDestParentPath;
					inetDirectoryEx();
					this. strInetRemotePathAndNameRAW = String.format("%s",strSave);
					filesysObjectsCache.clear();
					filesysNamesCache.clear();
					strDestParentId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strDestParentPath));
				}

		        if( strDestParentId == null || strDestParentId.length() == 0 )
		        	strDestParentId = "root";

		        String removeMapKey = this.strInetRemotePathAndNameRAW;
		        String newMapKey = this.strInetDestRemotePathAndNameRAW;
		        // Folder ids stand under their slash keys
		        if( object.isFolder() ) {
		        	removeMapKey = WDUtils.WDUTIL_AddSlash(removeMapKey);
		        	newMapKey = WDUtils.WDUTIL_AddSlash(newMapKey);
		        }
		        
		        // An unchanged parent sends only a new name. Otherwise the body carries the new
		        // name and the new parent id.
		        String patchURL = getRequestUrlWithEndpoint(String.format("files/%s", strSourceID));
			    String renameJSON;
			    // Same parent: rename only; otherwise move to the destination folder
			    if( strDestParentId.equals(strSrceParentId) )
			    	renameJSON = String.format("{\"name\":%s}", JSONObject.quote(WDUtils.WDUTIL_LastPathComponent(this.strInetDestRemotePathAndNameRAW)));
			    else
			    	renameJSON = String.format("{\"name\" : %s, \"parentReference\" : {\"id\" : %s}}", JSONObject.quote(WDUtils.WDUTIL_LastPathComponent(this.strInetDestRemotePathAndNameRAW)), JSONObject.quote(strDestParentId));

				engine.setBuildDOM(true);
				engine.setAuthorization(getAuthHeader());
				engine.setPostData(renameJSON);
				engine.setContentType("application/json");
				engine.setOtherHeaders(otherHeaders+"If-Match: *\r\n");
				// The method override turns the following put into a PATCH; the finally block sets
				// it back to "" together with the saved extra headers.
				engine.setHTTPMethod("PATCH");
			    engine.put(patchURL);
			    
				engine.setXPath("/json/id");
				String newOneDriveId = WDUtils.WDUTIL_Trim(engine.getXText(), "\""); 
				if( newOneDriveId != null && newOneDriveId.length() > 0 ) {
					// The map entry moves only when the reply carries an id; keys of items inside
					// a renamed folder keep their old paths.
					glb_mapPathToOneDriveId.remove(removeMapKey);
					glb_mapPathToOneDriveId.put(newMapKey, newOneDriveId );
				}
			    
			    inetDumpProtocolSpecifics();
			    WDLogMsgDebug("%s inetRenameEx(%s,%s) success.", strInetLogPrefix, strFrom, strTo );
			}
		}  catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();
			inetDumpProtocolSpecifics();
			wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
			WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s", strInetLogPrefix, strFrom, strTo, m_strSRLastSubErrorStr );
		} finally {
			try {
				engine.setHTTPMethod("");
				engine.setOtherHeaders(otherHeaders);
			} catch (ElvoVoException e) {
				lastErrorCode = e.getCode();
				lastReply = e.getMessage();
				m_strSRLastSubErrorStr = e.toString();
				inetDumpProtocolSpecifics();
				wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
				WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s", strInetLogPrefix, strFrom, strTo,	m_strSRLastSubErrorStr);
			}
		}
		return(wdRetCode);
	}

	/**
	 * Resolves the target's id and fetches its item record. A slash-terminated path is looked up
	 * as is; any other path is tried as a file key, then as a slash key. On a miss the parent is
	 * listed and the same keys are tried again. If the id is still unknown, the method returns
	 * WD_E_INET_GETPROP without touching pNew. The reply is turned into a file-system object whose
	 * paths are the target's own.
	 */
	@Override
	public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew)
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		
		try {
			lastErrorCode = 0;
			lastReply = null;
			WDLogMsgDebug("%s inetGetPropertiesEx(%s) begin...", strInetLogPrefix, strInetRemotePathAndNameRAW);
			String strOneDriveId = (String)glb_mapPathToOneDriveId.get(strInetRemotePathAndNameRAW);

			if( strInetRemotePathAndNameRAW.endsWith("/") ) {
				if( strOneDriveId == null ) {
			    	  wdRetCode = inetCacheParentDir();
			          if( wdRetCode == WD_RETCODE.WD_SUCCESS ) {
			        	  strOneDriveId = (String)glb_mapPathToOneDriveId.get(strInetRemotePathAndNameRAW);
			          }
				}
				if( strOneDriveId == null ) {
					wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
					return( wdRetCode );
				}
			} else {
				if( strOneDriveId == null ) {
					strOneDriveId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
					if( strOneDriveId == null ) {
				    	  wdRetCode = inetCacheParentDir();
				          if( wdRetCode == WD_RETCODE.WD_SUCCESS ) {
				        	  strOneDriveId = (String)glb_mapPathToOneDriveId.get(strInetRemotePathAndNameRAW);
				        	  if( strOneDriveId == null )
				        		  strOneDriveId = (String)glb_mapPathToOneDriveId.get(WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW));
				          }
					}
					if( strOneDriveId == null ) {
						wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
						return( wdRetCode );
					}
				}
			}
			
			String tmp = getRequestUrlWithEndpoint(String.format("Files/%s", strOneDriveId));
			engine.setAuthorization(getAuthHeader());
			engine.setBuildDOM(true);
			engine.get(tmp);
			
			inetDumpProtocolSpecifics();
		    engine.setXPath("/json");
		    WDFileSystemObject pFSO[] = { null };
		    // true keeps the object's paths equal to the current target paths instead of appending
		    // the item's name.
		    inetFSOFromJSON("/json", pFSO, true );
			// A record marked deleted is treated like a missing one: pNew[0] is set to null and
			// WD_E_INET_GETPROP is returned.
			if( pFSO[0] != null  && !pFSO[0].isDeleted()) {
				WDLogMsgDebug("pFSO=%s", pFSO.toString() );
				pNew[0] = pFSO[0];
			    WDLogMsgDebug(	"%s inetGetPropertiesEx(%s) success.", strInetLogPrefix, strInetRemotePathAndNameRAW  );
			}
			else {
				pNew[0] = null;
				WDLogMsgDebug(	"%s inetGetPropertiesEx(%s) NotFound!", strInetLogPrefix, strInetRemotePathAndNameRAW  );
				wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
			}
			WDLogMsgDebug(	"%s inetGetPropertiesEx(%s) success", strInetLogPrefix, strInetRemotePathAndNameRAW  );
		}  catch (ElvoVoException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.getMessage();
			wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
			WDLogMsgError(	"%s inetGetPropertiesEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameENC, e.getMessage() );
		}
		return(wdRetCode);
	}

	/**
	 * Failed file deletions are not retried, even when the base class would retry them; other
	 * codes follow the base decision.
	 */
	@Override
	public boolean inetShouldRetryEx(WD_RETCODE wdRetCode)
	{
		boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);
		if( bShouldRetry )
		try {
			if( wdRetCode == WD_RETCODE.WD_E_INET_DELETEFILE )
				bShouldRetry = false;
		} catch(Exception e) {
			WDCATCH(e);
		}
		return bShouldRetry;
	}

	/**
	 * Builds one file-system object from the reply element at strXPath. Fields the reply leaves
	 * out take defaults: type File, trashed_at "false", name "", size "0", id "", and dates set to
	 * today at midnight. Folder and Album types become directories. The return value is WD_SUCCESS
	 * in every case; if an exception is caught, pFSO[0] is left as it was, and callers check it
	 * for null.
	 */
	public WD_RETCODE inetFSOFromJSON(String strXPath, WDFileSystemObject[] pFSO, boolean bIsInGetProp )
	{
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try
		{
			if( pFSO != null ) {
				String strSize;
				String strType = inetGetElementValue(String.format("%s/type", strXPath), "File");
				boolean bIsDir = (strType.equals("Folder") || strType.equals("Album"));
				String strTrashed = inetGetElementValue(String.format("%s/trashed_at", strXPath), "false");
				String strName = inetGetElementValue(String.format("%s/name", strXPath), "");
				// A name equal to this literal, ignoring case, is blanked, so the object takes its
				// parent's paths with nothing appended.
				if( strName.compareToIgnoreCase("SkyDrive") == 0)
					strName = "";
				strName = StringEscapeUtils.unescapeJava(strName);
				
				String strLocalPath;
				String strPath;
				String strVolPath;
			
				if( bIsInGetProp ) {
					strLocalPath = strInetLocalCachePathAndName;
					strPath = strInetRemotePathAndNameRAW;
					strVolPath = strInetVolumePathAndName;
				} else {
					strLocalPath = WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, strName);
					strPath = WDUtils.WDUTIL_AddPathComponent(strInetRemotePathAndNameRAW, strName);
					strVolPath = WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, strName);
				}
				
				WDFileSystemObject p = new WDFileSystemObject(null, strVolPath, strLocalPath, strPath );

				// Default date: today at midnight
				GregorianCalendar base = new GregorianCalendar();
				base.set(Calendar.HOUR_OF_DAY, 0);
				base.set(Calendar.MINUTE, 0);
				base.set(Calendar.SECOND, 0);
				base.set(Calendar.MILLISECOND, 0);
				// The platform's date format follows the device's locale settings, so the default
				// date string is written in the same style that WDDate is asked to parse.
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(WDSystemParams.GetSystemParams().context);

				String strDefaultDate = dateFormat.format(base.getTime());
				// A missing date field falls back to the default string, which is then cleaned and
				// parsed like a real date.
				String strDate = String.format("%s", inetGetElementValue(String.format("%s/dateTimeCreated", strXPath), strDefaultDate) );
				WDDate dtCreationDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(strDate)); 
				WDDate dtModificationDate = WDDate.dateWithNaturalLanguageString(
						WDDate.cleanDate(inetGetElementValue(String.format("%s/dateTimeLastModified",strXPath), strDefaultDate))); 

				strSize =inetGetElementValue(String.format("%s/size", strXPath), "0");
				String strGUID = inetGetElementValue(String.format("%s/id", strXPath), "");
				p.dictAttributes.put("SRT_NSFileCreationDate", dtCreationDate);
				p.dictAttributes.put("SRT_NSFileModificationDate", dtModificationDate);
				p.dictAttributes.put("NSFileAccessDate", dtModificationDate);
				// Long.valueOf throws on a non-numeric size; the catch below then leaves pFSO[0]
				// unset.
				p.dictAttributes.put("NSFileSize", Long.valueOf(strSize));
				// NSFileGUID holds the item id that inetDirectoryEx stores in the path map.
				p.dictAttributes.put("NSFileGUID", strGUID);
				p.fileSize = Long.valueOf(strSize);
				// NSFileDeleted holds the trashed_at text, which is "false" when the field is
				// absent.
				p.dictAttributes.put("NSFileDeleted", strTrashed);
				
				if( bIsDir )
					p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
				else
					p.dictAttributes.put("NSFileType", "NSFileTypeRegular");
				pFSO[0] = p;
			}
		} catch (Exception e) {
				WDCATCH(e);
		}
		return(wdRetCode);
	}

	
	/**
	 * Lists the parent of the current target so that the target's own id gets into the map. It
	 * saves the four path fields, strips the last component from each, calls inetDirectoryEx, and
	 * restores them. It then clears the caches so the helper listing does not show up as the
	 * caller's result. Example: target /docs/a.txt lists /docs. The listing's return code is
	 * passed back.
	 */
	public WD_RETCODE inetCacheParentDir()
	{
		WD_RETCODE wdRetCode=WD_RETCODE.WD_SUCCESS;
		try {
			String strSaveRemotePathAndNameRAW = new String(this.strInetRemotePathAndNameRAW);
			String strSaveRemotePathAndNameENC = new String(this.strInetRemotePathAndNameENC);
			String strSaveVolumePathAndName = new String(this.strInetVolumePathAndName);
			String strSaveLocalPathAndName = new String(this.strInetLocalCachePathAndName);

			this.strInetRemotePathAndNameRAW = WDUtils.WDUTIL_DeleteLastPathComponent(this.strInetRemotePathAndNameRAW);
			this.strInetRemotePathAndNameENC = WDUtils.WDUTIL_DeleteLastPathComponent(this.strInetRemotePathAndNameENC);
			this.strInetVolumePathAndName = WDUtils.WDUTIL_DeleteLastPathComponent(this.strInetVolumePathAndName);
			this.strInetLocalCachePathAndName = WDUtils.WDUTIL_DeleteLastPathComponent(this.strInetLocalCachePathAndName);
			
			wdRetCode = inetDirectoryEx();
			
			this.strInetRemotePathAndNameRAW = new String(strSaveRemotePathAndNameRAW);
			this.strInetRemotePathAndNameENC = new String(strSaveRemotePathAndNameENC);
			this.strInetVolumePathAndName = new String(strSaveVolumePathAndName);
			this.strInetLocalCachePathAndName = new String(strSaveLocalPathAndName);

			filesysObjectsCache.clear();
			filesysNamesCache.clear();
		} catch (Exception e) {
			WDCATCH(e);
		}
		return(wdRetCode);
	}

	/**
	 * Passes the setting string to the engine's config call; an engine error is printed and "" is
	 * returned.
	 */
	@Override
	public String inetGetConfigEx(String str) {
		String rc = "";
		try {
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

	/**
	 * Writes each header of the last reply to the debug log as field: value.
	 */
	@Override
	public void inetGetParsedHeadersEx() {
    	HeaderList headers = engine.getParsedHeaders();
    	for( int i=0; i<headers.size(); i++) {
    		Header item = headers.get(i);
			WDLogMsgDebug("%s %s: %s", strInetLogPrefix, item.getField(), item.getValue());
    	}
	}

	/**
	 * Accepts every redirect location without checking it.
	 */
	@Override
	public boolean onRedirect(String location) {
		return true;
	}
	
	/**
	 * Value of the Authorization header: the stored access token after the word Bearer.
	 */
	public String getAuthHeader() {
	    return String.format("Bearer %s", getAccessToken());
	}

	/**
	 * A base URI B and the endpoint "drive" give B + "/_api/v1.0/me/drive"; item endpoints take
	 * the form Files/<id>, with children or content appended.
	 */
	public String getRequestUrlWithEndpoint(String endpoint) {
        return String.format("%s/_api/v1.0/me/%s",getBaseUrl(),endpoint);
	}

	public String getBaseUrl() {
	    return siteParams.GetBaseURI();
	}
	
	/**
	 * The access token is stored in the site's password slot and the refresh token in its
	 * cert-password slot.
	 */
	public String getAccessToken() {
	    return siteParams.GetSitePassword();
	}
	
	public String getRefreshToken() {
		return siteParams.GetSiteCertPassword();
	}

	/**
	 * Overwrites the site username and both token slots, then saves the params, so the tokens
	 * outlast this instance.
	 */
	public void setAccessToken(String accessToken, String refreshToken) {
		siteParams.strSiteUsername = "box.net";
		siteParams.SetSitePassword(accessToken);
		siteParams.SetSiteCertPassword(refreshToken);
		siteParams.saveParams();
	}

	// Jsons
	@Override
	public void SSLServerAuthentication(JsonsSSLServerAuthenticationEvent event) {
		// The one-element array lets the base handler change the accept decision, which is then
		// copied back onto the event.
		boolean[] accept={event.accept};
		super.onSSLServerAuthentication(event.certEncoded,
				event.certSubject, event.certIssuer, event.status, accept);
		event.accept = accept[0];
	}

	@Override
	public void SSLStatus(JsonsSSLStatusEvent event) {
	}

	@Override
	public void characters(JsonsCharactersEvent event) {
	}

	/**
	 * The connection, status, header, cookie and error events below are passed straight to the
	 * base class handlers, which keep the reply state such as GetLastReplyCode.
	 */
	@Override
	public void connected(JsonsConnectedEvent event) {
		super.onConnected(event.statusCode, event.description);
	}

	@Override
	public void connectionStatus(JsonsConnectionStatusEvent event) {
		super.onConnectionStatus(event.connectionEvent, event.statusCode,
				event.description);
	}

	@Override
	public void disconnected(JsonsDisconnectedEvent event) {
		super.onDisconnected(event.statusCode, event.description);
	}

	@Override
	public void endElement(JsonsEndElementEvent event) {
		// Element events are logged only while protocol tracing is on for the site.
		if( siteParams.bInetTraceProtocol )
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
		// The base handler is told about the redirect, and the event is then accepted whatever the
		// base handler does.
		super.onRedirect(event.location);
		event.accept = true;
	}

	@Override
	public void setCookie(JsonsSetCookieEvent event) {
		super.onSetCookie(event.name, event.value, event.expires, 
				event.domain, event.path, event.secure);
	}

	@Override
	public void startElement(JsonsStartElementEvent event) {
		if( siteParams.bInetTraceProtocol )
			WDLogMsgDebug("%s onStartElement(element=%s)", strInetLogPrefix, event.element);
	}

	@Override
	public void status(JsonsStatusEvent event) {
        super.onStatus(event.HTTPVersion, event.statusCode, event.description);
	}
	// End Jsons
}
