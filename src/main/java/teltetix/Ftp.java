/*
 * Drives FTP work through a NativeFtp engine and reports the engine's events to one listener. The
 * constructor gives the engine this object and seeds default settings; setters and getters forward
 * to the engine, turning NativeIpException into TelteTixException. Operation methods such as
 * config, logon, download and upload first run a one-time runtime key check, which may show a
 * blocking Android dialog or rethrow. The fire methods pack their arguments into event objects for
 * the listener and route any listener failure back as an error event and to the engine.
 */
package teltetix;

import ObnoLin.FtpCallbacks;
import ObnoLin.LicenseInstallerBase;
import ObnoLin.NativeFtp;
import ObnoLin.NativeIpException;

public class Ftp implements FtpCallbacks, java.io.Serializable
{
	
	private transient String tempString = null;
	
	/**
	 * Native engine that stores every connection setting and performs each operation; unlike the
	 * listener and tempString it is not transient.
	 */
	private NativeFtp engine = null;
	
	/**
	 * Only one listener is held; addFtpEventListener replaces it. Being transient, it is null
	 * after deserialization, and each fire method then does nothing.
	 */
	private transient FtpEventListener eventListener = null;
	
	/** The license key for the component. */
	private String licenseKey = null;	
	
	/**
	 * True once the runtime license has been checked.
	 */
	private boolean evaluated = false;
	
	/**
	 * The Android application context.
	 */
	private android.content.Context context;
	
	/** Creates a new instance of Ftp. */
	public Ftp(android.content.Context context, String licenseKey)
	{
		// licenseKey and context serve only checkLicense, which clears context after its first
		// run.
		this.licenseKey = licenseKey;
		this.context = context;
		try
		{
			// The engine receives this object for both arguments; this class implements
			// FtpCallbacks.
			engine = new NativeFtp(this, this);
			// initializing stays true while the defaults below are applied.
			engine.initializing = true;
		        // Records whether the constructing thread already has an Android Looper.
		        engine.setHasLooper(android.os.Looper.myLooper() != null);
			// Defaults: empty account, files, host, path, user and password, overwrite off,
			// passive on, timeout 60 and transfer mode 0.
			engine.setAccount("");
			engine.setLocalFile("");
			engine.setOverwrite(false);
			engine.setPassive(true);
			engine.setPassword(""); // Password
 			engine.setRemoteFile("");
 			engine.setRemoteHost(""); // Host
  			engine.setRemotePath("");
			engine.setTimeout(60);
			engine.setTransferMode(0);
			engine.setUser("");
		}
		catch(NativeIpException e)
		{
		}
		// A NativeIpException from any default setter is swallowed and skips the defaults after
		// it, but the flag is still cleared here.
		engine.initializing = false;
	}
	
	public Ftp()
	{
		// Without a context, a failed key check cannot show a dialog, so its exception reaches the
		// caller of the first operation.
		this(null, null);
	}
	
	public Ftp(String licenseKey)
	{
		this(null, licenseKey);
	}
	
	
	/**
	 * Like every setter here, forwards to the engine and rethrows NativeIpException as
	 * TelteTixException; setters never run the key check.
	 */
	public void setCommand(String command) throws TelteTixException
	{
		try
		{
			engine.setCommand(command);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public boolean isConnected() 
	{
		return engine.isConnected();
	}
	
	public void setConnected(boolean connected) throws TelteTixException
	{
		try
		{
			engine.setConnected(connected);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	
	public DirEntryList getDirList() 
	{
		// Each call wraps the engine's current entry list in a new DirEntryList, passing true as
		// the second argument.
		return new DirEntryList(engine.getDirList(), true);
	}
	
	public long getFileSize() 
	{
		return engine.getFileSize();
	}
	
	public String getLastReply() 
	{
		return engine.getLastReply();
	}
	
	public String getLocalFile() 
	{
		return engine.getLocalFile();
	}
	
	public void setLocalFile(String lFile) throws TelteTixException
	{
		try
		{
			engine.setLocalFile(lFile);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setOverwrite(boolean overwrite) throws TelteTixException
	{
		try
		{
			engine.setOverwrite(overwrite);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setPassive(boolean passive) throws TelteTixException
	{
		try
		{
			engine.setPassive(passive);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setPassword(String password) throws TelteTixException
	{
		try
		{
			engine.setPassword(password);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public String getRemoteFile() 
	{
		return engine.getRemoteFile();
	}
	
	public void setRemoteFile(String rFile) throws TelteTixException
	{
		try
		{
			engine.setRemoteFile(rFile);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setRemoteHost(String rHost) throws TelteTixException
	{
		try
		{
			engine.setRemoteHost(rHost);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public String getRemotePath() 
	{
		return engine.getRemotePath();
	}
	
	public void setRemotePath(String rPath) throws TelteTixException
	{
		try
		{
			engine.setRemotePath(rPath);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setRemotePort(int remotePort) throws TelteTixException
	{
		try
		{
			engine.setRemotePort(remotePort);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setStartByte(String startByte) throws TelteTixException
	{
		try
		{
			engine.setStartByte(startByte);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setTimeout(int timeout) throws TelteTixException
	{
		try
		{
			engine.setTimeout(timeout);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setTransferMode(int transferMode) throws TelteTixException
	{
		try
		{
			engine.setTransferMode(transferMode);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void setUser(String user) throws TelteTixException
	{
		try
		{
			engine.setUser(user);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	
	/**
	 * Checks licenseKey for this class. On failure with a context it logs, shows the dialog and
	 * marks the instance evaluated; without one it logs and rethrows the RuntimeException. The
	 * finally block clears context, so any later failed check can only rethrow.
	 */
	private void checkLicense()
	{
		try 
		{
			LicenseInstallerBase.checkRuntimeKey(17, Ftp.class, licenseKey);
		}
		catch(RuntimeException e)
		{
			android.util.Log.e("IP*Works! V9", e.getMessage());
			if (context != null)
			{
				String message = "IP*Works! V9 (Ftp component).\r\n";
				message += "This application uses an evaluation version of the component. ";
				message += "You may test it for a period of 30 days as specified in the Licensing ";
				message += "Agreement.  Further use requires a license.  For more information, ";
				message += "please visit www.component-vendor.example.";
				showEvaluationDialog(message);
				evaluated = true;
			}
			else
			{
				throw e;
			}
		}
		finally
		{
			context = null;
		}
	}
	
	
	/**
	 * Shows a dialog that cannot be cancelled and has one OK button. If the calling thread has no
	 * Looper, it prepares one, posts the show and blocks in Looper.loop until OK is clicked; on a
	 * thread with a Looper it shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(String message)
	{
		boolean first = (android.os.Looper.myLooper() == null);
		if (first)
			android.os.Looper.prepare();
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		// The Handler binds to this thread's Looper, prepared just above when missing, so posted
		// runnables run inside the loop started below.
		final android.os.Handler handler = new android.os.Handler();
		final boolean quitLooper = first;
		final android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				if (quitLooper)
				{
					// Posting the quit lets it run after the click handler returns, which ends the
					// Looper.loop call that is blocking this method.
					Runnable delayedQuit = new Runnable() {
						public void run() {
							android.os.Looper.myLooper().quit();
						}
					};
					handler.post(delayedQuit);
				}
			}
		};
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);
		if (first)
		{
			Runnable delayedShow = new Runnable() {
				public void run() {
					builder.show();
				}
			};
			// The show is posted so it runs once Looper.loop is processing this thread's queue.
			handler.post(delayedShow);
			android.os.Looper.loop();
			android.util.Log.d("SSL", "Out of looper!");
		}
		else
		{
			builder.show();
		}
	}
	
	
	/**
	 * Each operation method follows this pattern: the first call runs checkLicense and sets
	 * evaluated, so later calls skip the check. A RuntimeException rethrown by checkLicense is not
	 * a NativeIpException, so it escapes unwrapped and leaves evaluated false, and the next call
	 * checks again.
	 */
	public String config(String configurationString) throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			return engine.config(configurationString);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void deleteFile(String remoteFile) throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.deleteFile(remoteFile);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void download() throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.download();
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void listDirectory() throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.listDirectory();
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void listDirectoryLong() throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.listDirectoryLong();
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void logoff() throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.logoff();
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void logon() throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.logon();
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void makeDirectory(String remoteDir) throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.makeDirectory(remoteDir);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void removeDirectory(String remoteDir) throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.removeDirectory(remoteDir);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void renameFile(String remoteFile) throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.renameFile(remoteFile);
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	public void upload() throws TelteTixException
	{
		try
		{
			if (!evaluated)
			{
				checkLicense();
				evaluated = true;
			}
			engine.upload();
		}
		catch(NativeIpException e)
		{
			throw new TelteTixException(e);
		}
	}
	
	/**
	 * Hands disposal to the engine when one exists and converts NativeIpException to
	 * TelteTixException.
	 */
	public void dispose() throws TelteTixException
	{
		try
		{
			if (engine != null)
			{
				engine.dispose();
			}
		} 
		catch (NativeIpException e) 
		{
			throw new TelteTixException(e);
		}
	}
	
	/**
	 * Garbage collection triggers dispose; super.finalize runs in finally even if dispose throws.
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * Does nothing without a listener. Otherwise copies the arguments into a new event. If the
	 * listener throws anything, the failure is wrapped as a NativeIpException with code -1, sent
	 * to the listener as an error event, then passed to engine.reportError; the other fire methods
	 * except fireError work the same way.
	 */
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
	{
		
		if (eventListener != null)
		{
			FtpConnectionStatusEvent event = new FtpConnectionStatusEvent(this);
			event.connectionEvent = connectionEvent ;
			event.statusCode = statusCode ;
			event.description = description ;
			try
			{
				eventListener.connectionStatus(event);
			}
			catch(Throwable e)
			{
				// The message is the listener's message with a prefix: a throw with message "x"
				// gives "External application error: x".
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				
				FtpErrorEvent event1 = new FtpErrorEvent(this);
				event1.errorCode = ex.getCode();
				event1.description = ex.getMessage();
				eventListener.error(event1);
				engine.reportError(ex);
			}
		}
		
	}
	
	/**
	 * Carries one directory entry's text along with its name, directory flag, size and time.
	 */
	public void fireDirList(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime)
	{
		
		if (eventListener != null)
		{
			FtpDirListEvent event = new FtpDirListEvent(this);
			event.dirEntry = dirEntry ;
			event.fileName = fileName ;
			event.isDir = isDir ;
			event.fileSize = fileSize ;
			event.fileTime = fileTime ;
			try
			{
				eventListener.dirList(event);
			}
			catch(Throwable e)
			{
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				
				FtpErrorEvent event1 = new FtpErrorEvent(this);
				event1.errorCode = ex.getCode();
				event1.description = ex.getMessage();
				eventListener.error(event1);
				engine.reportError(ex);
			}
		}
		
	}
	
	public void fireEndTransfer(int direction)
	{
		
		if (eventListener != null)
		{
			FtpEndTransferEvent event = new FtpEndTransferEvent(this);
			event.direction = direction ;
			try
			{
				eventListener.endTransfer(event);
			}
			catch(Throwable e)
			{
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				
				FtpErrorEvent event1 = new FtpErrorEvent(this);
				event1.errorCode = ex.getCode();
				event1.description = ex.getMessage();
				eventListener.error(event1);
				engine.reportError(ex);
			}
		}
		
	}
	
	/**
	 * When the error handler itself throws, the failure goes only to engine.reportError and error
	 * is not called a second time.
	 */
	public void fireError(int errorCode, String description)
	{
		
		if (eventListener != null)
		{
			FtpErrorEvent event = new FtpErrorEvent(this);
			event.errorCode = errorCode ;
			event.description = description ;
			try
			{
				eventListener.error(event);
			}
			catch(Throwable e)
			{
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				engine.reportError(ex);
			}
		}
		
	}
	
	public void firePITrail(int direction, String message)
	{
		
		if (eventListener != null)
		{
			FtpPITrailEvent event = new FtpPITrailEvent(this);
			event.direction = direction ;
			event.message = message ;
			try
			{
				eventListener.PITrail(event);
			}
			catch(Throwable e)
			{
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				
				FtpErrorEvent event1 = new FtpErrorEvent(this);
				event1.errorCode = ex.getCode();
				event1.description = ex.getMessage();
				eventListener.error(event1);
				engine.reportError(ex);
			}
		}
		
	}
	
	public void fireStartTransfer(int direction)
	{
		
		if (eventListener != null)
		{
			FtpStartTransferEvent event = new FtpStartTransferEvent(this);
			event.direction = direction ;
			try
			{
				eventListener.startTransfer(event);
			}
			catch(Throwable e)
			{
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				
				FtpErrorEvent event1 = new FtpErrorEvent(this);
				event1.errorCode = ex.getCode();
				event1.description = ex.getMessage();
				eventListener.error(event1);
				engine.reportError(ex);
			}
		}
		
	}
	
	/**
	 * bytesSoFar lands in the event's bytesTransferred field, and the text array is stored in the
	 * event without copying.
	 */
	public void fireTransfer(int direction, long bytesSoFar, int percentDone, byte[] text)
	{
		
		if (eventListener != null)
		{
			FtpTransferEvent event = new FtpTransferEvent(this);
			event.direction = direction ;
			event.bytesTransferred = bytesSoFar ;
			event.percentDone = percentDone ;
			event.text = text ;
			try
			{
				eventListener.transfer(event);
			}
			catch(Throwable e)
			{
				NativeIpException ex = new NativeIpException(e, -1, "External application error: " + e.getMessage());
				
				FtpErrorEvent event1 = new FtpErrorEvent(this);
				event1.errorCode = ex.getCode();
				event1.description = ex.getMessage();
				eventListener.error(event1);
				engine.reportError(ex);
			}
		}
		
	}
	
	
	/**
	 * Stores one listener, so a second call replaces the first; the body never throws the declared
	 * TooManyListenersException.
	 */
	public synchronized void addFtpEventListener(FtpEventListener l) throws java.util.TooManyListenersException
	{
		eventListener = l;
	}
	
}
