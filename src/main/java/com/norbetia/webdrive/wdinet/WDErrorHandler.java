/*
 * Keeps one shared error and log handler for the WebDrive network layer. GetErrorHandler creates
 * it on first use and starts a fresh log file that opens with device and locale lines. The
 * WDLogMsg* methods format a message and drop it when logging is off or the level is too low, then
 * pass it to WDLogMsg. WDLogMsg stamps the message with the time, gives it to an optional
 * callback, and then to defaultLoggingCallback. defaultLoggingCallback writes it to the Android
 * log and appends it to the log file.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class WDErrorHandler
{
	/**
	 * Both logging settings are read once, when the instance is built; the settings pane sets
	 * them on the shared handler as well, so a change there takes effect at once.
	 */
	public boolean m_bLoggingEnabled = WDSystemParams.GetLoggingEnabled();
	public int m_iLoggingLevel = WDSystemParams.GetLoggingLevel();
	
	/**
	 * Last error code; GetLastErrorMessage turns it into the localized text.
	 */
	public WD_RETCODE m_srSRLastError = WD_RETCODE.WD_SUCCESS;
	/**
	 * Replaced on every GetLastErrorMessage call, so it holds the text for the code as of that
	 * call.
	 */
	public String m_strSRLastError = "";
	public int m_iSRLastSubError = 0;
	public String m_strSRLastSubErrorStr = "";
	public String m_strSRDefErrMsg = "";
	/**
	 * Optional callback that WDLogMsg calls before the built-in one, passing m_pContext as its
	 * first argument.
	 */
	public LoggingCallback m_pCB = null;
	public Object m_pContext = null;
	
	/**
	 * Shared instance, created lazily by GetErrorHandler; the level-specific log methods always
	 * log through it, whatever instance they are called on.
	 */
	public static WDErrorHandler glb_srErrorHandler = null;
	/**
	 * Log file; stays null when the log folder could not be made, and then file output is skipped.
	 */
	public File m_fd = null;

	/**
	 * Only the first call builds the instance and touches the file system; later calls just return
	 * glb_srErrorHandler.
	 */
	static public WDErrorHandler GetErrorHandler()
	{
		if(glb_srErrorHandler == null)
		{
			glb_srErrorHandler = new WDErrorHandler();
			
			File path = WDSystemParams.GetSystemParams().GetLogsFolder();
			File file = new File(path, WDSystemParams.GetCompanyNameShort());
			// mkdirs returns false when the folder already exists, so the exists() check below
			// covers both a new and an old folder.
			file.mkdirs();
			if(file.exists())
			{
				String strLogName = String.format("%sLog.txt", WDSystemParams.GetProductNameShort());
				glb_srErrorHandler.m_fd = new File(file, strLogName);
				glb_srErrorHandler.strWDEHLogFileName = glb_srErrorHandler.m_fd.getAbsolutePath();
				try
				{
                    // Opened without append, so the first call in each process truncates the
                    // previous log before writing the header.
                    FileOutputStream ofs = new FileOutputStream(glb_srErrorHandler.m_fd);
					try
					{
					ofs.write(WDSystemParams.GetDeviceInfo().getBytes());
				    ofs.write(String.format("\r\n").getBytes());
					ofs.write(WDSystemParams.GetSystemParams().GetDeviceLocale().getBytes());
					ofs.write(String.format("\r\n").getBytes());
					}
					finally
					{
                    // Closed in finally so a failed write does not leave the stream open.
                    ofs.close();
					}
				}
				catch(Exception e)
				{
					// A header write failure is only printed; m_fd stays set, so later entries are
					// still appended to the file.
					e.printStackTrace();
				}
			}
		}
		
		return glb_srErrorHandler;
	}

	/**
	 * The message starts as the localized "Success" text and is replaced by the string resource
	 * whose key matches the enum constant's name. For example, WD_E_INET_BUSY loads the resource
	 * "WD_E_INET_BUSY".
	 */
	public String GetLastErrorMessage()
	{
		String strOK = WDUtils.WDUTIL_LoadString("Success");
		m_strSRLastError = strOK;

		switch(this.m_srSRLastError)
		{
			case WD_SUCCESS:
				break;

			case WD_E_INET_SUBMIT:
				{
				m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_SUBMIT");
				}
				break;

			case WD_E_INET_CONNECT:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_CONNECT");
				}
				break;

			case WD_E_INET_DISCONNECT:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_DISCONNECT");
				}
				break;
				
			case WD_E_INET_DIRECTORY:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_DIRECTORY");
				}
				break;
			
			case WD_E_INET_UPLOAD:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_UPLOAD");
				}
				break;
				
			case WD_E_INET_DOWNLOAD:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_DOWNLOAD");
				}
				break;
				
			case WD_E_INET_CREATEDIR:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_CREATEDIR");
				}
				break;
				
			case WD_E_INET_RMDIR:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_RMDIR");
				}
				break;
				
			case WD_E_INET_DELETEFILE:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_DELETEFILE");
				}
				break;
				
			case WD_E_INET_RENAME:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_RENAME");
				}
				break;
				
			case WD_E_INET_GETPROP:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_GETPROP");
				}
				break;
				
			case WD_E_INET_SETPROP:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_SETPROP");
				}
				break;
				
			case WD_E_INET_EXCHANGEDATA:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_EXCHANGEDATA");
				}
				break;
				
			case WD_E_INET_SETEXATTR:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_SETEXATTR");
				}
				break;
				
			case WD_E_INET_CWD:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_CWD");
				}
				break;
				
			case WD_E_INET_BUSY:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_BUSY");
				}
				break;
				
			case WD_E_INET_OTHER:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_E_INET_OTHER");
				}
				break;

			case WD_W_INET_LOGONFAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_LOGONFAILED");
				}
				break;
				
			case WD_W_INET_LOGONFAILED_BADAUTHSCHEME:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_LOGONFAILED_BADAUTHSCHEME");
				}
				break;
				
			case WD_W_INET_CREATEDIR_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_CREATEDIR_FAILED");
				}
				break;
				
			case WD_W_INET_RMDIR_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_RMDIR_FAILED");
				}
				break;
				
			case WD_W_INET_UPLOAD_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_UPLOAD_FAILED");
				}
				break;
				
			case WD_W_INET_DOWNLOAD_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_DOWNLOAD_FAILED");
				}
				break;
				
			case WD_W_INET_DELETE_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_DELETE_FAILED");
				}
				break;
				
			case WD_W_INET_RENAME_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_RENAME_FAILED");
				}
				break;
				
			case WD_W_INET_DIR_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_DIR_FAILED");
				}
				break;
				
			case WD_W_INET_GETPROP_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_GETPROP_FAILED");
				}
				break;
				
			case WD_W_INET_SETPROP_FAILED:
				{
					m_strSRLastError = WDUtils.WDUTIL_LoadString("WD_W_INET_SETPROP_FAILED");
				}
				break;
                
            // Codes with no case here, and WD_SUCCESS, return the "Success" text.
            default:
                break;
		}
		
		return m_strSRLastError;
	}

	/**
	 * Absolute path of the log file; set only when GetErrorHandler could create the log folder,
	 * otherwise null.
	 */
	public String strWDEHLogFileName = null;

	/**
	 * Always returns WD_SUCCESS. If the custom callback throws, the exception is caught here and
	 * the built-in file and logcat output is skipped for that entry.
	 */
	public WD_RETCODE WDLogMsg(WD_LOG_STATUS bStatus, String szString)
	{
		WD_RETCODE srRetCode = WD_RETCODE.WD_SUCCESS;

		try
		{
			WDLogEntry pEntry = new WDLogEntry();
			pEntry.m_bStatus = bStatus;
			pEntry.m_strMsg = szString;
			// Wall-clock milliseconds; defaultLoggingCallback formats this value, not the time it
			// runs.
			pEntry.m_ts32 = System.currentTimeMillis();
			
			if (this.m_pCB != null)
			{
				this.m_pCB.onLoggingCallback(this.m_pContext, pEntry);
			}
			defaultLoggingCallback(this.m_pContext, pEntry);
			
		}
		catch(Exception e)
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception");
			e.printStackTrace();		
		}

		return srRetCode;
	}

	/**
	 * Formatting happens before the enabled check, so a bad format string throws, and the
	 * exception is only logged here. Fatal, error, warning and success messages depend only on
	 * m_bLoggingEnabled; info needs level 1 and debug needs level 2.
	 */
	public WD_RETCODE WDLogMsgFatal(String szFmt, Object ...args)
	{
		try 
		{
			WDErrorHandler pErr = GetErrorHandler();
			String str = String.format(szFmt, args);
			if (pErr != null && pErr.m_bLoggingEnabled)
			{
				if (str != null)
				{
					pErr.WDLogMsg(WD_LOG_STATUS.WD_LOG_STATUS_FATAL, str);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
			e.printStackTrace();
    	}
		return WD_RETCODE.WD_SUCCESS;
	}

	public WD_RETCODE WDLogMsgError(String szFmt, Object ...args)
	{
		try 
		{
			WDErrorHandler pErr = GetErrorHandler();
			String str = String.format(szFmt, args);
			if (pErr != null && pErr.m_bLoggingEnabled)
			{
				if (str != null)
				{
					pErr.WDLogMsg(WD_LOG_STATUS.WD_LOG_STATUS_ERROR, str);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
			e.printStackTrace();
    	}
		return WD_RETCODE.WD_SUCCESS;	
	}

	public WD_RETCODE WDLogMsgWarning(String szFmt, Object ...args)
	{
		try 
		{
			WDErrorHandler pErr = GetErrorHandler();
			String str = String.format(szFmt, args);
			if (pErr != null && pErr.m_bLoggingEnabled)
			{
				if (str != null)
				{
					pErr.WDLogMsg(WD_LOG_STATUS.WD_LOG_STATUS_WARNING, str);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
			e.printStackTrace();
    	}
		return WD_RETCODE.WD_SUCCESS;	
	}

	public WD_RETCODE WDLogMsgSuccess(String szFmt, Object ...args)
	{
		try 
		{
			WDErrorHandler pErr = GetErrorHandler();
			String str = String.format(szFmt, args);
			if (pErr != null && pErr.m_bLoggingEnabled)
			{
				if (str != null)
				{
					pErr.WDLogMsg(WD_LOG_STATUS.WD_LOG_STATUS_SUCCESS, str);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
			e.printStackTrace();
    	}
		return WD_RETCODE.WD_SUCCESS;	
	}

	public WD_RETCODE WDLogMsgInfo(String szFmt, Object ...args)
	{
		try 
		{
			WDErrorHandler pErr = GetErrorHandler();
			String str = String.format(szFmt, args);
			// Info messages need logging level 1 or higher; at level 0 they are dropped before any
			// output.
			if (pErr != null && pErr.m_bLoggingEnabled && pErr.m_iLoggingLevel >= 1)
			{
				if (str != null)
				{
					pErr.WDLogMsg(WD_LOG_STATUS.WD_LOG_STATUS_INFO, str);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
			e.printStackTrace();
    	}
		return WD_RETCODE.WD_SUCCESS;	
	}

	public WD_RETCODE WDLogMsgDebug(String szFmt, Object ...args)
	{
		try 
		{
			WDErrorHandler pErr = GetErrorHandler();
			String str = String.format(szFmt, args);
			// Debug messages need level 2; defaultLoggingCallback checks the same thresholds again
			// for the file.
			if (pErr != null && pErr.m_bLoggingEnabled && pErr.m_iLoggingLevel >= 2)
			{
				if (str != null)
				{
					pErr.WDLogMsg(WD_LOG_STATUS.WD_LOG_STATUS_DEBUG, str);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
			e.printStackTrace();
    	}
		return WD_RETCODE.WD_SUCCESS;	
	}

    /**
     * The tag is the runtime class name of this handler, not of the code that threw.
     */
    public void WDCATCH(Exception e)
    {
		WDLogMsgFatal("<%s> Exception: caught %s", getClass().getName(), e.getMessage());
		e.printStackTrace();        
    }

    /**
     * Trims the message, adds a millisecond timestamp, picks the logcat priority from the status,
     * and decides whether to append to the file. Level thresholds are read from the shared
     * instance, not from this one. For example, at level 1 a debug entry goes to logcat through
     * Log.d but is not written to the file.
     */
    public WD_RETCODE defaultLoggingCallback(Object pContext, WDLogEntry pEntry)
    {
        try
        {
            // A null message throws here; the catch below logs the exception, and the entry is
            // lost.
            String szMsg = pEntry.m_strMsg.trim();

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(pEntry.m_ts32);
            String newDateString = dateFormatter.format(calendar.getTime());

            String pStr = String.format("%s %s", newDateString, szMsg);

            boolean bPostMessage = false;
            switch (pEntry.m_bStatus)
            {
                case WD_LOG_STATUS_FATAL:
                    Log.e("Webdrive:WDErrorHandler", pStr);
                    bPostMessage = true;
                    break;
                
                case WD_LOG_STATUS_ERROR:
                    Log.e("Webdrive:WDErrorHandler", pStr);
                    bPostMessage = true;
                    break;
                 
                case WD_LOG_STATUS_WARNING:
                    Log.w("Webdrive:WDErrorHandler", pStr);
                    bPostMessage = true;
                    break;

                case WD_LOG_STATUS_SUCCESS:
                    Log.v("Webdrive:WDErrorHandler", pStr);
                    bPostMessage = true;
                    break;
                    
                case WD_LOG_STATUS_INFO:
                    Log.i("Webdrive:WDErrorHandler", pStr);
                    if (WDErrorHandler.glb_srErrorHandler.m_iLoggingLevel >= 1)
                    {
                        bPostMessage = true;
                    }
                    break;
                    
                case WD_LOG_STATUS_DEBUG:
                    Log.d("Webdrive:WDErrorHandler", pStr);
                    if (WDErrorHandler.glb_srErrorHandler.m_iLoggingLevel >= 2)
                    {
                        bPostMessage = true;
                    }
                    break;
                    
                // Unlisted statuses go to verbose logcat and, like info, reach the file only at
                // level 1 or higher.
                default:
                    Log.v("Webdrive:WDErrorHandler", pStr);
                    if (WDErrorHandler.glb_srErrorHandler.m_iLoggingLevel >= 1)
                    {
                        bPostMessage = true;
                    }
                    break;
            }
            
            if (bPostMessage == true)
            {
                WDErrorHandler pEH = WDErrorHandler.GetErrorHandler();
				if (pEH.m_fd != null)
				{
					// Opened in append mode and closed after each entry, so entries follow the
					// header written by GetErrorHandler.
					FileOutputStream ofs = new FileOutputStream(pEH.m_fd, true);
					try
					{
                    // Entries end in "\n", while the header lines use "\r\n".
                    String pm = pStr +"\n";
					ofs.write(pm.getBytes());
					}
					finally
					{
                    ofs.close();
					}
				}
            }
        }
        catch (Exception e)
   		{
      		Log.e("Webdrive:WDErrorHandler", "Caught exception: ");
            e.printStackTrace();
   		}
        return WD_RETCODE.WD_SUCCESS;
    }
};
