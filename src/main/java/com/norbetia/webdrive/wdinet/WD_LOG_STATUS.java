/*
 * Six log severity levels, numbered from 0 for fatal to 5 for debug.
 */
package com.norbetia.webdrive.wdinet;

public enum WD_LOG_STATUS {
    WD_LOG_STATUS_FATAL(0),
	WD_LOG_STATUS_ERROR(1),
	WD_LOG_STATUS_WARNING(2),
	WD_LOG_STATUS_SUCCESS(3),
	WD_LOG_STATUS_INFO(4),
	WD_LOG_STATUS_DEBUG(5);
	
	private int value;
	private WD_LOG_STATUS(int value) {	//required constructor
	this.value = value;
	}
}
