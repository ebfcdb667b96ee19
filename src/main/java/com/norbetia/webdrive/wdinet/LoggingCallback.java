/*
 * Receives each engine log entry with a context object and returns a result code.
 */
package com.norbetia.webdrive.wdinet;

public interface LoggingCallback {
  WD_RETCODE onLoggingCallback(Object pContext, WDLogEntry pEntry);
}
