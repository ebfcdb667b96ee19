/*
 * Exposes an SFTP client to applications: each property and operation forwards to one SftpClient
 * engine, and the fire methods pass engine reports on to a single SftpEventListener. Operations
 * that act on the server (connecting, config, changing directory, existence and attribute checks,
 * listing, transfers, directory and file changes) first call licensed, which runs the runtime
 * license check once per instance; getters, setters and disconnecting skip it. An SftpException
 * from the engine is rethrown as TelteTixSSHException with the same code. An exception from any
 * handler other than error is turned into an error event with code -1. Events with answer fields
 * (transfer cancel, host key accept, custom auth packet, keyboard response) copy the handler's
 * value back into the caller's one-element array.
 */
package ipworksssh;

import PriviVo.ConnectionListener;
import PriviVo.CustomAuthListener;
import PriviVo.FileAttributes;
import PriviVo.SftpClient;
import PriviVo.SftpException;
import PriviVo.TransferListener;

/**
 * SFTP component: wraps the SftpClient engine and forwards its callbacks to one event listener.
 * Each operation runs a license check once per instance before calling the engine.
 */
public class Sftp implements TransferListener, ConnectionListener, CustomAuthListener, java.io.Serializable
{
	/** Product id passed to the runtime license check. */
	private static final int PRODUCT_ID = 71;

	/**
	 * Created in the constructor and used by every method; transient, so Java serialization does
	 * not write it, while licenseKey and evaluated are written.
	 */
	private transient SftpClient engine = null;

	/**
	 * Null until addSftpEventListener is called; each fire method checks for null and then builds
	 * no event.
	 */
	private transient SftpEventListener eventListener = null;

	/** The license key for the component. */
	private String licenseKey = null;

	/** True once the runtime license has been checked. */
	private boolean evaluated = false;

	/** The Android application context. */
	private android.content.Context context;

	public Sftp(android.content.Context context, String licenseKey)
	{
		this.licenseKey = licenseKey;
		this.context = context;
		// Passes this component as both engine constructor arguments, so the engine reports back
		// through this object's listener interfaces.
		engine = new SftpClient(this, this);
		// Errors while applying defaults are swallowed, so construction does not fail on them.
		try
		{
			// Starting values: empty local and remote file names, empty user name and password, no
			// overwriting, and a timeout of 60.
			engine.setLocalFile("");
			engine.setRemoteFile("");
			engine.setUserName("");
			engine.setPassword("");
			engine.setOverwrite(false);
			engine.setTimeout(60);
		}
		catch (SftpException e)
		{
		}
	}

	public Sftp()
	{
		// With no context, a failed license check throws instead of showing a dialog.
		this(null, null);
	}

	/**
	 * No context here either, so a failed license check throws from the first operation that runs
	 * it.
	 */
	public Sftp(String licenseKey)
	{
		this(null, licenseKey);
	}

	/**
	 * On failure with a context, it logs, shows the evaluation dialog and returns so the operation
	 * proceeds. With no context, the RuntimeException is rethrown. The context is cleared in every
	 * case, so any later failing check throws.
	 */
	private void checkLicense()
	{
		try
		{
			// Throws a RuntimeException when the check fails; a null licenseKey is passed on as it
			// is.
			WelveDor.LicenseChecker.checkRuntimeKey(PRODUCT_ID, Sftp.class, licenseKey);
		}
		catch (RuntimeException e)
		{
			// The concatenation turns a null message into the text "null", so Log.e always
			// receives a string.
			android.util.Log.e("Sftp", "" + e.getMessage());
			if (context != null)
			{
				String message = "Sftp component.\r\n";
				message += "This application uses an evaluation version of the component. ";
				message += "Further use requires a license.";
				showEvaluationDialog(message);
				// Marks the check as done, so later operations go on without a dialog.
				evaluated = true;
			}
			else
			{
				// Operations catch only SftpException, so this RuntimeException leaves the calling
				// operation unwrapped.
				throw e;
			}
		}
		finally
		{
			context = null;
		}
	}

	/**
	 * Runs the license check once; a check that throws runs again on the next call.
	 */
	private void licensed()
	{
		if (!evaluated)
		{
			checkLicense();
			// Reached only when checkLicense returns normally, whether the key passed or the
			// evaluation dialog was shown.
			evaluated = true;
		}
	}

	private void showEvaluationDialog(String message)
	{
		// True when the calling thread, such as a worker thread, has no Looper of its own.
		boolean first = (android.os.Looper.myLooper() == null);
		if (first)
			android.os.Looper.prepare();
		// context is non-null here, because checkLicense calls this method only in that case.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		// Created after Looper.prepare so it binds to this thread's looper; on a thread with no
		// looper, new Handler() throws.
		final android.os.Handler handler = new android.os.Handler();
		final boolean quitLooper = first;
		final android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only a looper this method prepared is quit; one that was already running is left
				// alone.
				if (quitLooper)
				{
					handler.post(new Runnable() {
						public void run() {
							// Quitting makes the Looper.loop call below return, which lets the
							// blocked operation continue.
							android.os.Looper.myLooper().quit();
						}
					});
				}
			}
		};
		// Not cancelable, so the dialog can close only through OK, the one path that quits a
		// prepared looper.
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);
		if (first)
		{
			// Posted so that show runs once Looper.loop has started processing messages on this
			// thread.
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			// Blocks the calling operation until the user presses OK.
			android.os.Looper.loop();
		}
		else
		{
			// With a looper already running, show returns at once and the operation continues
			// while the dialog is on screen.
			builder.show();
		}
	}

	// Connection.

	public boolean isConnected()
	{
		return engine.isConnected();
	}

	/**
	 * true connects to SSHHost and starts the SFTP subsystem; false closes the connection.
	 */
	public void setConnected(boolean connected) throws TelteTixSSHException
	{
		try
		{
			if (connected)
			{
				// Only connecting is license-checked; the false branch goes straight to the
				// engine.
				licensed();
				// Calling this with true while already connected starts nothing new.
				if (!engine.isConnected())
					engine.startAction(1);
			}
			else
			{
				engine.setConnected(false);
			}
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void SSHLogon(String sshHost, int sshPort) throws TelteTixSSHException
	{
		// Host and port are set first, so the connection started by setConnected uses them.
		setSSHHost(sshHost);
		setSSHPort(sshPort);
		setConnected(true);
	}

	public void SSHLogoff() throws TelteTixSSHException
	{
		try
		{
			// Unlike setConnected(false), this calls engine.disconnect, and like it, runs no
			// license check.
			engine.disconnect();
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void setSSHHost(String sshHost) throws TelteTixSSHException
	{
		engine.setRemoteHost(sshHost);
	}

	public void setSSHPort(int sshPort) throws TelteTixSSHException
	{
		engine.setPort(sshPort);
	}

	public void setSSHUser(String sshUser) throws TelteTixSSHException
	{
		engine.setUserName(sshUser);
	}

	public void setSSHPassword(String sshPassword) throws TelteTixSSHException
	{
		engine.setPassword(sshPassword);
	}

	/**
	 * 2 is password authentication.
	 */
	public void setSSHAuthMode(int sshAuthMode) throws TelteTixSSHException
	{
		engine.setAuthMethodType(sshAuthMode);
	}

	public String getSSHEncryptionAlgorithms() throws TelteTixSSHException
	{
		return engine.getEncryptionAlgorithms();
	}

	public void setSSHEncryptionAlgorithms(String algorithms) throws TelteTixSSHException
	{
		try
		{
			engine.setEncryptionAlgorithms(algorithms);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void setTimeout(int timeout) throws TelteTixSSHException
	{
		engine.setTimeout(timeout);
	}

	public String config(String configurationString) throws TelteTixSSHException
	{
		try
		{
			licensed();
			return engine.config(configurationString);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	// Paths and files.

	public String getRemotePath() throws TelteTixSSHException
	{
		return engine.getRemotePath();
	}

	/**
	 * Changes the remote directory; relative paths are taken from the current one.
	 */
	public void setRemotePath(String remotePath) throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.changeDirectory(remotePath);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public String getRemoteFile() throws TelteTixSSHException
	{
		return engine.getRemoteFile();
	}

	public void setRemoteFile(String remoteFile) throws TelteTixSSHException
	{
		engine.setRemoteFile(remoteFile);
	}

	public String getLocalFile() throws TelteTixSSHException
	{
		return engine.getLocalFile();
	}

	public void setLocalFile(String localFile) throws TelteTixSSHException
	{
		engine.setLocalFile(localFile);
	}

	public void setStartByte(long startByte) throws TelteTixSSHException
	{
		engine.setStartByte(startByte);
	}

	/**
	 * Whether an existing LocalFile (download) or RemoteFile (upload) may be overwritten.
	 */
	public void setOverwrite(boolean overwrite) throws TelteTixSSHException
	{
		engine.setOverwrite(overwrite);
	}

	public boolean isFileExists() throws TelteTixSSHException
	{
		try
		{
			licensed();
			return engine.remoteFileExists();
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public SFTPFileAttributes getFileAttributes() throws TelteTixSSHException
	{
		try
		{
			licensed();
			FileAttributes attributes = engine.getFileAttributes();
			// A null from the engine stays null; otherwise the engine object is wrapped, not
			// copied.
			return (attributes == null) ? null : new SFTPFileAttributes(attributes);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void listDirectory() throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.listDirectory();
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void download() throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.downloadFile();
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void upload() throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.uploadFile();
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void makeDirectory(String newDir) throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.makeDirectory(newDir);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void removeDirectory(String dirName) throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.removeDirectory(dirName);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	public void deleteFile(String fileName) throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.deleteFile(fileName);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	/**
	 * Renames RemoteFile to newFileName.
	 */
	public void renameFile(String newFileName) throws TelteTixSSHException
	{
		try
		{
			licensed();
			engine.renameFile(newFileName);
		}
		catch (SftpException e)
		{
			throw new TelteTixSSHException(e);
		}
	}

	// Events.

	/**
	 * Only one listener is held; each call replaces the previous one.
	 */
	public synchronized void addSftpEventListener(SftpEventListener l) throws java.util.TooManyListenersException
	{
		// A plain assignment: passing null removes the listener and silences every event.
		eventListener = l;
	}

	/**
	 * An exception from the application's handler becomes error code -1, reported to its error
	 * handler.
	 */
	private void handlerFailed(Throwable e)
	{
		// Called only from fire methods that have already found eventListener non-null.
		SftpErrorEvent event = new SftpErrorEvent(this);
		event.errorCode = -1;
		event.description = "External application error: " + e.getMessage();
		try
		{
			// An exception thrown by the error handler itself is dropped, so a failing error
			// handler never triggers another report.
			eventListener.error(event);
		}
		catch (Throwable ignored)
		{
		}
	}

	public void fireConnected(int statusCode, String description)
	{
		if (eventListener != null)
		{
			SftpConnectedEvent event = new SftpConnectedEvent(this);
			event.statusCode = statusCode;
			event.description = description;
			// Any Throwable from the handler, Errors included, becomes an error event and does not
			// reach the engine.
			try { eventListener.connected(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
	{
		if (eventListener != null)
		{
			SftpConnectionStatusEvent event = new SftpConnectionStatusEvent(this);
			event.connectionEvent = connectionEvent;
			event.statusCode = statusCode;
			event.description = description;
			try { eventListener.connectionStatus(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireDirList(String dirEntry, String fileName, int entryType, long fileSize, String fileTime)
	{
		if (eventListener != null)
		{
			SftpDirListEvent event = new SftpDirListEvent(this);
			event.dirEntry = dirEntry;
			event.fileName = fileName;
			// Example: entryType 2 gives isDir true; 0, 1 or any other value gives false.
			event.isDir = (entryType == 2);
			event.fileSize = fileSize;
			event.fileTime = fileTime;
			try { eventListener.dirList(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireDisconnected(int statusCode, String description)
	{
		if (eventListener != null)
		{
			SftpDisconnectedEvent event = new SftpDisconnectedEvent(this);
			event.statusCode = statusCode;
			event.description = description;
			try { eventListener.disconnected(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireStartTransfer(int direction, String localFile, String remoteFile)
	{
		if (eventListener != null)
		{
			SftpStartTransferEvent event = new SftpStartTransferEvent(this);
			event.direction = direction;
			event.localFile = localFile;
			event.remoteFile = remoteFile;
			try { eventListener.startTransfer(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireEndTransfer(int direction, String localFile, String remoteFile)
	{
		if (eventListener != null)
		{
			SftpEndTransferEvent event = new SftpEndTransferEvent(this);
			event.direction = direction;
			event.localFile = localFile;
			event.remoteFile = remoteFile;
			try { eventListener.endTransfer(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireError(int errorCode, String description, String localFile, String remoteFile)
	{
		if (eventListener != null)
		{
			SftpErrorEvent event = new SftpErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			event.localFile = localFile;
			event.remoteFile = remoteFile;
			// Dropped instead of passed to handlerFailed, which would call this same error handler
			// again.
			try { eventListener.error(event); } catch (Throwable ignored) { }
		}
	}

	public void fireError(int errorCode, String description)
	{
		// For errors with no file, both file names are passed as empty strings.
		fireError(errorCode, description, "", "");
	}

	public void fireTransfer(int direction, String localFile, String remoteFile, long bytesTransferred, int percentDone, byte[] text, boolean[] cancel)
	{
		if (eventListener != null)
		{
			SftpTransferEvent event = new SftpTransferEvent(this);
			event.direction = direction;
			event.localFile = localFile;
			event.remoteFile = remoteFile;
			event.bytesTransferred = bytesTransferred;
			event.percentDone = percentDone;
			event.text = text;
			try { eventListener.transfer(event); } catch (Throwable e) { handlerFailed(e); }
			// Written back even when the handler threw; it stays false unless the handler set it,
			// and with no listener cancel[0] is not touched.
			cancel[0] = event.cancel;
		}
	}

	public void fireSSHCustomAuth(String[] packet)
	{
		if (eventListener != null)
		{
			SftpSSHCustomAuthEvent event = new SftpSSHCustomAuthEvent(this);
			// The one-element array carries the packet in and the reply out; an untouched event
			// returns the packet unchanged.
			event.packet = packet[0];
			try { eventListener.SSHCustomAuth(event); } catch (Throwable e) { handlerFailed(e); }
			packet[0] = event.packet;
		}
	}

	public void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, boolean[] accept)
	{
		if (eventListener != null)
		{
			SftpSSHServerAuthenticationEvent event = new SftpSSHServerAuthenticationEvent(this);
			event.hostKey = hostKey;
			event.fingerprint = fingerprint;
			event.keyAlgorithm = keyAlgorithm;
			// Starts from the caller's value, so a handler that leaves accept alone keeps the
			// engine's choice.
			event.accept = accept[0];
			try { eventListener.SSHServerAuthentication(event); } catch (Throwable e) { handlerFailed(e); }
			accept[0] = event.accept;
		}
	}

	public void fireSSHStatus(String message)
	{
		if (eventListener != null)
		{
			SftpSSHStatusEvent event = new SftpSSHStatusEvent(this);
			event.message = message;
			try { eventListener.SSHStatus(event); } catch (Throwable e) { handlerFailed(e); }
		}
	}

	public void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse)
	{
		if (eventListener != null)
		{
			SftpSSHKeyboardInteractiveEvent event = new SftpSSHKeyboardInteractiveEvent(this);
			event.name = name;
			event.instructions = instructions;
			event.prompt = prompt;
			// As with accept, the response starts from response[0] and is copied back after the
			// handler, even if it threw.
			event.response = response[0];
			event.echoResponse = echoResponse;
			try { eventListener.SSHKeyboardInteractive(event); } catch (Throwable e) { handlerFailed(e); }
			response[0] = event.response;
		}
	}
}
