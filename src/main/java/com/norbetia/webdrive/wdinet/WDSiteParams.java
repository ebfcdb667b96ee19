/*
 * Keeps one remote-site connection profile (a numeric server-type string, host, port, credentials
 * and per-protocol options) and moves it between memory, JSON profile files, Android Parcels and
 * password-protected exports. Data enters through the constructors and fillFromJSON, which
 * loadParams, initWithFile, the Parcel constructor and the copy constructor all call; it leaves
 * through hashmapFromSiteParams and toJSON, which saveParams and writeToParcel use. Passwords are
 * held only as AES ciphertext bytes, keyed from the site GUID and the install GUID, so the GUID
 * must be set before a password is stored and must not change afterwards. The URI builders,
 * labels, default ports and engine factory all branch on the integer parsed from
 * strSiteServerType.
 */
package com.norbetia.webdrive.wdinet;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.norbetia.webdrive.R;

import braravik.Aes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every setting is a public field with no accessor, so callers read and write them directly; only
 * the password getters and setters and saveParams synchronize on the instance. The lint
 * suppression covers the many new Boolean and new Integer boxings below.
 */
@SuppressLint("UseValueOf")
public class WDSiteParams implements Parcelable {
	/**
	 * Empty until CreateSiteGUID, hashmapFromSiteParams or an import assigns one. It is the PBKDF2
	 * password for both stored passwords and the name of the site's cache folder, so changing it
	 * leaves the existing password bytes undecryptable.
	 */
	public String strSiteGUID;
	/**
	 * Also the profile file name: saveParams writes "<name>.json" and loadParams reads it back,
	 * and enumSiteProfiles sorts by it. Renaming a site therefore writes a new file and leaves the
	 * old one on disk.
	 */
	public String strSiteName;
	/**
	 * May carry a "slash directory", e.g. "host/dav/files": GetBaseURI keeps only the part before
	 * the first slash, while GetRootURI and GetInitialRemoteDirectory use the rest.
	 */
	public String strSiteHostNameOrIP;
	public String strSiteUsername;
	// Encrypted passwords
	public byte[] pSitePassword;
	/**
	 * Null or empty means no stored password; the bytes are written to the local JSON only while
	 * bSiteSaveCertPassword is set.
	 */
	public byte[] pSiteCertPassword;

	/**
	 * Kept as a decimal string; GetBaseURI parses it, so a non-numeric port makes that method
	 * return "".
	 */
	public String strSitePort;
	/**
	 * Decimal code of the protocol: 0 FTP, 1 WebDAV, 2 FTP-SSL, 3 GroupDrive, 4 SFTP, 5 to 7 and 9
	 * to 13 for further services, and 99 in some URI paths. The isServer methods parse it without
	 * a catch, so a non-numeric value throws NumberFormatException at the caller.
	 */
	public String strSiteServerType;
	public String strSiteRemoteDir;

	// This is runtime information, not from the profile on disk.
	public String strInitialRemoteDir;

	/**
	 * Gates whether pSitePassword is written by hashmapFromSiteParams and whether toJSON(password)
	 * and fillFromJSON(json, password) carry the password at all.
	 */
	public boolean bSiteSavePassword;
	public boolean bSiteUseDefPort;
	public boolean bSiteAnonymous;

	public boolean bSiteUseCerts;
	public String strSiteCertName;
	public String strSiteCertPassword;
	public boolean bSiteSaveCertPassword;

	public boolean bSiteFtpMLSDEnabled;
	public boolean bSiteFtpMLSTEnabled;
	public boolean bSiteFtpPasv;
	public String strSiteFtpLISTArgs;
	public boolean bSiteFtpProtP;
	public boolean bSiteFtpCCC;
	/**
	 * With type 2, modes 1 and 2 give default port 21 and every other mode gives 990; modes 3 and
	 * 4 make isServerFTPS990 true. The "ftps" protocol constructor sets 4.
	 */
	public int iSiteFtpSslMode;

	/**
	 * The no-argument constructor sets 6, but the "sftp" protocol constructor sets 4.
	 */
	public int iSiteSftpProtoVersion;
	public boolean bSiteSftpZlibEnabled;
	public boolean bFeatCanUTF8;
	
	// ciphers to be used if server allows
	public String strSiteSftpCiphers;
 	/**
 	 * Comma-separated like strSiteSftpCiphers; activeMacs drops entries ending in "_junk".
 	 */
 	public String strSiteSftpMacs;

	public boolean bHttpKeepAlive;
	public int iHttpAuthScheme;
	/**
	 * 0 means plain HTTP. Any nonzero value makes GetBaseURI use https and gives types 1 and 13 a
	 * default port of 443, but isServerGDS accepts only exactly 1.
	 */
	public int iHttpSslMode;
	public boolean bHttpPersistSessionCookie;
	public String strHttpUserAgent;

	public boolean bSiteDavAddTrailingSlash;
	public boolean bSiteDavUseALLPROP;
	public boolean bSiteDavUseDISPLAYNAME;
	public boolean bSiteDavUseGETLASTMODIFIED;

	// MAC FUSE Properties
	public boolean bFuseNoAppleDouble;
	public int iMacFUSETimeout;
	public boolean bMacFUSEMountLocal;
	public boolean bMacFUSEAllowOther;

	//
	// General nInet engine properties
	//
	public int iInetCmdRetryCnt;
	public int iInetCxnCount;
	public int iInetCmdTimeout;
	public boolean bInetIgnoreSetPropFailure;
	public boolean bInetTraceProtocol;

	// Caching
	public int iInetCacheMode;
	public int iInetCacheMissingTimeout;
	public int iInetCacheFolderTimeout;
	public int iInetCacheFileTimeout;
	/**
	 * Missing keys read back as false, because fillFromJSON calls optBoolean here without a
	 * fallback.
	 */
	public boolean bInetCachePurgeAtMount;
	public boolean bInetCachePurgeAtUnmount;

    /**
     * The no-argument constructor does not set this, so it starts as false by Java default.
     */
    public boolean bSiteS3UseVirtualHosting;
	/**
	 * Semicolon-separated list ending in ";". It is stored under the key "IOSTextExteions", and
	 * that spelling must match on both the save and load sides.
	 */
	public String strIOSTextExtensions;
	
	/**
	 * Neither serialized to JSON nor parceled, so reloaded, parceled and copied instances all
	 * start with an empty map.
	 */
	public HashMap<String, String> symlinkMap;

	/**
	 * A random version-4 UUID string, used both as the site identity and as key material for the
	 * password cipher.
	 */
	public static String CreateGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Defaults describe an FTP site (type "0", port "21") with no GUID yet; the protocol
	 * constructor starts from these values and overwrites some of them.
	 */
	public WDSiteParams() {
		try {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			// String.format with "%d" gives "21", matching the string form used by every port and
			// type comparison.
			strSitePort = String.format("%d", 21);
			strSiteServerType = String.format("%d", 0);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bSiteFtpMLSDEnabled = true;
			bSiteFtpMLSTEnabled = true;
			bSiteFtpPasv = true;

			strSiteFtpLISTArgs = "";
			bSiteFtpProtP = true;
			bSiteFtpCCC = false;
			iSiteFtpSslMode = 0;

			iSiteSftpProtoVersion = 6;
			bSiteSftpZlibEnabled = false;
			bFeatCanUTF8 = true;
			// fillFromJSON restores this same list whenever the saved list is missing or empty, so
			// the two copies must be kept in step.
			strSiteSftpCiphers = "aes128-ctr,aes256-ctr,aes256-cbc,aes192-ctr,aes192-cbc,aes128-ctr,aes128-cbc,3des-ctr,3des-cbc,cast128-cbc,blowfish-cbc,arcfour,arcfour128,arcfour256";
		 	strSiteSftpMacs = "hmac-sha1,hmac-md5,hmac-sha1-96,hmac-md5-96";

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 0;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			bSiteDavAddTrailingSlash = true;
			bSiteDavUseALLPROP = false;
			bSiteDavUseDISPLAYNAME = false;
			bSiteDavUseGETLASTMODIFIED = false;

			// MAC FUSE Properties
			bFuseNoAppleDouble = false;
			iMacFUSETimeout = 120;
			bMacFUSEMountLocal = false;
			bMacFUSEAllowOther = true;

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;

			// fillFromJSON falls back to this same literal when the saved list is empty.
			strIOSTextExtensions = String.format("txt;h;cpp;c;m;cgi;pl;plist;xml;");
			
			symlinkMap = new HashMap<String, String>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null only when loadParams reports a failure code; enumSiteProfiles relies on that
	 * null to skip unreadable files. An exception here still returns this.
	 */
	public WDSiteParams initWithFile(String szSiteName) {
		try {
			if (WD_RETCODE.WD_SUCCESS != loadParams(szSiteName))
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}

	/**
	 * Reads the local format, with no password argument, so any stored passwords come back as
	 * cipher-byte arrays and not as hex text.
	 */
	public WDSiteParams initWithJSON(String json) {
		try {
			if (WD_RETCODE.WD_SUCCESS != fillFromJSON(json))
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Derives the AES key with PBKDF2-HMAC-SHA1: the password is the site GUID, the salt is the
	 * install GUID's bytes, with 10 iterations and 256 bits. Both GUIDs must match the ones used
	 * at encryption time, so ciphertext from another install or from before a GUID change cannot
	 * be decrypted.
	 */
	private SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		char[] password = new char[strSiteGUID.length()];
		strSiteGUID.getChars(0, strSiteGUID.length(), password, 0);
		byte[] salt = WDSystemParams.GetSystemParams().GetInstallGUID().getBytes();

		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		KeySpec keySpec = new PBEKeySpec(password, salt, 10, 256);
		SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);

		return new javax.crypto.spec.SecretKeySpec(secretKey.getEncoded(), "AES");
	}

	/**
	 * Converts with the platform default charset; GetSitePassword decodes with new String(bytes)
	 * in the same charset, so the two must stay paired.
	 */
	private byte[] encryptWithKey(String data, String key) {
		return encryptWithKey(data.getBytes(), key);
	}

	/**
	 * Any failure is logged and null is returned. If key derivation fails, sk stays null,
	 * Cipher.init then throws, and the result is still null.
	 */
	private byte[] encryptWithKey(byte[] data, String key) {
		SecretKey sk = null;
		try {
			sk = generateKey();
		} catch (Exception e) {
			Log.e(TAG, "AES secret key spec error");
			e.printStackTrace();
		}

		byte[] encodedBytes = null;
		try {
			// Uses the provider's default mode and padding for "AES"; decryptWithKey must ask for
			// the same transformation string, or existing ciphertext will not decrypt.
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, sk);
			encodedBytes = c.doFinal(data);
		} catch (Exception e) {
			Log.e(TAG, "AES encryption error");
			e.printStackTrace();
		}
		return encodedBytes;
	}

	/**
	 * Returns null on any failure. GetSitePassword then calls new String(null), which throws
	 * NullPointerException; its catch turns that into an empty password.
	 */
	private byte[] decryptWithKey(byte[] data, String key) {
		SecretKey sk = null;
		try {
			sk = generateKey();
		} catch (Exception e) {
			Log.e(TAG, "AES secret key spec error");
			e.printStackTrace();
		}

		byte[] decodedBytes = null;
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, sk);
			decodedBytes = c.doFinal(data);
		} catch (Exception e) {
			Log.e(TAG, "AES decryption error");
			e.printStackTrace();
		}
		return decodedBytes;
	}

	// Uses current encrypted values of the password,
	// which can be saved to disk but should not be visible.
	public HashMap<String, Object> hashmapFromSiteParams() {
		// Builds the key/value form that toJSON serializes. As a side effect it assigns a GUID
		// when none exists, so the first save fixes the key used for the passwords. Null strings
		// become "", except the cipher and MAC lists: a null there makes new String throw, and the
		// method then returns null instead of a map.
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			if (strSiteGUID == null || strSiteGUID.length() == 0)
				strSiteGUID = CreateGUID();

			map.put("SiteUID", strSiteGUID);
			map.put("SiteName", (strSiteName == null) ? "" : strSiteName);
			map.put("HostNameOrIP", (strSiteHostNameOrIP == null) ? "" : strSiteHostNameOrIP);
			map.put("Port", (strSitePort == null) ? "" : strSitePort);
			map.put("ServerType", (strSiteServerType == null) ? "" : strSiteServerType);
			map.put("Username", (strSiteUsername == null) ? "" : strSiteUsername);
			map.put("RemoteDir", (strSiteRemoteDir == null) ? "" : strSiteRemoteDir);
			// Boxed values let Gson write JSON booleans and numbers, which fillFromJSON reads back
			// with optBoolean and optInt.
			map.put("SavePassword", new Boolean(bSiteSavePassword));
			map.put("UseDefaultPort", new Boolean(bSiteUseDefPort));
			map.put("SiteAnonymous", new Boolean(bSiteAnonymous));
			map.put("UseCerts", new Boolean(bSiteUseCerts));
			map.put("CertName", (strSiteCertName == null) ? "" : strSiteCertName);
			map.put("SaveCertPassword", new Boolean(bSiteSaveCertPassword));

			map.put("FtpPasv", new Boolean(bSiteFtpPasv));
			map.put("FtpMLSDEnabled", new Boolean(bSiteFtpMLSDEnabled));
			// The key names here and in fillFromJSON must match one for one, including
			// FtpMLSTForProps for bSiteFtpMLSTEnabled.
			map.put("FtpMLSTForProps", new Boolean(bSiteFtpMLSTEnabled));
			map.put("FtpLISTArgs", (strSiteFtpLISTArgs == null) ? "" : strSiteFtpLISTArgs);
			map.put("FtpProtP", new Boolean(bSiteFtpProtP));
			map.put("FtpCCC", new Boolean(bSiteFtpCCC));
			map.put("FtpSslMode", new Integer(iSiteFtpSslMode));

			map.put("SftpProtoVersion", new Integer(iSiteSftpProtoVersion));
			map.put("SftpCanUtf8", new Boolean(bFeatCanUTF8));
			map.put("SftpZLibEnabled", new Boolean(bSiteSftpZlibEnabled));
			map.put("SftpCipherList", new String(strSiteSftpCiphers));
			map.put("SftpMACList", new String(strSiteSftpMacs));

			map.put("HttpKeepAlive", new Boolean(bHttpKeepAlive));
			map.put("HttpAuthScheme", new Integer(iHttpAuthScheme));
			map.put("HttpPersistSessionCookie", new Boolean(bHttpPersistSessionCookie));
			map.put("HttpSslMode", new Integer(iHttpSslMode));
			map.put("HttpUserAgent", (strHttpUserAgent == null) ? "" : strHttpUserAgent);

			map.put("DavAddTrailingSlash", new Boolean(bSiteDavAddTrailingSlash));
			map.put("DavUseALLPROP", new Boolean(bSiteDavUseALLPROP));
			map.put("DavUseDISPLAYNAME", new Boolean(bSiteDavUseDISPLAYNAME));
			map.put("DavUseGETLASTMODIFIED", new Boolean(bSiteDavUseGETLASTMODIFIED));

			map.put("MacFuseTimeout", new Integer(iMacFUSETimeout));
			map.put("MacFuseMountLocal", new Boolean(bMacFUSEMountLocal));
			map.put("MacFuseAllowOther", new Boolean(bMacFUSEAllowOther));
			map.put("MacFuseNoAppleDouble", new Boolean(bFuseNoAppleDouble));

			map.put("InetCmdRetryCount", new Integer(iInetCmdRetryCnt));
			map.put("InetCmdTimeout", new Integer(iInetCmdTimeout));
			map.put("InetCxnCount", new Integer(iInetCxnCount));
			map.put("InetIgnoreSetPropFailure", new Boolean(bInetIgnoreSetPropFailure));
			map.put("InetTraceProtocol", new Boolean(bInetTraceProtocol));

			map.put("InetCacheMode", new Integer(iInetCacheMode));
			map.put("InetCacheMissingTimeout", new Integer(iInetCacheMissingTimeout));
			map.put("InetCacheFolderTimeout", new Integer(iInetCacheFolderTimeout));
			map.put("InetCacheFileTimeout", new Integer(iInetCacheFileTimeout));
			map.put("InetCachePurgeAtMount", new Boolean(bInetCachePurgeAtMount));
			// The key is spelled "InetCachePurgeAtUmount" and fillFromJSON reads the same
			// spelling.
			map.put("InetCachePurgeAtUmount", new Boolean(bInetCachePurgeAtUnmount));

			map.put("S3UseVirtualHosting", new Boolean(bSiteS3UseVirtualHosting));
			map.put("IOSTextExteions", (strIOSTextExtensions == null) ?  "" : strIOSTextExtensions);

			// Password bytes go in only when saving is enabled and they are non-empty. Gson writes
			// a byte[] as a JSON array of signed numbers, e.g. [-12, 7], which fillFromJSON casts
			// back to bytes.
			if (bSiteSavePassword && pSitePassword != null && pSitePassword.length > 0)
				map.put("SiteProfileCreateTime", pSitePassword);

			// The certificate password follows the same rule under its own key.
			if (bSiteSaveCertPassword && pSiteCertPassword != null && pSiteCertPassword.length > 0)
				map.put("SiteProfileModifiedTime", pSiteCertPassword);

			return map;
		} catch (Exception e) {
			Log.e(TAG, "Conver to JSON failed");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The local format: passwords stay as byte arrays tied to this install's GUIDs.
	 */
	public String toJSON() {
		return toJSON(null);
	}
	
	/**
	 * The export format when password is non-null. It starts from the local map, turns
	 * SavePassword into "1" or "0", and replaces each password entry with hex text that Aes
	 * produces from the plaintext under the given password. fillFromJSON(json, password) is the
	 * inverse. Any failure returns null.
	 */
	public String toJSON(String password) {
		Gson gson = new Gson();
		String json = null;
		try {
			HashMap<String, Object> glossary = hashmapFromSiteParams();
			// Re-encrypt and convert to string with a custom password
			if (password != null) {
				// Save Password flag as a string
				glossary.remove("SavePassword");
				glossary.put("SavePassword", bSiteSavePassword?"1":"0");
				
				// One Aes object serves both passwords, so each use first calls reset and then
				// sets hex mode, the input and the key again.
				Aes aes = new Aes("TELTETIX_ENCRYPT_RUNTIME_LICENSE_PLACEHOLDER");
				
				// Unlike the local map, the key is written whenever the save flag is set, even if
				// the stored password is empty (GetSitePassword then gives "").
				if (bSiteSavePassword) {
					String sitePassword = GetSitePassword();
					
					aes.reset();
					aes.setUseHex(true);
					aes.setInputMessage(sitePassword);
					aes.setKeyPassword(password);
					aes.encrypt();
					String enc = new String(aes.getOutputMessage());
					
					glossary.put("SiteProfileCreateTime", enc);
				}
				
				// bSiteSaveCertPassword defaults to true, so this entry is usually present even
				// for sites that use no certificate.
				if (bSiteSaveCertPassword) {
					String sitePassword = GetSiteCertPassword();
	
					aes.reset();
					aes.setUseHex(true);
					aes.setInputMessage(sitePassword);
					aes.setKeyPassword(password);
					aes.encrypt();
					String enc = new String(aes.getOutputMessage());
					
					glossary.put("SiteProfileModifiedTime", enc);
				}
			}
			
			// The map is a HashMap, so key order in the JSON is not fixed and readers must go by
			// key name.
			json = gson.toJson(glossary);
		} catch (Exception e) {
			Log.e(TAG, "Conver to JSON failed");
			e.printStackTrace();
		}
		return json;
	}

	@SuppressLint("UseValueOf")
	public synchronized WD_RETCODE saveParams() {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		try {
			String json = toJSON();
			if (json != null) {
				File profilePath = WDSystemParams.GetSystemParams().GetUserSiteProfilesPath();
				File path = new File(profilePath, String.format("%s.json", strSiteName));

				FileOutputStream os = new FileOutputStream(path);
				try {
					os.write(json.getBytes());
				} finally {
					os.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Save of profile failed");
			e.printStackTrace();
			rc = WD_RETCODE.WD_E_OSX_CREATEFILE;
		}
		return rc;
	}

	/**
	 * Local format only: password keys are read as byte arrays.
	 */
	private WD_RETCODE fillFromJSON(String json) {
		return fillFromJSON(json, null);
	}

	/**
	 * The first seven keys, SiteUID through RemoteDir, are read with getString; if one is missing,
	 * a JSONException gives WD_E_OTHER, and the fields read before it stay overwritten. Every
	 * later key is optional, with fallbacks that match the no-argument constructor. A non-null
	 * password switches to the import path, which assigns a new GUID and decrypts hex passwords.
	 */
	public WD_RETCODE fillFromJSON(String json, String password) {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;

		try {
			JSONObject obj = new JSONObject(json);
			strSiteGUID = obj.getString("SiteUID");
			strSiteName = obj.getString("SiteName");
			strSiteHostNameOrIP = obj.getString("HostNameOrIP");
			strSitePort = obj.getString("Port");

			strSiteServerType = obj.getString("ServerType");
			strSiteUsername = obj.getString("Username");
			strSiteRemoteDir = obj.getString("RemoteDir");
			// A separate copy, so resetSiteRemoteDir can restore the loaded directory after
			// strSiteRemoteDir has been changed.
			strInitialRemoteDir = new String(strSiteRemoteDir);

			// SavePassword may be stored as a boolean or as a "1"/"0" string
			try {
				// getBoolean accepts JSON booleans and "true"/"false" strings. The export's
				// "1"/"0" throws and falls through to the string test: "0" gives false, and a
				// missing key gives true.
				bSiteSavePassword = obj.getBoolean("SavePassword");
			} catch (JSONException e) {
				bSiteSavePassword = obj.optString("SavePassword", "1").equals("1");
			}

			bSiteUseDefPort = obj.optBoolean("UseDefaultPort", true);
			bSiteAnonymous = obj.optBoolean("SiteAnonymous", false);

			bSiteUseCerts = obj.optBoolean("UseCerts", false);
			strSiteCertName = obj.optString("CertName", "");
			bSiteSaveCertPassword = obj.optBoolean("SaveCertPassword", true);

			bSiteFtpPasv = obj.optBoolean("FtpPasv", true);
			bSiteFtpMLSDEnabled = obj.optBoolean("FtpMLSDEnabled", true);
			bSiteFtpMLSTEnabled = obj.optBoolean("FtpMLSTForProps", true);
			strSiteFtpLISTArgs = obj.optString("FtpLISTArgs", "");
			bSiteFtpProtP = obj.optBoolean("FtpProtP", true);
			bSiteFtpCCC = obj.optBoolean("FtpCCC", false);
			iSiteFtpSslMode = obj.optInt("FtpSslMode", 0);

			iSiteSftpProtoVersion = obj.optInt("SftpProtoVersion", 6);
			bFeatCanUTF8 = obj.optBoolean("SftpCanUtf8", true);
			bSiteSftpZlibEnabled = obj.optBoolean("SftpZLibEnabled", false);
			
			// optString without a fallback returns "" for a missing key, so the length test below
			// also covers absence.
			strSiteSftpCiphers = obj.optString("SftpCipherList");
			if (strSiteSftpCiphers == null || strSiteSftpCiphers.length() == 0) {
				strSiteSftpCiphers = "aes128-ctr,aes256-ctr,aes256-cbc,aes192-ctr,aes192-cbc,aes128-ctr,aes128-cbc,3des-ctr,3des-cbc,cast128-cbc,blowfish-cbc,arcfour,arcfour128,arcfour256";
			}
			strSiteSftpMacs = obj.optString("SftpMACList");
			if (strSiteSftpMacs == null || strSiteSftpMacs.length() == 0) {
				strSiteSftpMacs = "hmac-sha1,hmac-md5,hmac-sha1-96,hmac-md5-96";
			}

			bHttpKeepAlive = obj.optBoolean("HttpKeepAlive", true);
			iHttpAuthScheme = obj.optInt("HttpAuthScheme", 0);
			bHttpPersistSessionCookie = obj.optBoolean("HttpPersistSessionCookie", true);
			iHttpSslMode = obj.optInt("HttpSslMode", 0);
			strHttpUserAgent = obj.optString("HttpUserAgent","");

			bSiteDavAddTrailingSlash = obj.optBoolean("DavAddTrailingSlash", true);
			bSiteDavUseALLPROP = obj.optBoolean("DavUseALLPROP", false);
			bSiteDavUseDISPLAYNAME = obj.optBoolean("DavUseDISPLAYNAME", false);
			bSiteDavUseGETLASTMODIFIED = obj.optBoolean("DavUseGETLASTMODIFIED", false);

			iMacFUSETimeout = obj.optInt("MacFuseTimeout", 120);
			bMacFUSEMountLocal = obj.optBoolean("MacFuseMountLocal", false);
			bMacFUSEAllowOther = obj.optBoolean("MacFuseAllowOther", true);
			bFuseNoAppleDouble = obj.optBoolean("MacFuseNoAppleDouble", false);

			bSiteS3UseVirtualHosting = obj.optBoolean("S3UseVirtualHosting", false);

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = obj.optInt("InetCmdRetryCount", 3);
			iInetCmdTimeout = obj.optInt("InetCmdTimeout", 30);
			iInetCxnCount = obj.optInt("InetCxnCount", 5);
			bInetIgnoreSetPropFailure = obj.optBoolean("InetIgnoreSetPropFailure", true);
			bInetTraceProtocol = obj.optBoolean("InetTraceProtocol", false);

			// Caching
			iInetCacheMode = obj.optInt("InetCacheMode", 0);
			iInetCacheMissingTimeout = obj.optInt("InetCacheMissingTimeout", 600);
			iInetCacheFolderTimeout = obj.optInt("InetCacheFolderTimeout", 10);
			iInetCacheFileTimeout = obj.optInt("InetCacheFileTimeout", 10);
			bInetCachePurgeAtMount = obj.optBoolean("InetCachePurgeAtMount");
			bInetCachePurgeAtUnmount = obj.optBoolean("InetCachePurgeAtUmount");

			// Empty or missing lists go back to the constructor's default extension list.
			String tmpExt = obj.optString("IOSTextExteions");
			if (!WDUtils.stringNotEmpty(tmpExt))
			    strIOSTextExtensions = String.format("txt;h;cpp;c;m;cgi;pl;plist;xml;");
			else
			    strIOSTextExtensions = tmpExt;

			// A new GUID is set before SetSitePassword because encryption reads strSiteGUID. An
			// imported profile therefore gets its own identity and cache folder, and its passwords
			// are keyed to this install.
			if (password != null) {
				strSiteGUID = CreateGUID();

				Aes aes = new Aes("TELTETIX_ENCRYPT_RUNTIME_LICENSE_PLACEHOLDER");

				// Decrypt the hex strings with the custom password and re-encrypt locally
				if (bSiteSavePassword) {
					// The hex text is decrypted with the supplied password, and SetSitePassword
					// then re-encrypts the plaintext locally. An absent or empty entry leaves
					// pSitePassword as it was.
					String tmp = obj.optString("SiteProfileCreateTime", "");
					if (!tmp.equals("")) {
						aes.reset();
						aes.setUseHex(true);
						aes.setInputMessage(tmp);
						aes.setKeyPassword(password);
						aes.decrypt();
						String enc = new String(aes.getOutputMessage());
						
						SetSitePassword(enc);
					}
				}

				// Same round trip for the certificate password, via SetSiteCertPassword.
				if (bSiteSaveCertPassword) {
					String tmp = obj.optString("SiteProfileModifiedTime", "");
					if (!tmp.equals("")) {
						aes.reset();
						aes.setUseHex(true);
						aes.setInputMessage(tmp);
						aes.setKeyPassword(password);
						aes.decrypt();
						String enc = new String(aes.getOutputMessage());
						
						SetSiteCertPassword(enc);
					}
				}
			} else {
				// Rebuilds the cipher bytes from the number array Gson wrote. Each int is narrowed
				// to a byte: -12 stays -12, and a value such as 300 would become 44. A missing key
				// leaves the field unchanged.
				JSONArray ar = obj.optJSONArray("SiteProfileCreateTime");
				if (ar != null) {
					byte[] b = new byte[ar.length()];
					for (int i = 0; i < ar.length(); i++)
						b[i] = (byte) ar.getInt(i);
					pSitePassword = b;
				}

				ar = obj.optJSONArray("SiteProfileModifiedTime");
				if (ar != null) {
					byte[] b = new byte[ar.length()];
					for (int i = 0; i < ar.length(); i++)
						b[i] = (byte) ar.getInt(i);
					pSiteCertPassword = b;
				}
			}

			Log.d(TAG, "profile loaded");
		} catch (Exception e) {
			Log.e(TAG, "load profile failed");
			e.printStackTrace();
			rc = WD_RETCODE.WD_E_OTHER;
		}
		return rc;
	}

	/**
	 * Reads the whole file into a buffer sized by File.length() and parses it in the local format.
	 * A missing file makes FileInputStream throw, which gives WD_E_OTHER; parse failures come back
	 * as fillFromJSON's code.
	 */
	public WD_RETCODE loadParams(String siteProfileName) {
		WD_RETCODE retcode = WD_RETCODE.WD_SUCCESS;

		File profilePath = WDSystemParams.GetSystemParams().GetUserSiteProfilesPath();
		File path = new File(profilePath, String.format("%s.json", siteProfileName));

		int len = (int) path.length();
		byte[] buffer = new byte[len];

		try {
			FileInputStream is = new FileInputStream(path);
			try {
				is.read(buffer);
			} finally {
				is.close();
			}

			// Decoded with the default charset, matching saveParams' json.getBytes().
			String json = new String(buffer);

			return fillFromJSON(json);
		} catch (Exception e) {
			Log.e(TAG, "load profile failed");
			e.printStackTrace();
			retcode = WD_RETCODE.WD_E_OTHER;
		}

		return retcode;
	}

	/**
	 * Restores the directory captured by the last fillFromJSON. For an instance that was never
	 * loaded, this is the constructor's "" (or "/" for the sftp constructor).
	 */
	public void resetSiteRemoteDir() {
		strSiteRemoteDir = new String(strInitialRemoteDir);
	}

	/**
	 * Loads every "*.json" file in the profiles folder, skips those whose load fails, and sorts
	 * the result. A missing folder gives an empty list. If path.list() returns null, the
	 * NullPointerException is caught and the list built so far (empty) is returned.
	 */
	public static ArrayList<WDSiteParams> enumSiteProfiles() {
		ArrayList<WDSiteParams> pSiteParamList = new ArrayList<WDSiteParams>();

		try {
			File path = WDSystemParams.GetSystemParams().GetUserSiteProfilesPath();
			if (!path.exists() || !path.isDirectory())
				return pSiteParamList;

			String[] files = path.list();
			if (files.length <= 0) {
				return pSiteParamList;
			}

			for (int i = 0; i < files.length; i++) {
				String file = files[i];

				if (file.endsWith(".json")) {
					WDSiteParams site = new WDSiteParams().initWithFile(file.replace(".json", ""));
					if (site != null)
						pSiteParamList.add(site);
				}
			}

			// sort the entries alphabetically by site name
			Collections.sort(pSiteParamList, new Comparator<WDSiteParams>() {
				@Override
				public int compare(WDSiteParams site1, WDSiteParams site2) {
					return site1.strSiteName.compareTo(site2.strSiteName);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "enumSiteProfiles fail");
			e.printStackTrace();
		}

		return pSiteParamList;
	}

	/**
	 * Removes only the profile's JSON file; the cache folder named by the GUID is left in place.
	 * The outcome is only logged, not returned.
	 */
	public static void deleteSiteProfile(String siteProfileName) {
		try {
			File profilePath = WDSystemParams.GetSystemParams().GetUserSiteProfilesPath();
			File path = new File(profilePath, String.format("%s.json", siteProfileName));

			if (path.delete()) {
				Log.i(TAG, String.format("Successfully deleted site profile %s", siteProfileName));
			} else {
				Log.e(TAG, String.format("Removal of profile %s failed.", siteProfileName));
			}
		} catch (Exception e) {
			Log.e(TAG, String.format("Removal of profile %s failed.", siteProfileName));
			e.printStackTrace();
		}
	}

	/**
	 * With bForURL the result is a URL scheme; without it, a label. For example, type 1 with
	 * iHttpSslMode 2 gives "https" or "WebDAV". Types such as 8 and 99 fall to default and give
	 * "". A non-numeric type throws NumberFormatException to the caller, as there is no catch.
	 */
	public String GetProtocolName(boolean bForURL) {
		String s;
		switch (new Integer(strSiteServerType)) {
		default:
			s = "";
			break;
		case 0: // FTP
			s = isServerFTPS() ? "ftps" : "ftp";
			break;
		case 1: // WebDAV
			if (bForURL)
				s = isServerDAVS() ? "https" : "http";
			else
				s = "WebDAV";
			break;
		case 2: // FTP-SSL
			s = "ftps";
			break;
		case 3: // GroupDrive
			if (bForURL)
				s = isServerGDS() ? "https" : "http";
			else
				s = "GroupDrive";
			break;
		case 4: // SFTP
			s = "sftp";
			break;
		case 5: // Amazon S3
			s = bForURL ? "https" : "http";
			break;
		case 6: // WebDAV-SSL
			if (bForURL)
				s = "https";
			else
				s = "WebDAVS";
			break;
		case 7: // GoogleDrive
			s = bForURL ? "https" : "http";
			break;
		case 13: // Cornerstone
			if (bForURL)
				s = isServerDAVS() ? "https" : "http";
			else
				s = "Cornerstone";
			break;
		case 9: // DropBox
		case 10: // SkyDrive
		case 11: // SkyDrivePro
		case 12: // Box
			s = bForURL ? "https" : "http";
			break;
		}
		return s;
	}

	/**
	 * Compares the type as a string, so any value not listed, such as "3 " with a space, falls to
	 * the final else and gets 21. Example: type "2" with FTP SSL mode 4 gives 990, and mode 1
	 * gives 21. Type 3 gets 80 whatever the SSL mode. A null type is caught and returns 0.
	 */
	public int getDefaultPort() {
		int iPort = 0;
		try {
			if (strSiteServerType.equalsIgnoreCase(Integer.toString(0)))
				iPort = 21;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(2))) {
				if (iSiteFtpSslMode == 1 || iSiteFtpSslMode == 2)
				    iPort = 21;
				else
				    iPort = 990;
			} else if (strSiteServerType.equalsIgnoreCase(Integer.toString(4)))
				iPort = 22;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(1)) || strSiteServerType.equalsIgnoreCase(Integer.toString(13)))
				iPort = iHttpSslMode != 0 ? 443 : 80;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(6)))
				iPort = 443;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(3)))
				iPort = 80;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(5)))
				iPort = 443;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(7)))
				iPort = 443;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(9)))
			    iPort = 443;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(10)))
			    iPort = 443;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(11)))
			    iPort = 443;
			else if (strSiteServerType.equalsIgnoreCase(Integer.toString(12)))
			    iPort = 443;
			else
				iPort = 21;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iPort;
	}

	// Base URI for connecting to the server. This includes the
	// protocol, Hostname and port number, and any "slash directory"
	// that is included with a host name. Un-encoded.
	public String GetBaseURI() {
		String str = "";
		try {
			switch (new Integer(strSiteServerType)) {
			default:
			case 0:
			case 2:
				str = "";
				break;
			case 1:
			case 3:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Remove any subdirectory component
				String[] pComponents = strSiteHostNameOrIP.split("/");
				// Create the base URI
				boolean bSSL = iHttpSslMode == 0 ? false : true;
				// A non-numeric port throws here before str is assigned, so the catch returns "".
				int iPort = new Integer(strSitePort);
				boolean bAltPort = true;
				if ((bSSL && iPort == 443) || (!bSSL && iPort == 80))
					bAltPort = false;

				String strScheme, strPortSep;
				strScheme = bSSL ? "https" : "http";
				strPortSep = (bAltPort) ? ":" : "";

				str = String.format("%s://%s%s%s", strScheme, WDUtils.WDUTIL_Trim(pComponents[0], "/"), strPortSep, (bAltPort) ? strSitePort : "");
				break;
			case 4:
			 	str = "/";
				break;
			case 5:
				str = "";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	// Root URI for a site. This includes everything that should not
	// appear in listings. "slash directories" from host name,
	// and from remote directory. This URI is for unencoded content
	// and HW directories can contain encoded characters
	public String GetRootURI(boolean encoded) {
		String str = "";
		try {
			switch (new Integer(strSiteServerType)) {
			default:
				str = "";
				break;

			case 0:
			case 2:
			case 4:
				str = new String(GetBaseURI());
				str = WDUtils.WDUTIL_AddPathComponent(str, encoded ? WDUtils.WDUTIL_URLEncode(strSiteRemoteDir) : strSiteRemoteDir);
				if (!str.endsWith("/"))
					str += "/";
				break;

			case 1:
			case 6:
			case 3:
			case 13:
				String strNewRemoteDir;
				String[] pComponents = WDUtils.WDUTIL_DelSlash(strSiteHostNameOrIP).split("/");

				// Takes everything after the host's first component, e.g. "host/dav" gives "/dav",
				// and then appends the configured remote directory.
				strNewRemoteDir = strSiteHostNameOrIP.substring(pComponents[0].length());

				strNewRemoteDir = WDUtils.WDUTIL_AddPathComponent(strNewRemoteDir, strSiteRemoteDir);

				str = new String(GetBaseURI());

				if (encoded)
					strNewRemoteDir = WDUtils.WDUTIL_URLEncode(strNewRemoteDir);
				str = WDUtils.WDUTIL_AddPathComponent(str, strNewRemoteDir);

				// If the joins have collapsed the scheme separator, every ":/" is turned back into
				// "://".
				if (str.indexOf("://") == -1)
					str = str.replaceAll(":/", "://");

				str = WDUtils.WDUTIL_AddSlash(str);
				break;
			// The remote directory is trimmed of slashes and wrapped as "/dir/"; the replaceAll
			// then collapses any doubled slash, e.g. "//" to "/".
			case 5:
				str = WDUtils.WDUTIL_Trim(strSiteRemoteDir, "/");
				str = String.format("/%s/", encoded ? WDUtils.WDUTIL_URLEncode(str) : str);
				str = str.replaceAll("//", "/");
				break;
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
				str = WDUtils.WDUTIL_Trim(strSiteRemoteDir, "/");
				str = String.format("/%s/", encoded ? WDUtils.WDUTIL_URLEncode(str) : str);
				str = str.replaceAll("//", "/");
				break;
			// Used as given, with a slash appended if missing.
			case 99:
				str = String.format("%s", strSiteRemoteDir);
				if (!str.endsWith("/") && new Integer(strSiteServerType) != 5)
				    str += "/";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	// Builds the full URI of a resource from the site root URI and strPath
	public String GetResourceURI(String strPath, boolean encoded)
	{
		String strFullPath = "";
		try {
			strFullPath = new String(GetRootURI(encoded));
			if (strPath.length() > 0) {
				switch(new Integer(strSiteServerType)) {
				default:
					break;
				case 99:
					strFullPath = WDUtils.WDUTIL_AddPathComponent(strFullPath, strPath);
					break;
				case 0:
				case 2:
				{
					// The FTP root already ends in "/", so a leading slash on the path is dropped:
					// root + "/a.txt" gives root + "a.txt".
					if (strPath.startsWith("/")) {
						if (encoded) {
							strFullPath = strFullPath + WDUtils.WDUTIL_URLEncode(strPath.substring(1));
						}
						else
							strFullPath = strFullPath + strPath.substring(1);
					} else {
						String s = WDUtils.WDUTIL_URLEncode(strPath);
						strFullPath = strFullPath + (encoded ? s : strPath);
					}
				}
					break;
				case 4:
				{
					String strEncoded = String.format("%s", encoded ? WDUtils.WDUTIL_URLEncode(strPath) : strPath);
					strFullPath = WDUtils.WDUTIL_AddPathComponent(strFullPath, strEncoded);

					// A trailing slash on strPath marks a directory, and it is put back if the
					// join dropped it.
					if (strPath.endsWith("/") && !strFullPath.endsWith("/"))
					    strFullPath = WDUtils.WDUTIL_AddSlash(strFullPath);
				}
					break;
					
					// DAV, GD, GDrive, S3
				case 1:
				case 6:
				case 3:
				case 7:
				case 5:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				{
					String s = WDUtils.WDUTIL_URLEncode(strPath);
					// The directory marker is checked on the raw path before encoding and joining,
					// and is restored afterwards.
					boolean bHasSlash = strPath.endsWith("/");
					strFullPath = WDUtils.WDUTIL_AddPathComponent(strFullPath, encoded ? s : strPath);
					if (strFullPath.indexOf("://") == -1)
						strFullPath = strFullPath.replaceAll(":/", "://");
					if (bHasSlash)
						strFullPath = WDUtils.WDUTIL_AddSlash(strFullPath);
				}
					break;
				}
			}
			
			strFullPath = strFullPath.replaceAll("/\\./", "/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strFullPath;
	}

	//
	// GetInitialRemoteDirectory() gives the initial site directory
	// after login. This is done for both legacy sites (where the host name
	// may contain a bundled remote directory), and from the current
	// site profile model.
	public String GetInitialRemoteDirectory() {
		String str = "";
		try {
			// See if the host name and path contain a "slash directory"
			String[] pComponents = strSiteHostNameOrIP.split("/");
			if (pComponents != null && pComponents.length > 1) {
				str = new String(pComponents[1]);
				for (int i = 2; i < pComponents.length; i++)
					str = WDUtils.WDUTIL_AddPathComponent(str, pComponents[i]);
				str = WDUtils.WDUTIL_AddPathComponent(str, strSiteRemoteDir);
			} else
				str = strSiteRemoteDir;
			
			str = String.format("/%s/", WDUtils.WDUTIL_Trim(str, "/"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * One cache folder per site, named by the GUID, under the shared user cache path; it changes
	 * whenever the GUID does.
	 */
	public File GetSiteCachePath() {
		File path = WDSystemParams.GetSystemParams().GetUserCachePath();
		path = new File(path, strSiteGUID);
		return path;
	}

	/**
	 * A label for display. Types 1 and 6 are both labelled by SSL mode rather than by type, so
	 * type 6 with mode 0 shows "WebDAV". Unknown types and parse failures give "".
	 */
	public String GetSiteProtocolName() {
		String str = "";
		try {
			switch(new Integer(strSiteServerType)) {
				case 0:
					str = "ftp";
					break;
				case 2:
					str = "ftps";
					break;
				case 1:
				case 6:
					str = (iHttpSslMode == 0)?"WebDAV":"WebDAVS";
					break;
				case 5:
					str = "Amazon S3";
					break;
				case 7:
					str = "GoogleDrive";
					break;
				case 4:
					str = "sftp";
					break;
				case 99:
					str = "LBFS";
					break;
				case 3:
					str = (iHttpSslMode == 0)?"GroupDrive":"GroupDrive(s)";
					break;
				case 9:
					str = "DropBox";
					break;
				case 10:
				    str = "SkyDrive";
				    break;
				case 11:
				    str = "SkyDrivePro";
				    break;
				case 12:
				    str = "Box";
				    break;
				case 13:
				    str = "Cornerstone";
				    break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Falls back to the launcher icon for type 3, type 99, unknown types and unparseable values;
	 * types 10 and 11 share one icon.
	 */
	public int GetSiteIconResourceId() {
		int rc = R.drawable.ic_launcher;
		try {
			switch(Integer.valueOf(strSiteServerType)) {
				case 0:
					rc = R.drawable.ftp;
					break;
				case 2:
					rc = R.drawable.ftps;
					break;
				case 1:
				case 6:
					rc = R.drawable.dav;
					break;
				case 5:
					rc = R.drawable.s3;
					break;
				case 7:
					rc = R.drawable.gdrive;
					break;
				case 9:
				    rc = R.drawable.dropbox;
				    break;
				case 10:
				    rc = R.drawable.skydrive;
				    break;
				case 11:
				    rc = R.drawable.skydrive;
				    break;
				case 4:
					rc = R.drawable.sftp;
					break;
				case 12:
				    rc = R.drawable.box;
				    break;
				case 13:
				    rc = R.drawable.cornerstone;
				    break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Decrypts with the current GUID. Null or empty bytes give "", and a failed decryption gives
	 * "" through the NullPointerException described at decryptWithKey.
	 */
	public synchronized String GetSitePassword() {
		String strSitePassword = "";
		try {
			if (pSitePassword != null && pSitePassword.length > 0) {
				byte[] dec = decryptWithKey(pSitePassword, strSiteGUID);
				strSitePassword = new String(dec);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetSitePassword fail");
			e.printStackTrace();
		}
		return strSitePassword;
	}

	/**
	 * Assigns only when the GUID is missing, so existing ciphertext keeps the key it was made
	 * with.
	 */
	public void CreateSiteGUID() {
		if (strSiteGUID == null || strSiteGUID.length() == 0)
			strSiteGUID = CreateGUID();
	}

	/**
	 * An empty string stores a zero-length array, which GetSitePassword reads as "" and
	 * hashmapFromSiteParams leaves out. A null argument throws inside the try, and the field is
	 * left unchanged.
	 */
	public synchronized void SetSitePassword(String szSitePassword) {
		try {
			if (szSitePassword.length() > 0) {
				CreateSiteGUID();
				pSitePassword = encryptWithKey(szSitePassword, strSiteGUID);
			} else {
				// empty password: store an empty array
				pSitePassword = new byte[0];
			}
		} catch (Exception e) {
			Log.e(TAG, "SetSitePassword fail");
			e.printStackTrace();
		}
	}

	public synchronized String GetSiteCertPassword() {
		String strSitePassword = "";
		try {
			if (pSiteCertPassword != null && pSiteCertPassword.length > 0) {
				byte[] dec = decryptWithKey(pSiteCertPassword, strSiteGUID);
				strSitePassword = new String(dec);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetSiteCertPassword fail");
			e.printStackTrace();
		}
		return strSitePassword;
	}

	/**
	 * Unlike SetSitePassword, an empty string is passed through encryption rather than being
	 * stored as an empty array.
	 */
	public synchronized void SetSiteCertPassword(String szSiteCertPassword) {
		try {
			CreateSiteGUID();
			pSiteCertPassword = encryptWithKey(szSiteCertPassword, strSiteGUID);
		} catch (Exception e) {
			Log.e(TAG, "SetSitePassword fail");
			e.printStackTrace();
		}
	}

	public boolean isServerFTP() {
		return (new Integer(strSiteServerType).intValue() == 0);
	}
	
	public boolean isServerFTPS() {
		return (new Integer(strSiteServerType).intValue() == 2);
	}
	
	/**
	 * Only modes 3 and 4 count here, although getDefaultPort gives 990 to every mode except 1 and
	 * 2, e.g. mode 0.
	 */
	public boolean isServerFTPS990() {
		return (new Integer(strSiteServerType).intValue() == 2
				&& (iSiteFtpSslMode == 3 || iSiteFtpSslMode == 4));
	}

	public boolean isServerSFTP() {
		return (new Integer(strSiteServerType).intValue() == 4);
	}

	/**
	 * Includes type 13 but not type 6; isServerDAVS adds type 6 separately.
	 */
	public boolean isServerDAV() {
		return (new Integer(strSiteServerType).intValue() == 1
			    || new Integer(strSiteServerType).intValue() == 13);
	}

	public boolean isServerCornerstone() {
	    return (new Integer(strSiteServerType).intValue() == 13);
	}

	/**
	 * True for types 1, 6 and 13 only when the SSL mode is nonzero; type 6 with mode 0 gives
	 * false.
	 */
	public boolean isServerDAVS() {
		return ((isServerDAV() || new Integer(strSiteServerType).intValue() == 6)
		 	&& iHttpSslMode != 0);
	}

	// nGroupDrive server
	public boolean isServerGD() {
		return new Integer(strSiteServerType).intValue() == 3;
	}

	// nGroupDrive server with SSL
	public boolean isServerGDS() {
		// Needs SSL mode exactly 1, so mode 2 gives false even though GetBaseURI uses https for
		// it.
		return isServerGD() && iHttpSslMode == 1;
	}

	// Amazon S3
	public boolean isServerS3() {
		return (new Integer(strSiteServerType).intValue() == 5);
	}

	// GoogleDrive
	public boolean isServerGDrive() {
		return (new Integer(strSiteServerType).intValue() == 7);
	}
	
	public boolean isServerDropBox() {
	    return (new Integer(strSiteServerType).intValue() == 9);
	}

	public boolean isServerSkyDrive() {
	    return (new Integer(strSiteServerType).intValue() == 10);
	}

	public boolean isServerSkyDrivePro() {
	    return (new Integer(strSiteServerType).intValue() == 11);
	}

	public boolean isServerBox() {
	    return (new Integer(strSiteServerType).intValue() == 12);
	}
	
	/**
	 * Keeps list order and drops entries ending in "_junk": "a,b_junk,c" gives "a,c". A null list
	 * throws to the caller.
	 */
	public String activeCiphers() {
	    String actives  = "";
	    String[] ciphers = strSiteSftpCiphers.split(",");
	    for (int i = 0; i < ciphers.length; i++) {
		String tmp = ciphers[i];
		if (!tmp.endsWith("_junk")) {
		    if (actives.length() > 0)
			actives += ",";
		  actives += tmp;
		}
	    }
		return actives;
	}

	/**
	 * Same filtering as activeCiphers, applied to the MAC list.
	 */
	public String activeMacs() {
	    String actives  = "";
	    String[] macs = strSiteSftpMacs.split(",");
	    for (int i = 0; i < macs.length; i++) {
		String tmp = macs[i];
		if (!tmp.endsWith("_junk")) {
		    if (actives.length() > 0)
			actives += ",";
		  actives += tmp;
		}
	    }
	    return actives;
	}
		
	// create appropriate Inet Engine object
	public Object createInetEngine() {
		Object inetEngine = null;
		
		try {
			switch(Integer.valueOf(strSiteServerType)) {
			case 0:
				inetEngine = new WDInetFTP(this);
				break;
			case 2:
				inetEngine = new WDInetFTPS(this);
				break;
			case 1:
			case 6:
				if (iHttpSslMode == 0)
					inetEngine = new WDInetDAV(this);
				else
					inetEngine = new WDInetDAVS(this);
				break;
			case 4:
				inetEngine = new WDInetSFTP(this);
				break;
			case 5:
				inetEngine = new WDInetS3(this);
				break;
			case 7:
				inetEngine = new WDInetGDRIVE(this);
				break;
			case 9:
			    inetEngine = new WDInetDropBox(this);
				break;
			case 10:
			    inetEngine = new WDInetOneDrive(this);
				break;
			case 11:
			    inetEngine = new WDInetOneDriveBusiness(this);
				break;
			case 12:
			    inetEngine = new WDInetBox(this);
				break;
			case 13:
			    inetEngine = new WDInetCornerstone(this);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inetEngine;
	}
	
	private static final String TAG = "WebDrive.WDSiteParams";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String json = toJSON();
		dest.writeString(json);
		// The JSON leaves the passwords out when they are not to be saved
		dest.writeByteArray(pSitePassword);
		dest.writeByteArray(pSiteCertPassword);
	}

	/**
	 * Android's required factory; each parcel goes through the Parcel constructor below.
	 */
	public static final Parcelable.Creator<WDSiteParams> CREATOR = new Parcelable.Creator<WDSiteParams>() {
		@Override
		public WDSiteParams createFromParcel(Parcel in) {
			return new WDSiteParams(in);
		}

		@Override
		public WDSiteParams[] newArray(int size) {
			return new WDSiteParams[size];
		}
	};

	// The parcel carries the site params as JSON, then the two passwords
	public WDSiteParams(Parcel in) {
		this();
		String json = in.readString();
		fillFromJSON(json);
		pSitePassword = in.createByteArray();
		pSiteCertPassword = in.createByteArray();
	}

	/**
	 * Copies through a JSON round trip. If p has no GUID, p.toJSON assigns one to p, and the copy
	 * receives the same GUID, so the password bytes stay decryptable. Both password arrays are
	 * shared by reference, and symlinkMap starts empty.
	 */
	public WDSiteParams(WDSiteParams p) {
		this();
		fillFromJSON(p.toJSON());
		pSitePassword = p.pSitePassword;
		pSiteCertPassword = p.pSiteCertPassword;
	}
	
	//
	// Default site params for the given protocol
	//
	public WDSiteParams(String protocol) {
		this();

		// The same values as the no-argument constructor.
		if (protocol.equals("ftp")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 21);
			strSiteServerType = String.format("%d", 0);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bSiteFtpMLSDEnabled = true;
			bSiteFtpMLSTEnabled = true;
			bSiteFtpPasv = true;

			strSiteFtpLISTArgs = "";

			iSiteSftpProtoVersion = 6;
			bSiteSftpZlibEnabled = false;
			bFeatCanUTF8 = true;

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("ftps")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 990);
			strSiteServerType = String.format("%d", 2);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bSiteFtpMLSDEnabled = true;
			bSiteFtpMLSTEnabled = true;
			bSiteFtpPasv = true;

			strSiteFtpLISTArgs = "";
			bSiteFtpProtP = true;
			bSiteFtpCCC = false;
			iSiteFtpSslMode = 4;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 0;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;
			bFeatCanUTF8 = true;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("sftp")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 22);
			strSiteServerType = String.format("%d", 4);
			strSiteRemoteDir = "/";

			strInitialRemoteDir = "/";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bSiteFtpMLSDEnabled = true;
			bSiteFtpMLSTEnabled = true;
			bSiteFtpPasv = true;

			strSiteFtpLISTArgs = "";
			bSiteFtpProtP = true;
			bSiteFtpCCC = false;
			iSiteFtpSslMode = 0;

			iSiteSftpProtoVersion = 4;
			bSiteSftpZlibEnabled = false;
			bFeatCanUTF8 = true;

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("WebDAV")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 80);
			strSiteServerType = String.format("%d", 1);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 0;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			bSiteDavAddTrailingSlash = true;
			bSiteDavUseALLPROP = false;
			bSiteDavUseDISPLAYNAME = false;
			bSiteDavUseGETLASTMODIFIED = false;

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("WebDAVS")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 443);
			strSiteServerType = String.format("%d", 6);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 2;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			bSiteDavAddTrailingSlash = true;
			bSiteDavUseALLPROP = false;
			bSiteDavUseDISPLAYNAME = false;
			bSiteDavUseGETLASTMODIFIED = false;

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("Cornerstone")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 80);
			strSiteServerType = String.format("%d", 13);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 0;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			bSiteDavAddTrailingSlash = true;
			bSiteDavUseALLPROP = false;
			bSiteDavUseDISPLAYNAME = false;
			bSiteDavUseGETLASTMODIFIED = false;

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("Amazon S3")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 443);
			strSiteServerType = String.format("%d", 5);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 1;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("GoogleDrive")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 443);
			strSiteServerType = String.format("%d", 7);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 1;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} else if (protocol.equals("DropBox")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";

			pSitePassword = null;
			pSiteCertPassword = null;

			strSitePort = String.format("%d", 443);
			strSiteServerType = String.format("%d", 9);
			strSiteRemoteDir = "";

			strInitialRemoteDir = "";

			bSiteSavePassword = true;

			bSiteUseDefPort = true;
			bSiteAnonymous = false;

			bSiteUseCerts = false;

			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 1;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";

			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;

			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		} 
		else if (protocol.equals("Box")) {
			strSiteGUID = "";
			strSiteName = "";
			strSiteHostNameOrIP = "";
			strSiteUsername = "";
			
			pSitePassword = null;
			pSiteCertPassword = null;
			
			strSitePort = String.format("%d", 443);
			strSiteServerType = String.format("%d", 12);
			strSiteRemoteDir = "";
			
			strInitialRemoteDir = "";
			
			bSiteSavePassword = true;
			
			bSiteUseDefPort = true;
			bSiteAnonymous = false;
			
			bSiteUseCerts = false;
			
			strSiteCertName = "";
			strSiteCertPassword = "";
			bSiteSaveCertPassword = true;

			bHttpKeepAlive = true;
			iHttpAuthScheme = 0;
			iHttpSslMode = 1;
			bHttpPersistSessionCookie = true;
			strHttpUserAgent = "";
			
			//
			// General nInet engine properties
			//
			iInetCmdRetryCnt = 3;
			iInetCxnCount = 5;
			iInetCmdTimeout = 30;
			bInetIgnoreSetPropFailure = true;
			bInetTraceProtocol = false;
			
			// Caching
			iInetCacheMode = 0;
			iInetCacheMissingTimeout = 600;
			iInetCacheFolderTimeout = 10;
			iInetCacheFileTimeout = 10;
			bInetCachePurgeAtMount = false;
			bInetCachePurgeAtUnmount = false;
		}
		else if (protocol.equals("SkyDrive")) {
		    strSiteGUID = "";
		    strSiteName = "";
		    strSiteHostNameOrIP = "";
		    strSiteUsername = "";
		    
		    pSitePassword = null;
		    pSiteCertPassword = null;
		    
		    strSitePort = String.format("%d", 443);
		    strSiteServerType = String.format("%d", 10);
		    strSiteRemoteDir = "";
		    
		    strInitialRemoteDir = "";
		    
		    bSiteSavePassword = true;
		    
		    bSiteUseDefPort = true;
		    bSiteAnonymous = false;
		    
		    bSiteUseCerts = false;
		    
		    strSiteCertName = "";
		    strSiteCertPassword = "";
		    bSiteSaveCertPassword = true;

		    bHttpKeepAlive = true;
		    iHttpAuthScheme = 0;
		    iHttpSslMode = 1;
		    bHttpPersistSessionCookie = true;
		    strHttpUserAgent = "";
		    
		    //
		    // General nInet engine properties
		    //
		    iInetCmdRetryCnt = 3;
		    iInetCxnCount = 5;
		    iInetCmdTimeout = 30;
		    bInetIgnoreSetPropFailure = true;
		    bInetTraceProtocol = false;
		    
		    // Caching
		    iInetCacheMode = 0;
		    iInetCacheMissingTimeout = 600;
		    iInetCacheFolderTimeout = 10;
		    iInetCacheFileTimeout = 10;
		    bInetCachePurgeAtMount = false;
		    bInetCachePurgeAtUnmount = false;
		}
		else if (protocol.equals("SkyDrivePro")) {
		    strSiteGUID = "";
		    strSiteName = "";
		    strSiteHostNameOrIP = "";
		    strSiteUsername = "";
		    
		    pSitePassword = null;
		    pSiteCertPassword = null;
		    
		    strSitePort = String.format("%d", 443);
		    strSiteServerType = String.format("%d", 11);
		    strSiteRemoteDir = "";
		    
		    strInitialRemoteDir = "";
		    
		    bSiteSavePassword = true;
		    
		    bSiteUseDefPort = true;
		    bSiteAnonymous = false;
		    
		    bSiteUseCerts = false;
		    
		    strSiteCertName = "";
		    strSiteCertPassword = "";
		    bSiteSaveCertPassword = true;
		    
		    bHttpKeepAlive = true;
		    iHttpAuthScheme = 0;
		    iHttpSslMode = 1;
		    bHttpPersistSessionCookie = true;
		    strHttpUserAgent = "";
		    
		    //
		    // General nInet engine properties
		    //
		    iInetCmdRetryCnt = 3;
		    iInetCxnCount = 5;
		    iInetCmdTimeout = 30;
		    bInetIgnoreSetPropFailure = true;
		    bInetTraceProtocol = false;
		    
		    // Caching
		    iInetCacheMode = 0;
		    iInetCacheMissingTimeout = 600;
		    iInetCacheFolderTimeout = 10;
		    iInetCacheFileTimeout = 10;
		    bInetCachePurgeAtMount = false;
		    bInetCachePurgeAtUnmount = false;
		}
	}
}
