/*
 * Adapts an S3 client engine to the WDInet file-system operations. Each inet*Ex operation does the
 * same steps: it clears lastErrorCode and lastReply, splits the remote path into bucket and object
 * prefix with inetPreProcessS3URL (which also sets both on the engine), and makes one or more
 * engine calls. On a RenbeNorException it records the engine's code and message and returns a
 * WD_RETCODE. The constructor registers this instance as the engine's event listener, so some
 * listing results arrive by callback: bucketList fills the shared filesysNamesCache and
 * filesysObjectsCache, and prefixList appends to arrayOfFolders. Object pages are read back from
 * getObjects after listObjects returns. Directory listing, the properties lookup and folder rename
 * repeat listObjects until the engine's IsTruncated setting is no longer "true". The bIsConnecting
 * and bInGetProperties flags make bucketList ignore its events while they are set.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import renbenor.Header;
import renbenor.HeaderList;
import renbenor.RenbeNorException;
import renbenor.S3BucketListEvent;
import renbenor.S3ConnectedEvent;
import renbenor.S3DisconnectedEvent;
import renbenor.S3EndTransferEvent;
import renbenor.S3ErrorEvent;
import renbenor.S3EventListener;
import renbenor.S3HeaderEvent;
import renbenor.S3ObjectList;
import renbenor.S3ObjectListEvent;
import renbenor.S3PrefixListEvent;
import renbenor.S3SSLServerAuthenticationEvent;
import renbenor.S3SSLStatusEvent;
import renbenor.S3StartTransferEvent;
import renbenor.S3StatusEvent;
import renbenor.S3TransferEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.TooManyListenersException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WDInetS3 extends WDInet implements S3EventListener {
	/**
	 * Code of the last failed engine call. It and lastReply are reset to 0 and null at the start
	 * of every operation, so they describe only the most recent one.
	 */
	int lastErrorCode = 0;
	String lastReply = null;
	/**
	 * True only while inetGetPropertiesEx runs. bucketList adds nothing while it is set.
	 */
	boolean bInGetProperties = false;
	/**
	 * Collects the prefixes delivered by prefixList during a listing. The directory and properties
	 * methods replace it with a new list before they list, then turn its entries into folder
	 * objects.
	 */
	ArrayList<String> arrayOfFolders = new ArrayList<>();
	/**
	 * The single engine this adapter drives. It is created with this instance, and every operation
	 * reads and changes its bucket, prefix, content type and local-file settings, so settings left
	 * by one call stay in place for the next.
	 */
	WDInetEngineS3 engine = new WDInetEngineS3(this);

	/**
	 * Registers this object as the engine's listener so the callback methods at the end of the
	 * class receive its events. If the engine refuses another listener, the exception is printed
	 * and construction continues without the registration.
	 */
	public WDInetS3(WDSiteParams s) {
		super(s);

		try {
			engine.addS3EventListener(this);
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean inetIsConnectedEx() {
		// Copies the field into a local first, so the null check and the isConnected call use the
		// same reference.
		WDInetEngineS3 pEngine = engine;
		return pEngine != null ? pEngine.isConnected() : false;
	}

	@Override
	public String inetLastReplyEx() {
		// Returns the message of the last failed engine call, or the empty string when the most
		// recent operation succeeded.
		return lastReply != null ? lastReply : "";
	}

	@Override
	public String inetPreprocessVolumePathAndNameEx(String name) {
		// Passes the call to the base class unchanged. S3 bucket and prefix splitting is done
		// separately in inetPreProcessS3URL.
		return super.inetPreprocessVolumePathAndNameEx(name);
	}

	/**
	 * Configures the engine from siteParams and then calls listBuckets to test the credentials.
	 * Whether the connection succeeded is taken from the engine's isConnected after that call. If
	 * the engine already reports a connection, nothing is sent and WD_SUCCESS is returned. When
	 * the attempt leaves the engine disconnected, with or without an exception, the engine is
	 * reset, its keys are cleared and WD_E_INET_CONNECT is returned.
	 */
	@Override
	public WD_RETCODE inetConnectEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			WDInetEngineS3 s3engine = engine;

			// Clearing these first means a successful connect leaves inetLastReplyEx returning "".
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * Only connect if we aren't connected yet.
			 */
			if (s3engine.isConnected() == false) {
				try {
					/*
					 * Initialize the S3-Engine for our first command
					 */
					WDLogMsgDebug("%s inetConnectEx()", strInetLogPrefix);
					// Starts from a not-connected state, so the isConnected check after this block
					// reflects only this attempt.
					s3engine.setConnected(false);

					/*
					 * Enable Debug Mode!!!
					 */
					WDLogMsgDebug("%s Setting TransferredRequest=[on] (DEBUG MODE)", strInetLogPrefix);
					// The settings from here through keep-alive are applied again by
					// inetConfigHttpEx, called below, which also sets the TLS protocol
					// restriction. A change to one copy needs the same change in the other.
					s3engine.config("TransferredRequest=on");

					/*
					 * Setup SSL/TLS
					 */
					WDLogMsgDebug("%s Setting HTTP/S Mode=[%s]", strInetLogPrefix,
							Boolean.toString(siteParams.iHttpSslMode != 0));
					// Any nonzero iHttpSslMode turns SSL on; only 0 turns it off.
					s3engine.setUseSSL(siteParams.iHttpSslMode != 0 ? true : false);

					/*
					 * Command timeout from the site profile.
					 */
					WDLogMsgDebug("%s Setting HTTP Command Timeout=[%d seconds]", strInetLogPrefix,
							siteParams.iInetCmdTimeout);
					// iInetCmdTimeout is passed through unchanged; the log line treats it as
					// seconds.
					s3engine.setTimeout(siteParams.iInetCmdTimeout);

					String strUserAgent = inetGetUserAgentString();

					// The user agent is sent in lowercase
					strUserAgent = strUserAgent.toLowerCase();
					WDLogMsgInfo("%s Setting UserAgent=[%s]", strInetLogPrefix, strUserAgent);
					s3engine.config(String.format("UserAgent=%s", strUserAgent));

					/*
					 * Keep Alive Support
					 */
					WDLogMsgDebug("%s Setting KeepAlive=[%s]", strInetLogPrefix,
							Boolean.toString(siteParams.bHttpKeepAlive));
					// With keep-alive on, the engine option is set and an explicit Connection
					// header is added through setOtherHeaders. With it off, only a warning is
					// logged here.
					if (siteParams.bHttpKeepAlive == true) {
						s3engine.config("KeepAlive=true");
						s3engine.setOtherHeaders("Connection: Keep-Alive\r\n");
					} else {
						WDLogMsgWarning(
								"%s Warning, KeepAlive's have been disabled in the site profile, performance will be slower.",
								strInetLogPrefix);
					}

					/*
					 * Custom Headers
					 */
					inetConfigHttpEx();

					/*
					 * Flag that we are connecting so the bucket list callbacks are ignored.
					 */
					bIsConnecting = true;

					/*
					 * set access and secret key, then let's see if it connects....
					 */
					s3engine.setAccessKey(siteParams.strSiteUsername);
					// Access key and secret key come from the site username and stored password.
					// Both are cleared again on every failure path below.
					s3engine.setSecretKey(siteParams.GetSitePassword());

					WDLogMsgInfo("%s Virtual Hosting (bucket.s3.amazonaws.com/object) support is %s",
							strInetLogPrefix, (siteParams.bSiteS3UseVirtualHosting == true ? "Enabled" : "Disabled"));
					// Passes the site's virtual-hosting choice to the engine before the first
					// request is made.
					s3engine.setUseVirtualHosting(siteParams.bSiteS3UseVirtualHosting);

					// Used as the connection test. Its bucket events are dropped because
					// bIsConnecting is set, and any failure lands in the catch below.
					s3engine.listBuckets();

					WDLogMsgDebug("%s Successfully connected to %s server!", strInetLogPrefix,
							siteParams.GetSiteProtocolName());
				} catch (RenbeNorException e) {
					// Keeps the engine's code and message for inetLastReplyEx and
					// inetShouldRetryEx. The full exception text goes into the shared sub-error
					// string.
					lastErrorCode = e.getCode();
					lastReply = e.getMessage();
					m_strSRLastSubErrorStr = e.toString();

					// Engine Status
					inetDumpProtocolSpecifics();

					// Set Return Code
					wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
					WDLogMsgError("%s inetConnextEx() failed: %s", strInetLogPrefix, m_strSRLastSubErrorStr);
					// Forces the not-connected state so the cleanup block that follows resets the
					// engine.
					s3engine.setConnected(false);
				}
				// Cleared on both outcomes of the inner attempt. The final assignment before
				// return also covers an exception caught by the outer handler.
				bIsConnecting = false;
			} else {
				WDLogMsgInfo("%s Already connected to %s server!", strInetLogPrefix, siteParams.GetSiteProtocolName());
			}
			// Reached by every path that leaves the engine disconnected. Engine state, custom
			// headers and both keys are wiped so the next connect starts from nothing.
			if (s3engine.isConnected() == false) {
				s3engine.reset();
				s3engine.resetHeaders();
				s3engine.setAccessKey("");
				s3engine.setSecretKey("");
				wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			}
		} catch (RenbeNorException e) {
			// Handles exceptions from isConnected, reset, resetHeaders and the key setters of the
			// cleanup block. Unlike that block, it clears the keys and connected flag but does not
			// call reset.
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			// Set Return Code
			wdRetCode = WD_RETCODE.WD_E_INET_CONNECT;
			WDLogMsgError("%s inetConnextEx() failed: %s", strInetLogPrefix, m_strSRLastSubErrorStr);

			// These setters can throw RenbeNorException themselves, so they get their own handler
			// and the method still returns its code.
			try {
				s3engine.setConnected(false);
				s3engine.setAccessKey("");
				s3engine.setSecretKey("");
			} catch (RenbeNorException e1) {
				e1.printStackTrace();
			}
		}
		bIsConnecting = false;
		return wdRetCode;
	}

	@Override
	public void inetConfigHttpEx() {
		try {
			WDInetEngineS3 s3engine = engine;

			/*
			 * Enable Debug Mode!!!
			 */
			WDLogMsgDebug("%s Setting TransferredRequest=[on] (DEBUG MODE)", strInetLogPrefix);
			s3engine.config("TransferredRequest=on");

			/*
			 * Mark UTF-8 as supported.
			 */
			bFeatCanUTF8 = true;

			/*
			 * Setup SSL/TLS
			 */
			WDLogMsgInfo("%s Setting HTTP/S Mode=[%s]", strInetLogPrefix,
					Boolean.toString(siteParams.iHttpSslMode != 0));
			s3engine.setUseSSL(siteParams.iHttpSslMode != 0 ? true : false);

			/*
			 * Command timeout from the site profile.
			 */
			WDLogMsgInfo("%s Setting HTTP Command Timeout=[%d seconds]", strInetLogPrefix, siteParams.iInetCmdTimeout);
			s3engine.setTimeout(siteParams.iInetCmdTimeout);
			String strUserAgent = inetGetUserAgentString();

			// The user agent is sent in lowercase
			strUserAgent = strUserAgent.toLowerCase();
			WDLogMsgInfo("%s Setting UserAgent=[%s]", strInetLogPrefix, strUserAgent);
			s3engine.config(String.format("UserAgent=%s", strUserAgent));
			WDLogMsgInfo("%s Setting KeepAlive=[%s]", strInetLogPrefix, Boolean.toString(siteParams.bHttpKeepAlive));
			if (siteParams.bHttpKeepAlive == true) {
				s3engine.config("KeepAlive=true");
				s3engine.setOtherHeaders("Connection: Keep-Alive\r\n");
			} else {
				WDLogMsgWarning(
						"%s Warning, KeepAlive's have been disabled in the site profile, performance will be slower.",
						strInetLogPrefix);
			}

			// The protocol restriction only applies when SSL is on.
			if (siteParams.iHttpSslMode != 0) {
				// SSLEnabledProtocols bit mask: TLS 1.2, TLS 1.1 and TLS 1.0
				int uiEnabledProtocols = 4032;
				// Only mode 1 sends the restriction to the engine. Other nonzero modes keep the
				// engine's default, although the log line below still reports 4032.
				if (siteParams.iHttpSslMode == 1) {
					s3engine.config(String.format("SSLEnabledProtocols=%d", uiEnabledProtocols));
				}
				WDLogMsgInfo(
						"%s Setting enabled security protocols to be %d/0x%x (TLS12=3072/0xC00,TLS11=768/0x300,TLS10=192/0xC0,SSL3=48/0x30)",
						strInetLogPrefix, uiEnabledProtocols, uiEnabledProtocols);
			}
		} catch (RenbeNorException exception) {
			exception.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public WD_RETCODE inetInterruptEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			WDLogMsgDebug("%s inetInterruptEx()", strInetLogPrefix);
			s3engine.interrupt();
			WDLogMsgDebug("%s inetInterruptEx() success.", strInetLogPrefix);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_OTHER;
			WDLogMsgError("%s inetInterruptEx() failed: %s", strInetLogPrefix, m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDisconnectEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		/*
		 * This will clear out the bucket/object prefix for the S3 engine.
		 */
		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);

			/*
			 * Dis-Connect from S3
			 */
			WDLogMsgDebug("%s inetDisconnectEx()", strInetLogPrefix);
			s3engine.reset();
			s3engine.resetHeaders();
			s3engine.setAccessKey("");
			s3engine.setSecretKey("");
			s3engine.setConnected(false);
			WDLogMsgDebug("%s inetDisconnectEx() success.", strInetLogPrefix);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_DISCONNECT;
			WDLogMsgError("%s inetDisconnectEx() failed: %s", strInetLogPrefix, m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDirectoryEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * Directories are listed with a trailing slash, so append it before
			 * parsing the path.
			 */
			strInetRemotePathAndNameRAW = WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW);

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);
			// Puts back a trailing slash that preprocessing removed for the bucket root. For
			// example, "/bucket/" becomes the empty prefix and then "/", while "/bucket/docs"
			// becomes "docs/" and is left unchanged.
			if (!strInetRemotePathAndNameRAW.endsWith("/")) {
				strInetRemotePathAndNameRAW = strInetRemotePathAndNameRAW + "/";
			}
			WDLogMsgDebug("%s inetDirectoryEx(/%s/%s) begin...", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);

			/*
			 * Check if we should list available buckets (if bucket property empty)
			 */
			if (s3engine.getBucket().length() == 0) {
				// The caches are emptied first because the bucketList callbacks fired by
				// listBuckets refill them. Those callbacks add entries only while bIsConnecting
				// and bInGetProperties are both false.
				this.filesysNamesCache.clear();
				this.filesysObjectsCache.clear();
				arrayOfFolders = new ArrayList<>();
				try {
					s3engine.listBuckets();
				} catch (RenbeNorException e) {
					/*
					 * On error 32000 the request is retried once.
					 */
					if (e.getCode() == 32000) {
						// A second failure is not caught here. It goes to the outer handler and
						// the method returns WD_E_INET_DIRECTORY.
						s3engine.listBuckets();
					} else
						throw e;
				}
			} /*
				 * Must be listing
				 */
			else {
				// Stays true while the engine reports the last page as truncated.
				boolean moreObjects = true;

				/*
				 * If this is a listing, setup the base Directory PATH
				 */
				strInetCurrentRemotePath = s3engine.getObjectPrefix();

				/*
				 * Initialize Cache
				 */
				this.filesysNamesCache.clear();
				// Both caches are rebuilt from scratch on every listing, so entries from an
				// earlier directory never remain.
				this.filesysObjectsCache.clear();

				/*
				 * Reset markers prior to starting listing.
				 */
				s3engine.setObjectMarker("");
				// The empty marker starts the listing from the first key. The "/" delimiter makes
				// objects below the next slash appear as prefixes through prefixList instead of as
				// individual objects.
				s3engine.setObjectDelimiter("/");

				// A new list collects prefixList callbacks across every page of this listing.
				arrayOfFolders = new ArrayList<>();
				S3ObjectList s3objs;
				while (moreObjects == true) {
					try {
						s3engine.listObjects();
					} catch (RenbeNorException e) {
						/*
						 * On error 32000 the request is retried once.
						 */
						if (e.getCode() == 32000) {
							// Retried once on 32000. The retry's exception goes to the outer
							// handler.
							s3engine.listObjects();
						} else
							throw e;
					}
					inetDumpProtocolSpecifics();
					WDLogMsgDebug("Array of Folders = %s", arrayOfFolders.toString());
					// TransferredData is read here only for the log; the objects themselves come
					// from getObjects.
					WDLogMsgDebug("Data Returned from DIR request: %s", s3engine.config("TransferredData"));

					/*
					 * List all of the objects in the bucket we're looking at and translate
					 * them into WDFileSystemObjects.
					 */
					s3objs = s3engine.getObjects();
					// Each entry of the current page is turned into a WDFileSystemObject.
					int iObjectCount = s3objs.size();
					WDDate pDate = new WDDate();
					pDate.setTimeInMillis(0);

					for (int i = 0; i < iObjectCount; i++) {
						String strName = s3objs.get(i).getName();
						/*
						 * Skip the entry of the listed folder itself.
						 */
						boolean bIsFolder = strName.endsWith("/");
						// A file is always kept. A folder entry is skipped only when its name
						// equals the listed prefix, ignoring case, which is the marker object of
						// the directory being listed: listing "docs/" skips an object named
						// "docs/" but keeps "docs/sub/".
						if (bIsFolder == false
								|| strName.compareToIgnoreCase(strInetRemotePathAndNameRAW) != 0) {
							/*
							 * Parse out the displayName component that will be used to name the file...
							 * after that... create the object...
							 */
							WDFileSystemObject p = new WDFileSystemObject(null, WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, WDUtils.WDUTIL_LastPathComponent(strName)),
									WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName, WDUtils.WDUTIL_LastPathComponent(strName)), strName);
							long iSize = s3objs.get(i).getSize();
							// The LastModified string is parsed into a WDDate and used for all
							// three date attributes.
							WDDate pDate1 = WDDate.dateWithNaturalLanguageString(s3objs.get(i).getLastModified());
							p.dictAttributes.put("SRT_NSFileCreationDate", pDate1);
							p.dictAttributes.put("SRT_NSFileModificationDate", pDate1);
							p.dictAttributes.put("NSFileAccessDate", pDate1);
							p.fileSize = iSize;

							if (bIsFolder) {
								// "NSFileTypeDictionary" is the folder type value used throughout
								// this class; everything else is "NSFileTypeRegular".
								p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
							} else {
								p.dictAttributes.put("NSFileType", "NSFileTypeRegular");
							}

							this.filesysNamesCache.add(p.strDisplayName);
							this.filesysObjectsCache.add(p);
						}
					}

					WDLogMsgDebug("MoreObjects=%s", s3engine.config("IsTruncated"));
					// Boolean.valueOf returns true only for "true" in any letter case, so an empty
					// or missing IsTruncated value ends the loop after the current page.
					if (Boolean.valueOf(s3engine.config("IsTruncated")) == false)
						moreObjects = false;
				}// While there are objects to look at
			}// Listing a folder
			// Runs after every page has been read, so prefixes from all pages are added together.
			// After a bucket listing the list is still empty.
			int iFolderCount = arrayOfFolders.size();
			for (int x = 0; x < iFolderCount; x++) {
				try {
					// Each folder waits one second before it is added, so a directory with N
					// prefixes takes at least N seconds here.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The prefix loses its trailing slash before its last path component becomes the
				// display name.
				String strName = WDUtils.WDUTIL_DelSlash(arrayOfFolders.get(x));
				WDFileSystemObject p = new WDFileSystemObject(null, WDUtils.WDUTIL_AddPathComponent(strInetVolumePathAndName, WDUtils.WDUTIL_LastPathComponent(strName)),
						WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName,WDUtils.WDUTIL_LastPathComponent(strName)),
						strName);
				// Prefixes carry no timestamp, so a new WDDate fills all three date attributes and
				// the size is 0.
				WDDate pDate = new WDDate();
				p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
				p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
				p.dictAttributes.put("NSFileAccessDate", pDate);
				p.fileSize = 0;
				p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");

				// Leaves out a prefix that equals the volume path once slashes are trimmed from
				// both sides, ignoring case.
				if (WDUtils.WDUTIL_Trim(strName, "/")
						.compareToIgnoreCase(WDUtils.WDUTIL_Trim(this.strInetVolumePathAndName, "/")) != 0) {
					this.filesysNamesCache.add(p.strDisplayName);
					this.filesysObjectsCache.add(p);
				}
			}
			WDLogMsgDebug("%s inetDirectoryEx(/%s/%s) success.", strInetLogPrefix, s3engine.getBucket(), strInetRemotePathAndNameRAW);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_DIRECTORY;
			WDLogMsgError("%s inetDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW,
					m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetUploadEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetUploadEx(/%s/%s)", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);

			/*
			 * Set the source of the object to the temporary local cache path
			 */
			s3engine.setLocalFile(strInetLocalCachePathAndName);
			// The shared engine may still hold "application/x-directory" from a create-directory
			// or rename call, so the content type is cleared before a file upload.
			s3engine.setContentType("");

			/*
			 * Total bytes to transfer
			 */
			File file = new File(strInetLocalCachePathAndName);
			// File.length returns 0 when the cache file does not exist, so the total can be 0.
			llTotalBytes = file.length();
			s3engine.createObject(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetUploadEx(/%s/%s) success.", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_UPLOAD;
			WDLogMsgError("%s inetUploadEx(/%s/%s) failed: %s", strInetLogPrefix,
					engine.getBucket(), strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDownloadEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;
			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);

			WDLogMsgDebug("%s inetDownloadEx(/%s/%s)", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);

			/*
			 * Download into the temporary local cache path, overwriting it
			 */
			s3engine.setOverwrite(true);
			s3engine.setLocalFile(strInetLocalCachePathAndName);
			s3engine.getObject(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetDownloadEx(/%s/%s) success.", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_DOWNLOAD;
			WDLogMsgError("%s inetDownloadEx(/%s/%s) failed: %s", strInetLogPrefix,
					engine.getBucket(), strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetCreateDirectoryEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);
			// Preprocessing turns a bucket-only path into "" (or "/"), which is how the bucket
			// case is recognised.
			boolean bIsBucket = ((strInetRemotePathAndNameRAW.length() == 0 || strInetRemotePathAndNameRAW
					.compareToIgnoreCase("/") == 0) ? true : false);
			if (bIsBucket == false) {
				strInetRemotePathAndNameRAW = WDUtils.WDUTIL_AddSlash(strInetRemotePathAndNameRAW);
				WDLogMsgDebug("%s inetCreateDirectoryEx(/%s/%s) begin...", strInetLogPrefix,
						s3engine.getBucket(), strInetRemotePathAndNameRAW);
			} else {
				WDLogMsgDebug("%s inetCreateDirectoryEx(/%s) begin...", strInetLogPrefix, s3engine.getBucket());
			}

			/*
			 * CLEAR stale object data
			 */
			s3engine.setLocalFile("");
			// Clears the local-file and object-data settings that an earlier upload may have left
			// on the shared engine before the directory marker is created.
			s3engine.setObjectData("");

			if (bIsBucket == false) {
				s3engine.setContentType("application/x-directory");
				s3engine.createObject(strInetRemotePathAndNameRAW);
				WDLogMsgDebug("%s inetCreateDirectoryEx(/%s/%s) success.", strInetLogPrefix,
						s3engine.getBucket(), strInetRemotePathAndNameRAW);
			} else {
				// Strips any slashes from the bucket name before the bucket is created.
				s3engine.setBucket(WDUtils.WDUTIL_Trim(s3engine.getBucket(), "/"));
				s3engine.createBucket();
				WDLogMsgDebug("%s inetCreateDirectoryEx(/%s) success.", strInetLogPrefix, s3engine.getBucket());
			}
			inetDumpProtocolSpecifics();
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_CREATEDIR;
			WDLogMsgError("%s inetCreateDirectoryEx(/%s/%s) failed: %s", strInetLogPrefix,
					engine.getBucket(), strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetRemoveDirectoryEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);
			// Object must end with slash... so just enforce it if necessary...
			if (!strInetRemotePathAndNameRAW.endsWith("/"))
				strInetRemotePathAndNameRAW = new String(strInetRemotePathAndNameRAW + "/");
			// Worked cases: "/bucket/docs" becomes "docs/", which has more than one character, so
			// the object is deleted. "/bucket" becomes "" and then "/", so deleteBucket runs on
			// "bucket".
			WDLogMsgDebug("%s inetRemoveDirectoryEx(/%s/%s)", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);

			if (strInetRemotePathAndNameRAW.length() > 1)
				s3engine.deleteObject(strInetRemotePathAndNameRAW);
			else
				s3engine.deleteBucket();
			WDLogMsgDebug("%s inetRemoveDirectoryEx(/%s/%s) success.", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_RMDIR;
			WDLogMsgError("%s inetRemoveDirectoryEx(%s) failed: %s", strInetLogPrefix, strInetRemotePathAndNameRAW,
					m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetDeleteFileEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strInetRemotePathAndNameRAW = inetPreProcessS3URL(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetDeleteFileEx(/%s/%s)", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);

			s3engine.deleteObject(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetDeleteFileEx(/%s/%s) success.", strInetLogPrefix, s3engine.getBucket(),
					strInetRemotePathAndNameRAW);
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_DELETEFILE;
			WDLogMsgError("%s inetDeleteFileEx(/%s/%s) failed: %s", strInetLogPrefix,
					engine.getBucket(), strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		}
		return wdRetCode;
	}

	@Override
	public WD_RETCODE inetRenameEx() {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;
		// The source path is captured before inetGetPropertiesEx runs, because that call
		// overwrites strInetRemotePathAndNameRAW.
		String strFrom = strInetRemotePathAndNameRAW;
		String strTo = strInetDestRemotePathAndNameRAW, strDestObject = "", strSrceObject = "";

		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			WDFileSystemObject pFSO = null;
			WDFileSystemObject[] holder = { pFSO };
			// The one-element array lets inetGetPropertiesEx return the found object. If nothing
			// is found the slot stays null and the source is treated as a file. The call also
			// clears the shared caches.
			this.inetGetPropertiesEx(holder);
			pFSO = holder[0];
			if (pFSO != null && pFSO.isFolder()) {
				// Folders get a trailing slash on both names so that only keys under the folder
				// match the prefix; files lose it.
				strFrom = WDUtils.WDUTIL_AddSlash(strFrom);
				strTo = WDUtils.WDUTIL_AddSlash(strTo);
			} else {
				strFrom = WDUtils.WDUTIL_DelSlash(strFrom);
				strTo = WDUtils.WDUTIL_DelSlash(strTo);
			}

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			strDestObject = inetPreProcessS3URL(strTo);
			// The destination is preprocessed first and the source last, so the engine's bucket
			// and object prefix are the source's when the folder listing below runs.
			strSrceObject = inetPreProcessS3URL(strFrom);

			/*
			 * Rename an object within a bucket...
			 */
			if (pFSO != null && pFSO.isFolder()) {
				// --- Walk bucket renaming every object one by one...
				S3ObjectList s3objs;
				boolean more_files = true;
				WDLogMsgDebug("ObjectPrefix=[%s]", s3engine.getObjectPrefix());
				s3engine.setObjectMarker("");
				// An empty delimiter lists every key under the prefix at all depths, not just one
				// level, so nested objects are moved too.
				s3engine.setObjectDelimiter("");
				while (more_files == true) {
					s3engine.listObjects();
					// --- Peek the results...
					inetDumpProtocolSpecifics();
					WDLogMsgDebug("TransferredData=%s", s3engine.config("TransferredData"));

					s3objs = s3engine.getObjects();
					for (int i = 0; i < s3objs.size(); i++) {
						// --- Replaces any object matching the pattern strSrceObject with strDestObject --
						// (like strSrceObject/bob --> strDestObject/bob)
						String strNewTo = s3objs.get(i).getName()
								.replaceFirst("(?i)^" + Pattern.quote(strSrceObject), Matcher.quoteReplacement(strDestObject));
						WDLogMsgDebug("object[i]=%s,ObjectsName = %s", s3objs.get(i).getName(), strNewTo);
						try {
							WDLogMsgDebug("%s inetRenameEx(SrceObject=%s,ToObject=%s) success.", strInetLogPrefix,
									s3objs.get(i).getName(), strNewTo);
							// Content type is chosen for each object: keys ending in "/" are
							// copied as directory markers.
							if (strNewTo.endsWith("/") == true)
								s3engine.setContentType("application/x-directory");
							else
								s3engine.setContentType("");
							// The destination bucket passed here is the engine's current bucket,
							// which the listing set to the source's.
							s3engine.copyObject(s3objs.get(i).getName(), s3engine.getBucket(), strNewTo);
							inetDumpProtocolSpecifics();
							// Each object is copied first and only then deleted, so a failed copy
							// never loses the source. A failure on one object is logged and
							// recorded in lastErrorCode/lastReply, the loop continues and the
							// method returns WD_E_INET_RENAME.
							s3engine.deleteObject(s3objs.get(i).getName());
							inetDumpProtocolSpecifics();
						} catch (RenbeNorException exception) {
							lastErrorCode = exception.getCode();
							lastReply = exception.getMessage();
							WDLogMsgError("Rename Error: %s", exception.toString());
							wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
						}
					} // --- For Objects on the page let's rename them
						// --- And Move to the next page if so needed...
					if (Boolean.valueOf(s3engine.config("IsTruncated")) == false)
						more_files = false;
				}
			} else {
				// Copy to the new location...
				// Remove the old object...
				strDestObject = inetPreProcessS3URL(strTo);
				// The destination was preprocessed again just above, so the engine's bucket is now
				// the destination's when copyObject and deleteObject run with the source key.
				WDLogMsgDebug("%s inetRenameEx(/%s/%s,/%s/%s) begin...", strInetLogPrefix,
						s3engine.getBucket(), strSrceObject, s3engine.getBucket(), strDestObject);
				s3engine.copyObject(strSrceObject, s3engine.getBucket(), strDestObject);
				inetDumpProtocolSpecifics();
				s3engine.deleteObject(strSrceObject);
				inetDumpProtocolSpecifics();
			}
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_RENAME;
			WDLogMsgError("%s inetRenameEx(%s,%s) failed: %s", strInetLogPrefix, strFrom, strTo,
					m_strSRLastSubErrorStr);
		}
		return wdRetCode;

	}

	@Override
	public WD_RETCODE inetGetPropertiesEx(WDFileSystemObject[] pNew) {
		WD_RETCODE wdRetCode = WD_RETCODE.WD_SUCCESS;

		try {
			WDInetEngineS3 s3engine = engine;
			lastErrorCode = 0;
			lastReply = null;

			/*
			 * This step parses out the strInetRemotePathAndNameRAW and formats the S3 bucket
			 * and object prefix for the various commands.
			 */
			String strTarget = inetPreProcessS3URL(strInetRemotePathAndNameRAW);
			WDLogMsgDebug("%s inetGetPropertiesEx(/%s/%s) begin...", strInetLogPrefix, s3engine.getBucket(), strTarget);

			/*
			 * Initialize Cache
			 */
			this.filesysNamesCache.clear();
			this.filesysObjectsCache.clear();
			// Replaced so that only prefixes reported during this lookup are used as the last
			// fallback.
			this.arrayOfFolders = new ArrayList<String>();

			/* Bucket list callbacks are ignored while getting properties */
			bInGetProperties = true;
			// A path with no object part describes the bucket or root itself and is reported as a
			// folder without a request.
			if (strTarget.length() == 0 || strTarget.equals("/"))// root Directory Info
			{
				WDFileSystemObject p = new WDFileSystemObject(null, "/", strInetVolumePathAndName, "/");
				WDDate pDate = new WDDate();
				pDate.setTimeInMillis(0);
				p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
				p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
				p.dictAttributes.put("NSFileAccessDate", pDate);
				p.fileSize = 0;
				p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
				this.filesysNamesCache.add(p.strDisplayName);
				this.filesysObjectsCache.add(p);
			} else {
				boolean bFoundSomethingClose = false;
				String strClose = null;

				/*
				 * If this is a listing, setup the base Directory PATH
				 */
				strInetRemotePathAndNameRAW = s3engine.getObjectPrefix();
				// strInetRemotePathAndNameRAW now holds the object prefix, not the original path.
				// Callers reading it after this method see the prefix.
				WDLogMsgDebug("listObjects(%s)", strInetRemotePathAndNameRAW);

				S3ObjectList s3objs;
				Log.e("Webdrive:WDErrorHandler", "setDelim");
				s3engine.setObjectDelimiter("");
				Log.e("Webdrive:WDErrorHandler", "setMarker");
				s3engine.setObjectMarker("");
				Log.e("Webdrive:WDErrorHandler", "doList");
				s3engine.listObjects();

				// --- Peek the results...
				inetDumpProtocolSpecifics();
				WDLogMsgDebug("TransferredData=%s", s3engine.config("TransferredData"));
				s3objs = s3engine.getObjects();
				if (s3objs.size() > 0) {
					// The loop stops as soon as one object has been cached, so the first match
					// wins.
					for (int i = 0; this.filesysObjectsCache.size() == 0 && i < s3objs.size(); i++) {
						String strName = WDUtils.WDUTIL_Trim(s3objs.get(i).getName(), "/");
						String strNameAsDir = WDUtils.WDUTIL_AddSlash(s3engine.getObjectPrefix());
						WDLogMsgDebug("Checking [%s] against [%s]", strName, s3engine.getObjectPrefix());

						// Names are compared with slashes trimmed, ignoring case. For example,
						// prefix "docs/a.txt" matches the object "docs/a.txt", and prefix "docs"
						// matches the marker "docs/", which is then typed as a folder.
						if (strName.compareToIgnoreCase(s3engine.getObjectPrefix()) == 0
								|| strNameAsDir.compareToIgnoreCase(s3engine.getObjectPrefix()) == 0) {
							WDFileSystemObject p = new WDFileSystemObject(null, strInetVolumePathAndName,
									strInetLocalCachePathAndName, strInetRemotePathAndNameRAW);
							// Falls back to the last component of the volume path when the object
							// was built without a display name.
							if (p.strDisplayName.length() == 0)
								p.strDisplayName = WDUtils.WDUTIL_LastPathComponent(p.strVolumePathAndName);
							String objectModifiedDate = WDDate.cleanDate(s3objs.get(i).getLastModified());
							WDDate pDate = WDDate.dateWithNaturalLanguageString(objectModifiedDate);
							p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
							p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
							p.dictAttributes.put("NSFileAccessDate", pDate);
							// Folder markers report size 0, whatever size the listing gave.
							p.fileSize = s3objs.get(i).getName().endsWith("/") ? 0 : s3objs.get(i).getSize();
							if (s3objs.get(i).getName().endsWith("/")) {
								p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
							} else {
								p.dictAttributes.put("NSFileType", "NSFileTypeRegular");
							}
							this.filesysObjectsCache.add(p);
						} else // File does not match the exact request...
						{
							WDLogMsgDebug("Checking [%s], against [%s]", strName, strNameAsDir);
							// Remembers the first key that lies under the requested path. For
							// example, with prefix "docs", the object "docs/a.txt" gives
							// strNameAsDir "docs/" at index 0, so it is kept as the close match.
							int r = strName.indexOf(strNameAsDir);
							if (r == 0 && strClose == null) {
								strClose = strName;
								bFoundSomethingClose = true;
							}
						}
					}// For Looking at Properties
				} else {
					// With no objects returned, any prefixes reported by prefixList during this
					// listing become folder entries.
					int iFolderCount = arrayOfFolders.size();
					for (int x = 0; x < iFolderCount; x++) {
						String strName = WDUtils.WDUTIL_DelSlash(arrayOfFolders.get(x));
						WDFileSystemObject p = new WDFileSystemObject(null, strName,
								WDUtils.WDUTIL_AddPathComponent(strInetLocalCachePathAndName ,WDUtils.WDUTIL_LastPathComponent(strName)),
								strName);
						WDDate pDate = new WDDate();
						p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
						p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
						p.dictAttributes.put("NSFileAccessDate", pDate);
						p.fileSize = 0;
						p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
						this.filesysObjectsCache.add(p);
					}
				}
				// No exact key exists but something lies under the path, so the path is reported
				// as a folder with size 0, using the close key's modification date.
				if (this.filesysObjectsCache.size() == 0 && bFoundSomethingClose == true) {
					s3objs = s3engine.getObjects();
					for (int i = 0; this.filesysObjectsCache.size() == 0 && i < s3objs.size(); i++) {
						String strName = WDUtils.WDUTIL_Trim(s3objs.get(i).getName(), "/");
						WDLogMsgDebug("Checking [%s] against [%s]", strName, strClose);
						if (strName.compareToIgnoreCase(strClose) == 0) {
							WDFileSystemObject p = new WDFileSystemObject(null, strInetVolumePathAndName,
									strInetLocalCachePathAndName, strInetRemotePathAndNameRAW);
							String objectModifiedDate = WDDate.cleanDate(s3objs.get(i).getLastModified());
							WDDate pDate = WDDate.dateWithNaturalLanguageString(objectModifiedDate);
							p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
							p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
							p.dictAttributes.put("NSFileAccessDate", pDate);
							p.fileSize = 0;
							p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
							this.filesysObjectsCache.add(p);
							WDLogMsgDebug("P=%s", p.toString());
						}
					}
				}
			}
			// Only the first cached object is returned. A null pNew still allows the lookup, which
			// then only fills the caches.
			if (pNew != null && this.filesysObjectsCache.size() > 0) {
				pNew[0] = this.filesysObjectsCache.get(0);
				WDLogMsgDebug("%s inetGetPropertiesEx(/%s/%s) success.", strInetLogPrefix,
						s3engine.getBucket(), strTarget);
			} else {
				WDLogMsgDebug("%s inetGetPropertiesEx(/%s/%s) NotFound!", strInetLogPrefix,
						s3engine.getBucket(), strTarget);
			}
		} catch (RenbeNorException e) {
			lastErrorCode = e.getCode();
			lastReply = e.getMessage();
			m_strSRLastSubErrorStr = e.toString();

			wdRetCode = WD_RETCODE.WD_E_INET_GETPROP;
			WDLogMsgError("%s inetGetPropertiesEx(/%s/%s) failed: %s", strInetLogPrefix,
					engine.getBucket(), strInetRemotePathAndNameRAW, m_strSRLastSubErrorStr);
		}
		// Cleared after both success and RenbeNorException, so bucketList events are accepted
		// again.
		bInGetProperties = false;
		return wdRetCode;
	}

	/*
	 * Splits the path into the bucket (first component) and the object prefix
	 * (the rest), sets both on the engine and returns the object prefix.
	 */
	public String inetPreProcessS3URL(String strURL) {
		// Worked cases: "/bucket/a/b.txt" gives bucket "bucket" and prefix "a/b.txt". "/bucket/a/"
		// gives prefix "a/" because the trailing slash is restored. "/bucket" or "/bucket/" gives
		// prefix "". If anything throws, it goes to WDCATCH and whatever strURL holds at that
		// point is returned.
		try {
			WDInetEngineS3 pEngine = engine;
			// Both are cleared first, so a path without a bucket leaves the engine with an empty
			// bucket and prefix.
			pEngine.setBucket("");
			pEngine.setObjectPrefix("");

			/*
			 * Keep track if there is a trailing slash or not, because folders keep
			 * their trailing slash.
			 */
			boolean bHadTrailingSlash = strURL.endsWith("/");

			/*
			 * We'll take the strInetRemotePathAndNameRAW and tear out any leading or
			 * trailing slashes.
			 */
			String[] pPathComponents = WDUtils.WDUTIL_Trim(strURL, "/").split("/");
			pEngine.setBucket("");

			// Bucket and prefix are set only when the split yields at least one component.
			if (pPathComponents != null && pPathComponents.length > 0) {
				pEngine.setBucket(pPathComponents[0]);

				/*
				 * Reconstruct the remaining items until we run out of stuff...
				 */
				strURL = new String("/");
				for (int i = 1; i < pPathComponents.length; i++) {
					strURL = WDUtils.WDUTIL_AddPathComponent(strURL, pPathComponents[i]);
				}

				/*
				 * Clean up
				 */

				strURL = WDUtils.WDUTIL_Trim(strURL, "/");
				if (bHadTrailingSlash == true)
					strURL += "/";// Add back trailing slash...
				// A bucket-only path with a trailing slash would leave just "/", which is reduced
				// to "" so callers see the bucket root as an empty prefix.
				if (strURL.compareToIgnoreCase("/") == 0) {
					strURL = WDUtils.WDUTIL_Trim(strURL, "/");// Removes leading and trailing slashes...
				}

				pEngine.setObjectPrefix(strURL);
			}
		} catch (Exception e) {
			WDCATCH(e);
		}
		return strURL;
	}

	@Override
	public boolean inetShouldRetryEx(WD_RETCODE wdRetCode) {
		boolean bShouldRetry = super.inetShouldRetryEx(wdRetCode);

		if (bShouldRetry == true) {
			try {
				int iLastReplyCode = lastErrorCode;
				String strLastReply = lastReply;

				WDLogMsgDebug("%s inetShouldRetryEx(wdRetCode=%d), iLastReplyCode=%d, lastError=%s",
						strInetLogPrefix, wdRetCode.value(), iLastReplyCode, strLastReply);
			} catch (Exception exception) {
				WDCATCH(exception);
			}
		}// bShouldRetry == true
		return bShouldRetry;
	}

	@Override
	public String inetGetConfigEx(String strConfigName) {
		String rc = "";
		try {
			rc = engine.config(strConfigName);
		} catch (RenbeNorException e) {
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

	// === Begin OnS3 CALLBACKS
	@Override
	public void SSLServerAuthentication(S3SSLServerAuthenticationEvent event) {
		// The one-element array lets the base handler change the accept decision, which is then
		// copied back onto the event for the engine.
		boolean[] accept = { event.accept };
		super.onSSLServerAuthentication(event.certEncoded, event.certSubject, event.certIssuer,
				event.status, accept);
		event.accept = accept[0];
	}

	@Override
	public void SSLStatus(S3SSLStatusEvent event) {
		super.onSSLStatus(event.message);
	}

	@Override
	public void bucketList(S3BucketListEvent event) {
		String bucketName = event.bucketName;
		String creationDate = event.creationDate;
		String ownerId = event.ownerId;
		String ownerName = event.ownerName;
		try {
			// Each bucket becomes a folder entry in the shared caches, but only outside a connect
			// and a properties lookup. In practice this is the root listing made by
			// inetDirectoryEx.
			if (bIsConnecting == false && bInGetProperties == false) {
				WDLogMsgDebug("%s onBucketList(bucketName=%s, creationDate=%s, ownerId=%s, ownerName=%s)",
						strInetLogPrefix, bucketName, creationDate, ownerId, ownerName);
				WDFileSystemObject p = new WDFileSystemObject(null, bucketName, bucketName, bucketName);
				// The creation date is cleaned and parsed, then used for all three date
				// attributes.
				WDDate pDate = WDDate.dateWithNaturalLanguageString(WDDate.cleanDate(creationDate));
				p.dictAttributes.put("SRT_NSFileCreationDate", pDate);
				p.dictAttributes.put("SRT_NSFileModificationDate", pDate);
				p.dictAttributes.put("NSFileAccessDate", pDate);
				p.fileSize = 0;
				p.dictAttributes.put("NSFileType", "NSFileTypeDictionary");
				WDLogMsgDebug("%s onBucketList, Adding: %s", strInetLogPrefix, p);
				this.filesysNamesCache.add(bucketName);
				this.filesysObjectsCache.add(p);
			}
		} catch (Exception exception) {
			WDCATCH(exception);
		}
	}

	@Override
	public void connected(S3ConnectedEvent event) {
		// This and the other pass-through callbacks give the event's fields unchanged to the
		// matching base-class handler.
		super.onConnected(event.statusCode, event.description);
	}

	@Override
	public void disconnected(S3DisconnectedEvent event) {
		super.onDisconnected(event.statusCode, event.description);
	}

	@Override
	public void endTransfer(S3EndTransferEvent event) {
		super.onEndTransfer(event.direction);

	}

	@Override
	public void error(S3ErrorEvent event) {
		super.onError(event.errorCode, event.description);
	}

	@Override
	public void header(S3HeaderEvent event) {
		super.onHeader(event.field, event.value);
	}

	/**
	 * Objects are not collected per event; the listing methods read them from getObjects after
	 * listObjects returns.
	 */
	@Override
	public void objectList(S3ObjectListEvent event) {
	}

	@Override
	public void prefixList(S3PrefixListEvent event) {
		String prefix = event.prefix;
		String otherData = event.otherData;
		try {
			if (this.siteParams.bInetTraceProtocol == true) {
				WDLogMsgSuccess("%s onPrefixList(prefix=%s, otherData=%s)", strInetLogPrefix, prefix, otherData);
			}
			// Appended whether or not tracing is on. The list is replaced at the start of each
			// directory or properties listing, so prefixes from an earlier listing are not reused.
			arrayOfFolders.add(prefix);
		} catch (Exception exception) {
			WDCATCH(exception);
		}
	}

	@Override
	public void startTransfer(S3StartTransferEvent event) {
		super.onStartTransfer(event.direction);
	}

	@Override
	public void status(S3StatusEvent event) {
		super.onStatus(event.HTTPVersion, event.statusCode, event.description);
	}

	@Override
	public void transfer(S3TransferEvent event) {
		super.onTransfer(event.direction, event.bytesTransferred, event.percentDone, event.text);
	}
}// extends WDInet implements S3EventListener
