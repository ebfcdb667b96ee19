package com.norbetia.webdrive.wdinet;

/**
 * One log message as handed to a LoggingCallback: its severity, its text and the time it was
 * logged (System.currentTimeMillis()).
 */
public class WDLogEntry {
	public WD_LOG_STATUS m_bStatus = WD_LOG_STATUS.WD_LOG_STATUS_INFO;
	public String m_strMsg = "";
	public long m_ts32 = 0;

	public WDLogEntry() {
	}
}
