/*
 * Implements an SFTP client on top of an SSH session. Each public operation stores its inputs in
 * fields such as targetPath, remoteFile or localFile and then calls runAction with an action code.
 * runAction refuses to start while another action is running, connects first when needed, performs
 * the requests, and in its finally block restores the previous action code. Requests are built by
 * newRequest and stamped with a length and an increasing request id by sendSftpPacket. Replies
 * come back through receiveResponse, which waits on lock until onChannelData has rebuilt a whole
 * packet from channel data into receivedPackets. Transfers run as LocalFileTransfer objects,
 * either a single file or path pairs taken from pendingTransfers, and report progress through the
 * TransferListener callbacks.
 */
package PriviVo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SftpClient extends SshClient
{

	// Constants.

	private static final String[] statusMessages =
	{
		"OK",
		"end of file reached",
		"no such file",
		"permission denied",
		"general failure",
		"bad message",
		"no connection",
		"connection lost",
		"unsupported"
	};

	// Instance variables.

	public int negotiatedVersion = 0;
	/**
	 * Version offered in the INIT request. The connect action stores the smaller of this and the
	 * server's reply in negotiatedVersion, which then selects the packet layouts used everywhere
	 * else.
	 */
	private int protocolVersion = 3;
	/**
	 * 0 or 1, enforced by setTransferMode; 1 enables ASCII marking in openRemoteFile and newline
	 * conversion in the transfer loops.
	 */
	private int transferMode = 0;
	/**
	 * True while one thread is writing a packet, so that sendSftpPacket never interleaves two
	 * packets on the channel.
	 */
	private boolean sendingPacket = false;
	private boolean expectingResponse = false;
	private boolean cancelled = false;
	/**
	 * Status code of the last STATUS reply; it is reset to 0 before each request. Callers read it
	 * after sendRequest returns to tell an accepted non-zero status (end of file, not found) apart
	 * from success.
	 */
	private int lastStatusCode = 0;
	/**
	 * Id read from the last non-VERSION reply, compared in receiveResponse against the id that was
	 * sent.
	 */
	private int lastResponseId = 0;
	/**
	 * 0 means idle. Any other value is the running action code, which also steers the open flags
	 * in openRemoteFile and the queue handling in processQueue.
	 */
	private int currentAction = 0;
	private SshChannel channel = null;
	private boolean resolveInitialPath = true;
	private String remotePath= "";
	private String remoteFile = "";
	private String targetPath = "";
	private String localFile = "";
	private boolean ignoreMaskCasing = true;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	/**
	 * Offset for the next single-file transfer; downloadFiles and uploadFiles reset it to 0 once
	 * that transfer is opened, so queued transfers always start at the beginning.
	 */
	private long startByte = 0;
	/**
	 * Bytes requested per READ and the size of the upload read buffer; setMaxFileData keeps it
	 * within 0x1000..0x20000.
	 */
	private int maxFileData = 0;
	/**
	 * Holds the 4-byte length prefix while it is being assembled across channel chunks; headerFill
	 * counts how many of its bytes are present.
	 */
	private byte[] header = null;
	private int headerFill = 0;
	/**
	 * Length of the packet being reassembled; payloadBuffer grows in onChannelData when a packet
	 * is larger than the buffer.
	 */
	private int payloadLength = 0;
	private byte[] payloadBuffer = null;
	private int payloadFill = 0;
	/**
	 * Complete incoming packets in arrival order, each with its type byte already consumed; filled
	 * by onChannelData and drained from the front by receiveResponse.
	 */
	private Vector receivedPackets = new Vector();
	/**
	 * 0 while reading a length prefix, 1 while reading the payload that follows it.
	 */
	private int state = 0;
	/**
	 * Id of the last request sent; sendSftpPacket increments it before writing each non-INIT
	 * packet.
	 */
	private int requestId = 0;
	private byte[] dirHandle = NO_HANDLE;
	private FileAttributes fileAttributes = null;
	private String fileTimeFormat = "";
	private Vector dirListing = new Vector();
	private boolean overwrite = false;
	private TransferListener listener = null;
	private byte[] serverEol = LineEndings.DEFAULT_SERVER;
	private byte[] localEol = LineEndings.DEFAULT_LOCAL;
	private boolean realTimeUpload = false;
	private boolean checkInterrupt = true;
	private int realTimeUploadAgeLimit = 1;
	/**
	 * Flat list in which each transfer occupies two entries, remote path then local path, consumed
	 * two at a time by processQueue.
	 */
	private Vector pendingTransfers = new Vector();
	private int simultaneousTransferLimit = 5;
	/**
	 * Only the values 2 and 3 are appended to REALPATH requests; any other value sends the path
	 * alone.
	 */
	private int realPathControlFlag = 1;
	/**
	 * Entry names dropped from listings, compared without regard to case in addDirEntry.
	 */
	private String[] ignoreEntries = new String[0];

	// Joins the two parts and turns backslashes into the path separator.
	private static String joinPath(String dir, String name)
	{
		return PathUtil.combine(dir, name).replaceAll("\\\\", SshAlgorithms.SEPARATOR);
	}

	/**
	 * The 4-byte header buffer and the payload buffer allocated by setMaxFileData must exist
	 * before the channel delivers any data to onChannelData.
	 */
	public SftpClient(Object listener, Object context)
	{
		super(listener, context);
		if (listener instanceof TransferListener)
			this.listener = (TransferListener)listener;
		header = new byte[4];
		setBlocking(true);
		setKeepAlive(true);
		setMaxFileData(32768);
		setEncoding("UTF8");
		setReceiveBufferSize(262144);
		setSendBufferSize(262144);
	}

	@Override
	public void setListener(Object listener)
	{
		if (listener instanceof TransferListener)
			this.listener = (TransferListener)listener;
		super.setListener(listener);
	}

	public void startAction(int action)
	{
		runAction(action);
	}

	public void setTargetPath(String name)
	{
		targetPath = name;
	}

	public void setIgnoreMaskCasing(boolean value)
	{
		ignoreMaskCasing = value;
	}

	public boolean isIgnoreMaskCasing()
	{
		return ignoreMaskCasing;
	}

	public void setMaxFileData(int value)
	{
		// Clamps the chunk size, then sizes the receive buffer so a DATA reply of that size plus
		// its framing fits. For example, 1000 becomes 4096 with a 32768-byte buffer, and 200000
		// becomes 131072 with a 131328-byte buffer.
		maxFileData = Math.max(0x1000, Math.min(value, 0x20000));
		payloadBuffer = new byte[Math.max(maxFileData + 256, 32768)];
	}

	public int getMaxFileData()
	{
		return maxFileData;
	}

	private String getLocalEol()
	{
		return StringUtil.bytesToText(localEol);
	}

	private void setLocalEol(String value)
	{
		localEol = StringUtil.textToBytes(value);
	}

	private String getServerEol()
	{
		return StringUtil.bytesToText(serverEol);
	}

	private void setServerEol(String value)
	{
		serverEol = StringUtil.textToBytes(value);
	}

	public void setTransferMode(int value)
	{
		// Any value other than 0 or 1 is rejected with code 202 and leaves the mode unchanged.
		if ((value == 0) || (value == 1))
			transferMode = value;
		else
			throw new SftpException(202, "TransferMode must be either tmBinary or tmASCII.");
	}

	public int getTransferMode()
	{
		return transferMode;
	}

	public void setOverwrite(boolean value)
	{
		overwrite = value;
	}

	public void setLocalFile(String value)
	{
		localFile = value;
	}

	public String getLocalFile()
	{
		return localFile;
	}

	public void setRemoteFile(String value)
	{
		remoteFile = value;
		// Clearing the cached attributes makes the next getFileAttributes call fetch them for the
		// new file.
		fileAttributes = null;
	}

	public String getRemoteFile()
	{
		return remoteFile;
	}

	public long getStartByte()
	{
		return startByte;
	}

	public void setStartByte(long value)
	{
		startByte = value;
	}

	public void changeDirectory(String name)
	{
		synchronized(lock)
		{
			setTargetPath(name);
			// Action 11 may run while disconnected; in that case the path is only joined, not
			// resolved on the server.
			runAction(11);
		}
	}

	public String getRemotePath()
	{
		synchronized(lock)
		{
			return remotePath;
		}
	}

	public void setResolveInitialPath(boolean value)
	{
		resolveInitialPath = value;
	}

	public boolean isResolveInitialPath()
	{
		return resolveInitialPath;
	}

	public void deleteFile(String name)
	{
		setTargetPath(name);
		runAction(6);
	}

	public void downloadFile()
	{
		runAction(3);
	}

	public void listDirectory()
	{
		runAction(8);
	}

	@Override
	protected void resetState()
	{
		// Action 1 connects and starts the sftp subsystem.
		runAction(1);
	}

	public void makeDirectory(String name)
	{
		setTargetPath(name);
		runAction(9);
	}

	public void removeDirectory(String name)
	{
		setTargetPath(name);
		runAction(10);
	}

	public void renameFile(String name)
	{
		setTargetPath(name);
		runAction(7);
	}

	public void uploadFile()
	{
		runAction(4);
	}

	@Override
	protected String handleOption(ConfigOption configOption)
	{
		// Each recognised option either answers a query with its current value as text or applies
		// the supplied value. NegotiatedProtocolVersion only answers queries, ReadLink only acts
		// on the set form and returns the link target, and any other name goes to the base class.
		String retCode = "";
		if (configOption.isNamed("FileTimeFormat"))
		{
			if (configOption.isQuery())
				retCode = fileTimeFormat;
			else
				fileTimeFormat = configOption.getValue();
		}
		else if (configOption.isNamed("TransferMode"))
		{
			if (configOption.isQuery())
				retCode = "" + getTransferMode();
			else
				setTransferMode(configOption.getIntValue());
		}
		else if (configOption.isNamed("DisableRealPath"))
		{
			// The option is the inverse of resolveInitialPath, so the value is negated in both
			// directions.
			if (configOption.isQuery())
				retCode = "" + !isResolveInitialPath();
			else
				setResolveInitialPath(!configOption.getBooleanValue());
		} 
		else if (configOption.isNamed("MaxFileData"))
		{
			if (configOption.isQuery())
				retCode = "" + getMaxFileData();
			else
				setMaxFileData(configOption.getIntValue());
		}
		else if (configOption.isNamed("ProtocolVersion"))
		{
			if (configOption.isQuery())
				retCode = "" + protocolVersion;
			else
				protocolVersion = configOption.getIntValue();
		}
		else if (configOption.isNamed("IgnoreFileMaskCasing"))
		{
			if (configOption.isQuery())
				retCode = "" + isIgnoreMaskCasing();
			else
				setIgnoreMaskCasing(configOption.getBooleanValue());
		}
		else if (configOption.isNamed("StartByte"))
		{
			if (configOption.isQuery())
				retCode = "" + getStartByte();
			else
				setStartByte(configOption.getLongValue());
		}
		else if (configOption.isNamed("ResetRemotePath"))
		{
			if (configOption.isQuery())
				retCode = remotePath;
			else
				setRemotePath(configOption.getValue());
		}
		else if (configOption.isNamed("LocalEOL"))
		{
			if (configOption.isQuery())
				retCode = "" + getLocalEol();
			else
				setLocalEol(configOption.getValue());
		}
		else if (configOption.isNamed("ServerEOL"))
		{
			if (configOption.isQuery())
				retCode = "" + getServerEol();
			else
				setServerEol(configOption.getValue());
		}
		else if (configOption.isNamed("RealTimeUpload"))
		{
			if (configOption.isQuery())
				retCode = "" + realTimeUpload;
			else
				realTimeUpload = configOption.getBooleanValue();
		}
		else if (configOption.isNamed("CheckInterrupt"))
		{
			if (configOption.isQuery())
				retCode = "" + checkInterrupt;
			else
				checkInterrupt = configOption.getBooleanValue();
		}
		else if (configOption.isNamed("RealTimeUploadAgeLimit"))
		{
			if (configOption.isQuery())
				retCode = "" + realTimeUploadAgeLimit;
			else
				realTimeUploadAgeLimit = configOption.getIntValue();
		}
		else if (configOption.isNamed("IgnoreEntries"))
		{
			if (configOption.isQuery())
				retCode = StringUtil.join(ignoreEntries, ",");
			else
				ignoreEntries = StringUtil.split(configOption.getValue(), ",", true, false);
		}
		else if (configOption.isNamed("SimultaneousTransferLimit"))
		{
			if (configOption.isQuery())
				retCode = "" + simultaneousTransferLimit;
			else
				simultaneousTransferLimit = configOption.getIntValue();
		}
		else if (configOption.isNamed("NegotiatedProtocolVersion") && configOption.isQuery())
		{
			retCode = "" + negotiatedVersion;
		}
		else if (configOption.isNamed("RealPathControlFlag"))
		{
			if (configOption.isQuery())
				retCode = "" + realPathControlFlag;
			else
				realPathControlFlag = configOption.getIntValue();
		}
		else if (configOption.isNamed("ReadLink") && !configOption.isQuery())
		{
			retCode = readLink(configOption.getValue());
		}
		else
		{
			// Let the base class look.
			retCode = super.handleOption(configOption);
		}
		return retCode;
	}

	public static String formatPacket(SftpPacket pkt, boolean outgoing, boolean logContents)
	{
		StringBuffer log = new StringBuffer();
		StringBuffer chars = new StringBuffer();
		log.append("[SFTP]");
		log.append((outgoing) ? "Outgoing" : "Incoming");
		log.append(" packet type ");
		// Outgoing packets still begin with the 4-byte length field, whereas queued incoming
		// packets start at their type byte, so the offset lands on the type byte in both cases.
		int offset = (outgoing) ? 4 : 0;
		String type = "------";
		log.append("(" + pkt.byteAt(offset) + ")");
		switch (pkt.byteAt(offset))
		{
		case 1:
			type = "SSH_FXP_INIT";
			break;
		case 2:
			type = "SSH_FXP_VERSION";
			break;
		case 3:
			type = "SSH_FXP_OPEN";
			break;
		case 4:
			type = "SSH_FXP_CLOSE";
			break;
		case 5:
			type = "SSH_FXP_READ";
			break;
		case 6:
			type = "SSH_FXP_WRITE";
			break;
		case 7:
			type = "SSH_FXP_LSTAT";
			break;
		case 8:
			type = "SSH_FXP_FSTAT";
			break;
		case 9:
			type = "SSH_FXP_SETSTAT";
			break;
		case 10:
			type = "SSH_FXP_FSETSTAT1";
			break;
		case 11:
			type = "SSH_FXP_OPENDIR";
			break;
		case 12:
			type = "SSH_FXP_READDIR";
			break;
		case 13:
			type = "SSH_FXP_REMOVE";
			break;
		case 14:
			type = "SSH_FXP_MKDIR";
			break;
		case 15:
			type = "SSH_FXP_RMDIR";
			break;
		case 16:
			type = "SSH_FXP_REALPATH";
			break;
		case 17:
			type = "SSH_FXP_STAT";
			break;
		case 18:
			type = "SSH_FXP_RENAME";
			break;
		case 19:
			type = "SSH_FXP_READLINK";
			break;
		case 20:
			type = "SSH_FXP_SYMLINK";
			break;
		case 101:
			type = "SSH_FXP_STATUS";
			break;
		case 102:
			type = "SSH_FXP_HANDLE";
			break;
		case 103:
			type = "SSH_FXP_DATA";
			break;
		case 104:
			type = "SSH_FXP_NAME";
			break;
		case 105:
			type = "SSH_FXP_ATTRS";
			break;
		}
		log.append(type);
		// Parsing a copy leaves the position of the caller's packet untouched.
		SftpPacket tempPacket = new SftpPacket(pkt.toByteArray());
		tempPacket.seek(offset);
		switch (pkt.byteAt(offset))
		{
		case 5:
			// Skips the type, id, handle string and 64-bit offset; the next int is the READ
			// length, or for WRITE the length prefix of the data.
			tempPacket.readByte();
			tempPacket.readInt();
			tempPacket.readString();
			tempPacket.readLong();
			// The length is masked to an unsigned value so that lengths above 2^31 do not print as
			// negative numbers.
			log.append(" (Len=" + ((long)tempPacket.readInt() & 0xFFFFFFFFL) + ")");
			break;
		case 6:
			tempPacket.readByte();
			tempPacket.readInt();
			tempPacket.readString();
			tempPacket.readLong();
			log.append(" (Len=" + ((long)tempPacket.readInt() & 0xFFFFFFFFL) + ")");
			break;
		case 17:
			tempPacket.readByte();
			tempPacket.readInt();
			log.append(" (Path=" + tempPacket.readEncodedString("UTF8") + ")");
			break;
		case 103:
			tempPacket.readByte();
			tempPacket.readInt();
			log.append(" (Len=" +  tempPacket.readInt() + ")");
			break;
		}
		if (logContents)
		{
			byte[] data = pkt.getBuffer();
			int len = pkt.length() - offset;
			// Rounds the dump up to whole rows of 16; for example, a 20-byte packet gives 32
			// cells, two rows, with the last 12 cells blank.
			int padded = len + (16 - (len % 16));
			log.append(data[offset]);
			log.append(".");
			int i = 0;
			while (i < padded)
			{
				log.append("\r\n");
				log.append(StringUtil.toHex(i, 4, true));
				log.append("  ");
				chars.setLength(0);
				for (int col = 0; col < 16; col++)
				{
					char ch;
					if (i < len)
					{
						log.append(StringUtil.toHex(data[offset + i], 1, true));
						// Only printable ASCII (32..126) is shown in the character column; every
						// other byte shows as '.'.
						if ((data[offset + i] >= 32) && (data[offset + i] <= 126))
							ch = (char)data[offset + i];
						else
							ch = '.';
					}
					else
					{
						log.append("  ");
						ch = ' ';
					}
					log.append(' ');
					chars.append(ch);
					i++;
				}
				log.append("  ").append(chars.toString());
			}
		}
		return log.toString();
	}

	private void logPacket(SftpPacket pkt, boolean outgoing)
	{
		// Packet logging omits the hex dump; formatPacket is called with logContents false.
		if (isLogPackets())
		{
			logMessage(formatPacket(pkt, outgoing, false));
		}
	}

	private void setRemotePath(String path)
	{
		remotePath = path;
	}

	private boolean isBusy()
	{
		synchronized(lock)
		{
			// These are the actions that poll checkInterrupt in a loop, so shutdown can stop them
			// through the cancelled flag.
			return (currentAction == 3)
				|| (currentAction == 4)
				|| (currentAction == 8);
		}
	}

	/**
	 * Cancels the action in progress.  When no download, upload or directory
	 * listing is running, the connection is shut down right away.
	 */
	@Override
	void shutdown()
	{
		if (isConnected())
		{
			// Busy is sampled before cancelled is set, because a running transfer has to notice
			// the flag and unwind itself rather than have the connection closed underneath it.
			boolean free = !isBusy();
			synchronized(lock)
			{
				// A second call while a cancel is pending returns at once; runAction clears the
				// flag when the next action starts.
				if (cancelled) return;

				cancelled = true;
				// Waking lock lets threads blocked in receiveResponse or checkInterrupt see the
				// cancel.
				SyncUtil.wake(lock);
			}
			if (free)
			{
				// If the client isn't already busy, go ahead and shutdown.
				super.shutdown();
				setConnectionState(false, false);
			}
		}
	}

	private void runAction(int newAction)
	{
		int oldAction;

		synchronized(lock)
		{
			oldAction = currentAction;

			// Action 0 is a shutdown request and never claims currentAction.
			if (newAction == 0)
			{
				shutdown();
				return;
			}

			// Checked under lock, so two threads cannot both start an action.
			if (currentAction != 0)
			{
				throw new SftpException(143, "Busy performing current action.");
			}
			switch(newAction)
			{
			// The following actions must be able to execute even when we haven't yet connected.
			case 1:
			case 2:
			case 11:
				break;
			default:
				// The connect runs as a nested runAction while currentAction is still 0. It passes
				// the busy check and restores currentAction to 0 in its finally block before this
				// action claims it.
				if (!isConnected()) startAction(1);
				break;
			}

			// Sanity check complete.  Set up the new action.
			currentAction = newAction;
			cancelled = false;
		}

		prepareAction();
		switch (newAction)
		{

			case 1 : // Connect and start the sftp subsystem.
				try
				{
					// Marks the base connection as connected before the session channel is opened.
					super.setConnected(true);

					prepareAction();

					channel = openChannel("session");
					try
					{
						startService(channel, "subsystem", "sftp");
					}
					catch (SftpException ex)
					{
						logMessage("Request for sftp subsystem failed; attempting fallback.");
						// When the subsystem request fails, the SFTP packets are sent over a plain
						// shell channel instead.
						startService(channel, "shell", null);
					}

					// INIT has no request id (see newRequest), and its VERSION reply skips the id
					// check in receiveResponse.
					SftpPacket pkt = newRequest((byte)1);
					pkt.writeInt(protocolVersion);
					pkt = sendRequest(pkt, (byte)2, 0, "FXP initialization");
					int version = pkt.readInt();
					// For example, offering 3 to a server that answers 6 yields 3.
					negotiatedVersion = Math.min(protocolVersion, version);

					// Above version 3 the server may announce its newline convention as an extension.
					while (pkt.position() < pkt.length() && negotiatedVersion > 3)
					{
						String extension_name = pkt.readString();
						String extension_data = pkt.readString();
						if (extension_name.equals("newline"))
						{
							serverEol = StringUtil.textToBytes(extension_data);
							break;
						}
					}
					logMessage("Negotiated SFTP protocol draft version: " + negotiatedVersion);

					if (resolveInitialPath)
					{
						// Force path resolution.
						try
						{
							// On failure the error is reported but the connect still succeeds: the
							// code retries with "." and otherwise leaves remotePath empty.
							remotePath = canonicalizePath(remotePath);
						}
						catch (SftpException ex)
						{
							String msg = "Could not resolve initial remote path \"" + remotePath + "\": " + ex.getMessage();
							onErrorCode(ex.getCode(), msg);
							try
							{
								if (!remotePath.equals("."))
								{
									remotePath = canonicalizePath(".");
								}
								else
								{
									remotePath = "";
								}
							}
							catch (SftpException ex2)
							{
								msg = "Could not resolve initial remote path \".\": " + ex2.getMessage();
								onErrorCode(ex2.getCode(), msg);
								remotePath = "";
							}
						}
					}
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
							// A connect keeps targetPath because it may be running nested inside
							// another action that still needs it; every other action clears it
							// when it finishes.
							if (currentAction != 1)
							{
								targetPath = "";
							}
							currentAction = oldAction;
							processEvents();
					}
				}
				break;

			case 11 : // Change directory.
				try
				{
					String path = targetPath;
					// An empty target refreshes the current directory, since "." is joined onto
					// remotePath and resolved again.
					if ((path == null) || (path.length() == 0))
						path = ".";

					if ((remotePath != null) && (remotePath.length() > 0))
						path = joinPath(remotePath, path);

					// Resolving through canonicalizePath also gives the stored path a trailing
					// separator.
					if (isConnected() && resolveInitialPath)
						remotePath = canonicalizePath(path);
					else
						remotePath = path; // If not resolving path, just blindly change the path.
					// A cached listing no longer matches the new directory.
					dirListing.clear();
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 3 : // Download.
				try
				{
					downloadFiles();
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 4 : // Upload; fall through.
			// Appending shares the upload loop; openRemoteFile tells the two apart by
			// currentAction when it picks open flags and the starting offset.
			case 5 : // Append.
				try
				{
					uploadFiles();
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 8 : // List directory.
				try
				{
					listDirectoryEntries();
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 6 : // Delete file.
				try
				{
					String full_path;
					// Paths starting with ROOT_PREFIX are used as given; anything else is taken as
					// relative to remotePath.
					if (targetPath.startsWith(ROOT_PREFIX))
						full_path = targetPath;
					else
						full_path = joinPath(remotePath, targetPath);
					SftpPacket pkt = newRequest((byte)13);
					pkt.writeString(full_path, getEncoding());
					sendRequest(pkt, (byte)101, 0, "File delete");
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 7 : // Rename file.
				try
				{
					String full_path = targetPath;
					if (!targetPath.startsWith(ROOT_PREFIX))
						full_path = joinPath(remotePath, full_path);
					// Version 1 is rejected with code 1104 before any request is sent. Otherwise
					// the file named by remoteFile in remotePath is renamed to the path built from
					// targetPath.
					if (negotiatedVersion == 1)
					{
						String msg = "Server does not support renaming (version " + negotiatedVersion + ").";
						throw new SftpException(1104, msg);
					}
					else
					{
						String old_path = joinPath(remotePath, remoteFile);
						SftpPacket pkt = newRequest((byte)18);
						pkt.writeString(old_path, getEncoding());
						pkt.writeString(full_path, getEncoding());
						sendRequest(pkt, (byte)101, 0, "File rename");
					}
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 9 : // Make directory.
				try
				{
					String full_path;

					// If not absolute, make relative to current.
					if (targetPath.startsWith(SshAlgorithms.SEPARATOR))
						full_path = "/";
					else
						full_path = remotePath;

					// Creates each missing level in turn. For "a/b" the code checks remotePath/a
					// and then remotePath/a/b, and sends MKDIR only for those that pathExists
					// reports missing.
					String[] segments = StringUtil.tokenize(targetPath, SshAlgorithms.SEPARATOR);
					for (int idx = 0; idx < segments.length; idx++)
					{
						full_path = joinPath(full_path, segments[idx]);
						if (!pathExists(full_path))
						{
							SftpPacket pkt = newRequest((byte)14);
							pkt.writeString(full_path, getEncoding());
							// An attribute flags word of 0; from version 4 on, a byte of value 2
							// follows it.
							pkt.writeInt(0); // No attributes.
							if (negotiatedVersion >= 4)
							{
								pkt.writeByteValue(2);
							}
							sendRequest(pkt, (byte)101, 0, "Make directory");
						}
					}
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 10 : // Remove directory.
				try
				{
					String full_path;
					if (targetPath.startsWith(SshAlgorithms.SEPARATOR))
						full_path = targetPath;
					else
						full_path = joinPath(remotePath, targetPath);
					SftpPacket pkt = newRequest((byte)15);
					pkt.writeString(full_path, getEncoding());
					sendRequest(pkt, (byte)101, 0, "Remove directory");
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 12 : // Update remote file properties.
				try
				{
					// The attributes to apply must have been assigned beforehand; action 13 or
					// getFileAttributes fills this field.
					if (fileAttributes == null)
					{
						throw new SftpException(1100, "FileAttributes must be set to a valid value before attempting to update remote file properties.");
					}
					else
					{
						LocalFileTransfer trans = null;
						try
						{
							// Use a file handle on protocol versions that support one.
							if (negotiatedVersion >= 4)
								trans = openRemoteFile(remoteFile, startByte);
							SftpPacket pkt;
							if (trans != null)
							{
								pkt = newRequest((byte)10);
								pkt.writeBytes(trans.getData());
							}
							else
							{
								String full_path = joinPath(remotePath, remoteFile);
								pkt = newRequest((byte)9);
								pkt.writeString(full_path, getEncoding());
							}
							fileAttributes.writeTo(pkt, negotiatedVersion);
							sendRequest(pkt, (byte)101, 0, "Set file properties");
						}
						finally
						{
							// Release the file handle if it was opened.
							if (negotiatedVersion >= 4 && isConnected() && trans != null)
							{
								releaseHandle(trans.getData());
							}
						}
					}
					// Re-fetch file attributes from the server.
					fileAttributes = fetchFileAttributes(remoteFile);
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			case 13 : // Query remote file properties.
				try
				{
					fileAttributes = fetchFileAttributes(remoteFile);
				}
				catch (SftpException ex)
				{
					handleError(ex);
				}
				finally
				{
					finishAction();
					synchronized(lock)
					{
						if (currentAction != 1)
						{
							targetPath = "";
						}
						currentAction = oldAction;
						processEvents();
					}
				}
				break;

			default :
				finishAction();
				synchronized(lock)
				{
					if (currentAction != 1)
					{
						targetPath = "";
					}
					currentAction = oldAction;
					processEvents();
				}
				break;
		}
	}

	private FileAttributes fetchFileAttributes(String path)
	{
		String full_path = path;
		if (!full_path.startsWith(ROOT_PREFIX))
			full_path = joinPath(remotePath, full_path);
		SftpPacket pkt = newRequest((byte)17);
		pkt.writeString(full_path, getEncoding());
		// From version 4 on, STAT carries a requested-attribute mask; 0xFFFF is sent here, whereas
		// pathExists sends 0.
		if (negotiatedVersion >= 4) pkt.writeInt(0xFFFF);
		pkt = sendRequest(pkt, (byte)105, 0, "Get file properties");
		// The returned attributes are parsed from the ATTRS reply; any other reply type has
		// already been turned into an exception by receiveResponse.
		return new FileAttributes(pkt, negotiatedVersion);
	}

	/**
	 * Leaves zero placeholders for the length and, for every type except INIT, the request id;
	 * sendSftpPacket fills both in just before sending.
	 */
	private SftpPacket newRequest(byte pkt_type)
	{
		SftpPacket pkt = new SftpPacket();
		pkt.writeInt(0);
		pkt.writeByte(pkt_type); // Specific packet type.
		if (pkt_type != 1)
			pkt.writeInt(0); // Default Request Id, for all but INIT.
		return pkt;
	}

	/**
	 * requestId is read after sendSftpPacket has incremented it, so it matches the id stamped on
	 * this packet. A STATUS reply carrying 0 or success_code is returned instead of thrown.
	 */
	private SftpPacket sendRequest(SftpPacket pkt, byte rsp_type, int success_code, String action_description)
	{
		SftpPacket response;
		try
		{
			synchronized(lock)
			{
				expectingResponse = true;
				lastStatusCode = 0;
			}
			sendSftpPacket(pkt);
			response = receiveResponse(rsp_type, success_code, requestId, action_description);
		}
		finally
		{
			synchronized(lock)
			{
				expectingResponse = false;
				SyncUtil.wake(lock);
			}
		}
		return response;
	}

	@Override
	protected boolean isKeysExchanged()
	{
		// Also reports false while a key exchange is pending, which holds sendSftpPacket back
		// until the exchange finishes.
		return super.isKeysExchanged() && !keyExchangePending;
	}

	private void sendSftpPacket(SftpPacket pkt)
	{
		// Wait for any pending packet to go out.
		synchronized(lock)
		{
			// Waits first for any other sender, then for key exchange, and only then claims
			// sendingPacket.
			while (sendingPacket)
			{
				waitForSignal();
			}
			// If keys are being exchanged, wait until exchange takes place.
			if (!sendingPacket)
			{
				while (!isKeysExchanged())
				{
					waitForSignal();
				}
			}
			sendingPacket = true;
		}

		// Finally, send the packet.
		try
		{
			// The length field excludes itself; for example, a 17-byte buffer gets the value 13.
			pkt.putInt(0, pkt.length() - 4);
			// Only INIT (type 1) has no id field to patch.
			if (!(pkt.byteAt(4) == 1))
			{
				requestId++;
				pkt.putInt(5, requestId);
			}
			channel.write(pkt.getBuffer(), 0, pkt.length());
		}
		finally
		{
			// Logging and releasing sendingPacket happen even when the channel write throws, so
			// later senders are not left waiting.
			logPacket(pkt, true);
			synchronized(lock)
			{
				sendingPacket = false;
				SyncUtil.wake(lock);
			}
		}
	}

	protected SftpPacket receiveResponse(int rsp_type, int success_code, int packet_id, String action_description)
	{
		synchronized(lock)
		{
			expectingResponse = true;
			try
			{
				while (receivedPackets.size() == 0)
				{
					// A wake without a packet rechecks the connection, so a disconnect ends the
					// wait with code 1001.
					waitForSignal();
					if (!isConnected())
					{
						throw new SftpException(1001,
							"Encountered error while waiting for packet: server disconnected.");
					}
				}
			}
			finally
			{
				expectingResponse = false;
				SyncUtil.wake(lock);
			}
		}

		// Replies are taken strictly from the head of the queue, so callers must collect responses
		// in the order their requests were sent; an id mismatch raises 1105.
		SftpPacket response = (SftpPacket)receivedPackets.elementAt(0);
		receivedPackets.removeElementAt(0);

		// Look for errors.
		int packet_type = packetType(response);
		if (packet_type != 2)
		{
			lastResponseId = response.readInt();
			if (!(lastResponseId == packet_id))
			{
				String msg = action_description + " failed: received invalid response from server " +
					"(expected response id " + packet_id + "; received " + lastResponseId + ").";
				throw new SftpException(1105, msg);
			}
		}
		if (packet_type == 101)
		{
			// Did an error occur?
			lastStatusCode = response.readInt();
			// Status 0 always passes, and so does the caller's success_code. For example,
			// listDirectoryEntries passes 1, so end of file comes back as a STATUS packet instead
			// of an exception.
			if ((lastStatusCode != 0) && (lastStatusCode != success_code))
			{
				String status_text;
				if (negotiatedVersion > 2)
				{
					status_text = response.readEncodedString(getEncoding());
				}
				else
				{
					// Before version 3 no message text is sent, so it is taken from statusMessages
					// indexed by the code.
					status_text = statusMessages[lastStatusCode];
				}
				String msg = action_description + " failed [" + lastStatusCode + "]";
				if (status_text != null && status_text.length() > 0)
				{
					msg += ": " + status_text;
				}
				if (!msg.endsWith("."))
				{
					msg += ".";
				}
				throw new SftpException(1103, msg);
			}
		}
		else if (packet_type != rsp_type)
		{
			String msg = action_description + " failed: received invalid response from server " +
				"(expected response type " + rsp_type + "; received " + packet_type + ").";
			throw new SftpException(1105, msg);
		}

		// Blocks until the channel window is open again before handing the reply back.
		while (channel.getWindowSize() <= 0)
		{
			waitForSignal();
		}

		logPacket(response, false);

		return response;
	}

	private void closeHandle(byte[] handle)
	{
		// Nothing is sent when disconnected or when the handle is NO_HANDLE, so closeDirectory can
		// run safely in finally blocks.
		if (isConnected() && !ByteArrayBuilder.contentEquals(handle, NO_HANDLE))
		{
			SftpPacket pkt = newRequest((byte)4);
			pkt.writeBytes(handle);
			sendRequest(pkt, (byte)101, 0, "Close file handle");
		}
	}

	private void openDirectory(String path)
	{
		SftpPacket pkt = newRequest((byte)11);
		pkt.writeString(path, getEncoding());
		pkt = sendRequest(pkt, (byte)102, 0, "Open remote directory");
		dirHandle = pkt.readBytes();
	}

	private void closeDirectory()
	{
		closeHandle(dirHandle);
		// Resetting to NO_HANDLE makes a second close do nothing.
		dirHandle = NO_HANDLE;
	}

	private void listDirectoryEntries()
	{
		dirListing.clear();
		SftpPacket pkt;
		// An empty remotePath is rejected with 1106 before any directory is opened.
		if (remotePath == null || remotePath.length() == 0)
		{
			throw new SftpException(1106, "You must set RemotePath before attempting to list the directory.");
		}
		openDirectory(remotePath);
		try
		{
			boolean done = false;
			onStartTransfer(1, "", remotePath);
			while (!done)
			{
				checkInterrupt();

				// Send a request to read from the remote directory.
				pkt = newRequest((byte)12);
				pkt.writeBytes(dirHandle);
				// Sends READDIR repeatedly. Each NAME reply carries a count of entries; versions 3
				// and earlier add a long name, and later versions reuse the short name for it.
				pkt = sendRequest(pkt, (byte)104, 1, "Read remote directory");
				if (packetType(pkt) == 104)
				{
					int count = pkt.readInt();
					for (int idx = 0; idx < count; idx++)
					{
						String short_name = pkt.readEncodedString(getEncoding());
						String long_name;
						if (negotiatedVersion <= 3)
						{
							long_name = pkt.readEncodedString(getEncoding());
						}
						else
						{
							long_name = short_name;
						}

						FileAttributes attrs = new FileAttributes(pkt, negotiatedVersion);

						DirEntry de = new DirEntry(long_name, short_name,
							attrs.entryType, attrs.size, formatTime(attrs.modifiedTime, "MM/dd/yyyy HH:mm:ss"));
						// Add unless filtered.
						if (remoteFile == null || remoteFile.length() == 0
							|| FileMask.matches(short_name, remoteFile, ignoreMaskCasing))
						{
							addDirEntry(de);
						}
					}
				}
				else if (packetType(pkt) == 101)
				{
					// A STATUS reaching this point has code 0 or 1, since receiveResponse throws
					// on any other code, so it ends the loop.
					done = (lastStatusCode == 1) || (lastStatusCode == 0);
				}
			}
		}
		finally
		{
			// The directory handle is closed even when interrupted; onEndTransfer fires only when
			// listing ran to the end.
			closeDirectory();
		}
		onEndTransfer(1, "", remotePath);
	}

	private LocalFileTransfer openRemoteFile(String remote_file, long start)
	{
		// An empty name is rejected with code 1107.
		if (remote_file.length() == 0)
		{
			throw new SftpException(1107, "You must set RemoteFile before attempting a download or upload.");
		}

		// Make relative paths absolute.
		String full_path = remote_file;
		if (!full_path.startsWith(ROOT_PREFIX))
			full_path = joinPath(remotePath, full_path);

		// For downloads and appends to an existing file, query the file's current attributes before opening it.
		FileAttributes orig_attributes = null;
		// Downloads, and appends to a file that already exists, first STAT the file. Its size
		// drives download progress and the append offset.
		if (currentAction == 3
			|| ((currentAction == 5
				&& pathExists(remote_file))))
		{
			orig_attributes = fetchFileAttributes(remote_file);
		}

		// Open remote file.
		SftpPacket pkt = newRequest((byte)3);
		pkt.writeString(full_path, getEncoding());
		int flags;
		// The open flags depend on the action and the protocol version. From version 5 on, an
		// extra int is written before the flags word.
		switch(currentAction)
		{
			case 3 :
				if (negotiatedVersion >= 5) pkt.writeInt(129);
				flags = (negotiatedVersion <= 4) ? 1 : 2;
				break;
			case 4 :
				if (negotiatedVersion >= 5) pkt.writeInt((start > 0) ? 262 : 258);
				if (negotiatedVersion <= 4)
					flags = (start == 0) ? (overwrite ? 0x1a : 0x2a) : 2;
				else
					flags = overwrite ? 1 : 0;
				break;
			case 5 :
				if (negotiatedVersion >= 5) pkt.writeInt(262);
				flags = (negotiatedVersion <= 4) ? 14 : 11;
				break;
			case 12 :
				if (negotiatedVersion >= 5) pkt.writeInt(258);
				flags = (negotiatedVersion <= 4) ? 1 : 2;
				break;
			default :
				flags = 0;
				break;
		}
		// Mark ASCII transfers on version 4 and later.
		if (transferMode == 1 && negotiatedVersion >= 4)
		{
			if (negotiatedVersion == 4)
			{
				flags |= 0x40;
			}
			else
			{
				flags |= 0x20;
			}
		}
		pkt.writeInt(flags);
		// The OPEN request carries an attribute block with flag 1 and size 0.
		FileAttributes attrs = new FileAttributes();
		attrs.setFlags(1);
		attrs.setSize(0);
		attrs.writeTo(pkt, negotiatedVersion);
		pkt = sendRequest(pkt, (byte)102, 0, "Open remote file");
		LocalFileTransfer trans = new LocalFileTransfer(remote_file, pkt.readBytes());
		// An append starts writing at the remote file's current size; for example, an existing
		// 5000-byte file gets its first WRITE at offset 5000. Other actions start at the given
		// offset.
		if ((currentAction != 5) || (orig_attributes == null))
			trans.setOffset(start);
		else
			trans.setOffset(orig_attributes.size);
		if (orig_attributes != null)
		{
			trans.setSize(orig_attributes.size);
		}
		return trans;
	}

	private void releaseHandle(byte[] handle) throws SftpException
	{
		closeHandle(handle);
	}

	/** Closes a transfer whose local side could not be set up and releases its remote file; errors are ignored. */
	private void releaseQuietly(LocalFileTransfer trans)
	{
		try
		{
			trans.close();
			releaseHandle(trans.getData());
		}
		catch (SftpException ex)
		{
			// Ignore.
		}
	}

	private void processQueue(Vector transfer_list) throws SftpException
	{
		synchronized(lock)
		{
			// Takes whole pairs only, up to the limit. For example, with a limit of 5, two
			// transfers running and four queued pairs, three are opened and one pair stays queued.
			while ((pendingTransfers.size() >= 2) && (transfer_list.size() < simultaneousTransferLimit))
			{
				// Make sure we are still connected.
				if (!isConnected()) throw new SftpException(32000,
					"Connection closed unexpectedly.");

				String remote_path = (String)pendingTransfers.get(0);
				String local_path = (String)pendingTransfers.get(1);
				pendingTransfers.removeElementAt(0);
				pendingTransfers.removeElementAt(0);
				try
				{
					LocalFileTransfer trans;
					if (currentAction == 3)
					{
						trans = openRemoteFile(remote_path, 0);
						try
						{
							trans.openOutput(local_path, overwrite);
						}
						catch (SftpException ex)
						{
							// If the local file cannot be created, the remote handle just opened
							// is released before the error is reported.
							releaseQuietly(trans);
							throw ex;
						}
						onStartTransfer(1, trans.getLocalName(), trans.getRemoteName());
					}
					else
					{
						InputStream stream = null;
						try
						{
							long[] length = new long[] {0};
							// The local file is opened first, and length[0] receives its size, so
							// a missing local file fails before any remote file is opened.
							stream = LocalFileTransfer.openInput(local_path, length, 0);
							trans = openRemoteFile(remote_path, 0);
							trans.setInput(local_path, stream, true);
							trans.setSize(length[0]);
							onStartTransfer(0, trans.getLocalName(), trans.getRemoteName());
						}
						catch (SftpException ex)
						{
							// Release the local file if there was a problem.
							if (stream != null)
							{
								try
								{
									stream.close();
								}
								catch (IOException ex2)
								{
									// Ignore.
								}
							}
							throw ex;
						}
					}
					if (trans != null)
						transfer_list.add(trans);
				}
				catch (SftpException ex)
				{
					// A failing pair is reported through onError and skipped; the loop goes on
					// with the next pair.
					onError(ex.getCode(), ex.getMessage(), local_path, remote_path);
				}
			}
		}
	}

	private String readLink(String link)
	{
		if (negotiatedVersion < 3)
			throw new SftpException(1103, "Not supported for SFTP version " + negotiatedVersion);
		SftpPacket pkt = newRequest((byte)19);
		pkt.writeString(link, getEncoding());
		// Status 5 is let through sendRequest and turned into a 1106 error naming the link.
		pkt = sendRequest(pkt, (byte)104, 5, "Read link.");
		if (lastStatusCode == 5)
		{
			String msg = "Cannot resolve symbol link \"" + link + "\": link target does not exist.";
			throw new SftpException(1106, msg);
		}
		else
		{
			pkt.readInt(); // Ignore count. There should only be one.
			return pkt.readEncodedString(getEncoding());
		}
	}

	private void downloadFiles()
	{
		// Keep track of transfers in progress.
		Vector transfer_list = new Vector();
		boolean from_queue = true;
		boolean single_file = false;

		// Enqueue the first transfer.
		synchronized(lock)
		{
			// With queued pairs the transfers come from the queue; otherwise remoteFile and
			// localFile, or a caller-supplied outputStream, form one transfer.
			if (pendingTransfers.size() > 0)
			{
				processQueue(transfer_list);
			}
			else
			{
				single_file = true;
				LocalFileTransfer remote_request = openRemoteFile(remoteFile, startByte);
				try
				{
					if (outputStream != null)
						remote_request.setOutput(outputStream, closeStreams);
					else
						remote_request.openOutput(localFile, overwrite);
				}
				catch (SftpException ex)
				{
					releaseQuietly(remote_request);
					throw ex;
				}
				transfer_list.add(remote_request);
				onStartTransfer(1, remote_request.getLocalName(), remote_request.getRemoteName());
				startByte = 0;
				from_queue = false;
			}
		}
		
		// Make sure we are still connected.
		if (!isConnected())
			throw new SftpException(32000,
				"Connection closed unexpectedly.");

		// Run the transfers until all are finished.
		synchronized(lock)
		{
			try
			{
				while (true)
				{
					boolean done = false;

					// Each pass sends one READ for every open transfer in turn, so queued
					// downloads progress side by side.
					for (int idx = 0; idx < transfer_list.size(); idx++)
					{
						// If we aren't connected, raise an appropriate error.
						if (!isConnected())
							throw new SftpException(32000,
								"Connection closed unexpectedly.");

						checkInterrupt();
						processEvents();
		
						LocalFileTransfer transfer = (LocalFileTransfer)transfer_list.get(idx);
						boolean complete = transfer.isClosed();
						if (complete)
						{
							done = true;
						}
						else
						{
							SftpException caught_ex = null;
							try
							{
								// Send a request to read from the remote file.
								SftpPacket pkt = newRequest((byte)5);
								pkt.writeBytes(transfer.getData());
								pkt.writeLong(transfer.getOffset());
								pkt.writeInt(maxFileData);
								// Passing 1 as success_code makes end of file return as a STATUS
								// packet, which marks the transfer complete.
								pkt = sendRequest(pkt, (byte)103, 1, "Remote remote file");
								if (packetType(pkt) == 103)
								{
									byte[] data = pkt.readBytes();
									// Move offset for next read.
									transfer.setOffset(transfer.getOffset() + data.length);
	
									// Write data to the local file.
									if (transferMode == 1 && needsEolConversion())
									{
										// Server line endings are replaced by local ones while
										// writing, so the local file can differ in length from the
										// remote one.
										writeWithSubstitution(transfer.getOutput(), data, serverEol, localEol);
									}
									else
									{
										transfer.getOutput().write(data);
									}
	
									// Calculate percent complete.
									int percent;
									if (transfer.getSize() != 0)
									{
										// For example, offset 16384 of a 65536-byte file gives 25.
										// An unknown size of 0 reports -1.
										percent = (int)((double)transfer.getOffset() / transfer.getSize() * 100);
									}
									else
									{
										percent = -1;
									}
	
									// Fire event with close file request if cancelled.
									boolean[] cancel = {false};
									onTransfer(1,
										transfer.getLocalName(), transfer.getRemoteName(), transfer.getOffset(), percent, data, cancel);
									// A listener that sets cancel[0] ends this transfer normally,
									// not with an error.
									if (cancel[0]) complete = true;
								}
								else if (packetType(pkt) == 101)
								{
									complete = lastStatusCode == 1;
								}
							}
							catch (SftpException ex)
							{
								caught_ex = ex;
							}
							catch (IOException ex)
							{
								String msg = "Cannot write LocalFile: " + SftpException.describe(ex);
								caught_ex = new SftpException(304, msg);
							}

							// Clean up the local and remote handles if necessary.
							if (complete || (caught_ex != null))
							{
								transfer.close();
								// The remote handle is kept when the error code is 201.
								if ((caught_ex == null) || (caught_ex.getCode() != 201))
								{
									try
									{
										// Release remote file.
										releaseHandle(transfer.getData());
									}
									catch (SftpException ex)
									{
										caught_ex = ex;
									}
								}
								done = true;
							}

							if (caught_ex != null)
							{
								// Re-throw the error if fewer than two files were requested.
								if (single_file)
								{
									throw caught_ex;
								}
								else
								{
									// Otherwise report the error and continue.
									onError(caught_ex.getCode(), caught_ex.getMessage(),
										transfer.getLocalName(), transfer.getRemoteName());
								}
							}
							else if (complete)
							{
								onEndTransfer(1,
									transfer.getLocalName(), transfer.getRemoteName());
							}
						}
					}

					// Remove finished transfers.
					for (int idx = 0; done && idx < transfer_list.size();)
					{
						if (((LocalFileTransfer)transfer_list.get(idx)).isClosed())
						{
							transfer_list.removeElementAt(idx);
						}
						else
						{
							idx++;
						}
					}

					// Start further queued transfers when working from the queue.
					if (from_queue)
					{
						// Queued transfers are topped up after each pass, and the loop ends only
						// when no transfer remains open.
						idle(1);
						processQueue(transfer_list);
					}

					// Recalculate the size after processing the queue.
					int size = transfer_list.size();
					if (size <= 0) break;
					// Once more than one transfer has been seen, single_file stays false for the
					// rest of the action.
					single_file = single_file && size <= 1;
				}
			}
			finally
			{
				// Double make sure all local files are closed.
				for (int idx = 0; idx < transfer_list.size(); idx++)
				{
					LocalFileTransfer transfer = (LocalFileTransfer)transfer_list.get(idx);
					if (!transfer.isClosed()) transfer.close();
				}
			}
		}
	}

	/**
	 * Uploads the local file, or the queued files when transfers are queued.
	 */
	private void uploadFiles()
	{
		// Keep track of transfers in progress.
		Vector transfer_list = new Vector();
		Vector requestQueue = null;
		boolean single_file = false;

		// Start the first file transfer.
		synchronized(lock)
		{
			prepareAction();
			if (pendingTransfers.size() > 0)
			{
				processQueue(transfer_list);
			}
			else
			{
				single_file = true;
				long[] length = new long[] {0};
				InputStream stream = null;
				try
				{
					// When the caller has supplied inputStream, no local file is opened and the
					// transfer size is left unset.
					if (inputStream == null)
						stream = LocalFileTransfer.openInput(localFile, length, startByte);
				}
				catch (SftpException ex)
				{
					if (stream != null)
					{
						try
						{
							stream.close();
						}
						catch (IOException ex2)
						{
							// Ignore.
						}
					}
					throw ex;
				}
				LocalFileTransfer trans;
				try
				{
					trans = openRemoteFile(remoteFile, startByte);
				}
				catch (SftpException ex)
				{
					// Release the local file if there was a problem.
					if (stream != null)
					{
						try
						{
							stream.close();
						}
						catch (IOException ex2)
						{
							// Ignore.
						}
					}
					if (inputStream != null)
					{
						// A caller-supplied stream is closed on failure only when closeStreams
						// allows it.
						if (closeStreams)
						{
							try
							{
								inputStream.close();
							}
							catch (IOException ex2)
							{
								// Ignore.
							}
						}
					}
					throw ex;
				}
				try
				{
					if (inputStream != null)
					{
						trans.setInput("", inputStream, closeStreams);
					}
					else
					{
						trans.setInput(localFile, stream, true);
						trans.setSize(length[0]);
					}
				}
				catch (SftpException ex)
				{
					releaseQuietly(trans);
					throw ex;
				}
				transfer_list.add(trans);
				onStartTransfer(0, trans.getLocalName(), trans.getRemoteName());
				startByte = 0;
				// A single upload pipelines its write requests.
				requestQueue = new Vector();
			}
		}

		// Make sure we are still connected.
		if (!isConnected())
			throw new SftpException(32000,
				"Connection closed unexpectedly.");

		synchronized(lock)
		{
			try
			{
				Vector pendingWrites = requestQueue;
				byte[] data_buffer = new byte[maxFileData];
				// Start looping through the file transfer list.
				while (true)
				{
					boolean done = false;
					for (int idx = 0; idx < transfer_list.size(); idx++)
					{
						// If we aren't connected, raise an appropriate error.
						if (!isConnected())
							throw new SftpException(32000,
								"Connection closed unexpectedly.");

						checkInterrupt();
						processEvents();
		
						LocalFileTransfer trans = (LocalFileTransfer)transfer_list.get(idx);
						boolean complete = trans.isClosed();
						if (complete)
						{
							done = true;
						}
						else
						{
							// In real-time mode each transfer gets a deadline
							// realTimeUploadAgeLimit seconds ahead; each successful write pushes
							// it forward.
							if (realTimeUpload && trans.getDeadline() == null)
								trans.setDeadline(new DateFormatter().plusSeconds(realTimeUploadAgeLimit));
							SftpException caught_ex = null;
							int read;
							byte[] outbuffer = null;
							try
							{
								read = trans.getInput().read(data_buffer, 0, data_buffer.length);
								if (read <= 0)
								{
									// With no data available, a real-time upload skips to the next
									// transfer until its deadline passes; only then does the file
									// count as finished.
									if (realTimeUpload)
									{
										// Keep waiting for data until the deadline has passed.
										if (trans.getDeadline().compareTo(DateFormatter.now()) > 0)
										{
											continue; // Try again.
										}
									}
									complete = true;
								}
								if (!complete)
								{
									// Send a request to write to the remote file.
									SftpPacket pkt = newRequest((byte)6);
									pkt.writeBytes(trans.getData());
									pkt.writeLong(trans.getOffset());
									if (transferMode == 1 && needsEolConversion())
									{
										// The buffer can grow: with a 1-byte local and a 2-byte
										// server line ending, 100 bytes holding 10 line endings
										// become 110, and the expected size rises by 10.
										outbuffer = replaceBytes(data_buffer, localEol, serverEol, read);
										int converted = outbuffer.length;
										pkt.writeData(outbuffer, 0, converted);
										if (!realTimeUpload)
										{
											trans.setSize(trans.getSize() + (converted - read));
										}
										read = converted;
									}
									else
									{
										pkt.writeData(data_buffer, 0, read);
										outbuffer = new byte[read];
										System.arraycopy(data_buffer, 0, outbuffer, 0, outbuffer.length);
									}
	
									SftpException pending_ex = null;
									lastStatusCode = 0;
									if (pendingWrites == null)
									{
										sendRequest(pkt, (byte)101, 0, "Write remote file");
									}
									else
									{
										// The id is recorded after sending. Any replies already
										// queued are matched against the oldest recorded ids, and
										// the first error is kept while the rest are still
										// dequeued so ids stay aligned.
										sendSftpPacket(pkt);
										pendingWrites.addElement(new Integer(requestId));
										while (receivedPackets.size() > 0)
										{
											try
											{
												receiveResponse(101, 0, ((Integer)pendingWrites.elementAt(0)).intValue(), "Write remote file");
											}
											catch (SftpException ex)
											{
												// Save the error to report later, but keep processing responses in order to de-queue them all.
												pending_ex = (pending_ex == null) ? ex : pending_ex;
											}
											finally
											{
												pendingWrites.removeElementAt(0);
											}
										}
									}
	
									// Increment the offset.
									trans.setOffset(trans.getOffset() + read);
									trans.setTransferred(trans.getTransferred() + read);
		
									// Calculate progress.
									int progress;
									if (trans.getSize() != 0 && !realTimeUpload)
									{
										// transferred counts bytes sent; real-time uploads report
										// -1 because their final size is unknown.
										progress = (int)((double)trans.getTransferred() / trans.getSize() * 100);
									}
									else
									{
										progress = -1;
									}
			
									// Fire event with close file request if cancelled.
									boolean[] cancel = {false};
									onTransfer(0, trans.getLocalName(), trans.getRemoteName(), trans.getTransferred(), progress, outbuffer, cancel);
									if (cancel[0])
									{
										complete = true;
									}
									caught_ex = pending_ex;
									if (realTimeUpload)
									{
										trans.setDeadline(new DateFormatter().plusSeconds(realTimeUploadAgeLimit));
									}
								}
							}
							catch (SftpException ex)
							{
								caught_ex = ex;
							}
							catch (IOException ex)
							{
								String msg = "Cannot read LocalFile: " + SftpException.describe(ex);
								caught_ex = new SftpException(305, msg);
							}
							if (complete || (caught_ex != null))
							{
								trans.close();
								// Every outstanding WRITE reply must be collected before the
								// handle is closed, or the next reply taken from the queue would
								// not match.
								while (pendingWrites != null && pendingWrites.size() > 0)
								{
									try
									{
										receiveResponse(101, 0, ((Integer)pendingWrites.elementAt(0)).intValue(), "Write remote file");
									}
									catch (SftpException ex)
									{
										// Save the error to report later, but keep processing responses in order to de-queue them all.
										caught_ex = (caught_ex == null) ? ex : caught_ex;
									}
									finally
									{
										pendingWrites.removeElementAt(0);
									}
								}
								// Clearing pendingWrites ends pipelining for the rest of the
								// action, which lets queued transfers start.
								pendingWrites = null;
								// Release the remote handle.
								try
								{
									releaseHandle(trans.getData());
								}
								catch (SftpException ex)
								{
									caught_ex = ex;
								}
								done = true;
							}
			
							if (caught_ex != null)
							{
								// Re-throw the error if fewer than two files were requested.
								if (single_file)
								{
									throw caught_ex;
								}
								else
								{
									// Otherwise report the error and continue.
									onError(caught_ex.getCode(), caught_ex.getMessage(),
										trans.getLocalName(), trans.getRemoteName());
								}
							}
							else if (complete)
							{
								onEndTransfer(0, trans.getLocalName(), trans.getRemoteName());
							}
						}
					}

					// Remove finished transfers.
					for (int idx = 0; done && idx < transfer_list.size();)
					{
						if (((LocalFileTransfer)transfer_list.get(idx)).isClosed())
						{
							transfer_list.removeElementAt(idx);
						}
						else
						{
							idx++;
						}
					}

					// Start queued transfers once no write requests are pipelined.
					if (pendingWrites == null)
					{
						idle(1);
						processQueue(transfer_list);
					}

					// Recalculate the size after processing the queue.
					int size = transfer_list.size();
					if (size <= 0) break;
					single_file = single_file && size <= 1;
				}
			}
			finally
			{
				// Double make sure all local files are closed.
				for (int idx = 0; idx < transfer_list.size(); idx++)
				{
					LocalFileTransfer trans = (LocalFileTransfer)transfer_list.get(idx);
					if (!trans.isClosed()) trans.close();
				}
			}
		}
	}

	private void checkInterrupt()
	{
		if (checkInterrupt)
		{
			synchronized(lock)
			{
				// The short pause on lock gives other threads a chance to set cancelled; if it is
				// set, the running action stops with code 301.
				SyncUtil.pause(lock, 1);
				if (cancelled)
				{
					throw new SftpException(301, "Interrupted.");
				}
			}
		}
	}

	private String canonicalizePath(String path)
	{
		SftpPacket pkt = newRequest((byte)16);
		pkt.writeString(path, getEncoding());
		// Only the control values 2 and 3 are appended as a byte after the path.
		if (realPathControlFlag == 2
			|| realPathControlFlag == 3)
			pkt.writeByte((byte)realPathControlFlag);
		pkt = sendRequest(pkt, (byte)104, 2, "Canonicalize path");
		// Status 2 is let through sendRequest and turned into 1106 naming the path.
		if (lastStatusCode == 2)
		{
			String msg = "Cannot resolve path \"" + path + "\": path does not exist.";
			throw new SftpException(1106, msg);
		}
		else
		{
			pkt.readInt(); // Read the count.  There should only be one.
			String retVal = pkt.readEncodedString(getEncoding());
			// The returned path always ends with the separator; for example, "/home/u" becomes
			// "/home/u/".
			if (!retVal.endsWith(SshAlgorithms.SEPARATOR)) retVal += SshAlgorithms.SEPARATOR;
			return retVal;
		}
	}

	public boolean remoteFileExists()
	{
		return pathExists(remoteFile);
	}

	public boolean pathExists(String path)
	{
		boolean retVal = true;
		// Returns false without sending anything when disconnected.
		if (!isConnected())
		{
			retVal = false;
		}
		else
		{
			String full_path = path;
			if (!full_path.startsWith(ROOT_PREFIX))
				full_path = joinPath(remotePath, full_path);
			SftpPacket pkt = newRequest((byte)17);
			pkt.writeString(full_path, getEncoding());
			if (negotiatedVersion >= 4)
			{
				pkt.writeInt(0x00000000);
			}
			// Status 2 comes back as a STATUS packet and means the path is missing; an ATTRS reply
			// means it exists.
			pkt = sendRequest(pkt, (byte)105, 2, "Get file properties");
			if (packetType(pkt) == 101)
			{
				retVal = lastStatusCode != 2;
			}
			else if (packetType(pkt) != 105)
			{
				retVal = false;
			}
		}
		return retVal;
	}

	public FileAttributes getFileAttributes()
	{
		// The first call after setRemoteFile runs action 13 to load the attributes.
		if (fileAttributes == null)
			startAction(13);
		return fileAttributes;
	}

	private String formatTime(long fileTime, String defaultFormat)
	{
		DateFormatter now = new DateFormatter();
		// fileTime is in seconds since 1970-01-01 UTC.
		DateFormatter dt = new DateFormatter("1970-01-01 00:00:00Z").plusSeconds(fileTime);
		String timespec;
		// fileTimeFormat wins, then defaultFormat; only when both are empty is an ls-style format
		// used, showing the year for earlier years and the time for the current one.
		if (fileTimeFormat.length() > 0)
			timespec = fileTimeFormat;
		else if (defaultFormat != null && defaultFormat.length() > 0)
			timespec = defaultFormat;
		else if (dt.getYear() < now.getYear())
			timespec = "MMM dd  yyyy";
		else
			timespec = "MMM dd HH:mm";
		return dt.format(timespec);
	}

	/**
	 * Copies buf to os, writing to in place of each complete occurrence of from. For example, from
	 * {13,10} and to {10} turn 'a',13,10,'b' into 'a',10,'b'.
	 */
	private static void writeWithSubstitution(OutputStream os, byte[] buf, byte[] from, byte[] to)
		throws IOException
	{
		boolean match;
		int i = 0;
		while (i < buf.length)
		{
			match = true;
			for (int j = 0; j < from.length; j++)
			{
				match = (i + j < buf.length) && (buf[i + j] == from[j]);
				if (!match) break;
			}
			if (match)
			{
				os.write(to);
				i += from.length;
			}
			else
			{
				os.write(buf, i, 1);
				i++;
			}
		}
	}

	/**
	 * Like writeWithSubstitution, but covers only the first count bytes and returns a new array.
	 * final_size tracks the growth; for example, count 4 with one {10} replaced by {13,10} gives 5
	 * bytes.
	 */
	private static byte[] replaceBytes(byte[] buf, byte[] from, byte[] to, int count)
		throws IOException
	{
		ByteArrayBuilder bab = new ByteArrayBuilder();
		boolean match;
		int i = 0;
		int final_size = 0;
		while (i < count)
		{
			match = true;
			for (int j = 0; j < from.length; j++)
			{
				match = (i + j < count) && (buf[i + j] == from[j]);
				if (!match) break;
			}
			if (match)
			{
				for (int j = 0; j < to.length; j++)
				{
					bab.appendByte(to[j]);
				}
				final_size += to.length - from.length;
				i += from.length;
			}
			else
			{
				bab.appendByte(buf[i]);
				i++;
			}
		}
		byte[] retVal = new byte[count + final_size];
		System.arraycopy(bab.toByteArray(), 0, retVal, 0, retVal.length);
		return retVal;
	}

	private boolean needsEolConversion()
	{
		String x = getLocalEol();
		String y = getServerEol();
		// Conversion happens only when both line endings are set and they differ.
		return x != null && x.length() > 0
			&& y != null && y.length() > 0
			&& !x.equals(y);
	}

	// Event firings.
	@Override
	public void onConnected(int statusCode, String description)
	{
		if (listener != null) listener.fireConnected(statusCode, description);
	}

	@Override
	protected void onChannelData(SshChannel channel, SftpPacket pkt)
	{
		// The chunk begins with a count of the bytes that follow it. The state machine may need
		// several chunks for one packet, or find several packets in one chunk.
		int remaining = pkt.readInt();
		while (remaining > 0)
		{
			switch (state)
			{
			case 0 : // Read header (packet length).
				// Takes only the bytes still missing from the 4-byte prefix. For example, a chunk
				// of 4 prefix bytes plus 3 payload bytes of a 9-byte packet switches state to 1
				// with payloadFill 3, and the next 6 bytes complete it.
				int bytes = Math.min(remaining, 4 - headerFill);
				pkt.readInto(header, headerFill, bytes);
				headerFill += bytes;
				remaining -= bytes;
				if (headerFill >= 4)
				{
					payloadLength = StringUtil.readInt(header, 0);
					// A negative length is rejected with 1105.
					if (payloadLength < 0)
					{
						throw new SftpException(1105, "Received invalid packet length from server: " + payloadLength + ".");
					}
					if (payloadLength > payloadBuffer.length)
					{
						payloadBuffer = new byte[payloadLength];
					}
					payloadFill = 0;
					state = 1;
				}
				break;
			default : // Read body (packet payload).
				bytes = Math.min(remaining, payloadLength - payloadFill);
				pkt.readInto(payloadBuffer, payloadFill, bytes);
				payloadFill += bytes;
				remaining -= bytes;
				if (payloadFill == payloadLength)
				{
					// Packet is complete.  Add to queue.
					SftpPacket newPkt = new SftpPacket(payloadBuffer, 0, payloadLength);
					// The type byte is consumed here, so readers of a queued packet see the
					// request id next; packetType reports the type.
					newPkt.readByte();
					receivedPackets.addElement(newPkt);
					headerFill = 0;
					state = 0;
					// Waking lock releases threads blocked in receiveResponse.
					SyncUtil.wake(lock); // If any thread is waiting for a read, wake it up.
				}
				break;
			}
		}
	}

	@Override
	public void onErrorCode(int errorNumber, String errorText)
	{
		onError(errorNumber, errorText, "", "");
	}

	@Override
	public void onConnectionStatus(String host, int statusCode, String description, String lookupInfo)
	{
		if (listener != null) listener.fireConnectionStatus(host, statusCode, description);
	}

	@Override
	protected void onChannelReady(SshChannel channel)
	{
		super.onChannelReady(channel);
		// Once the channel is ready, the connection state is set with both flags false.
		setConnectionState(false, false);
	}

	public void addDirEntry(DirEntry dirEntry)
	{
		// A name matching any ignored entry, in any case, is neither stored nor reported.
		for (int i = 0; i < ignoreEntries.length; i++)
		{
			if (dirEntry.fileName.toLowerCase().equals(ignoreEntries[i].toLowerCase()))
			{
				return;
			}
		}
		dirListing.addElement(dirEntry);
		if (listener != null)
		{
			listener.fireDirList(dirEntry.longName,
				dirEntry.fileName,
				dirEntry.entryType,
				dirEntry.size,
				dirEntry.time);
		}
	}

	@Override
	public void onDisconnected(int statusCode, String description)
	{
		if (listener != null) listener.fireDisconnected(statusCode, description);
	}

	public void onEndTransfer(int action, String localFile, String remoteFile)
	{
		if (listener != null) listener.fireEndTransfer(action, localFile, remoteFile);
	}

	public void onError(int number, String description, String path1, String path2)
	{
		if (listener != null) listener.fireError(number, description, path1, path2);
	}

	public void onStartTransfer(int action, String localFile, String remoteFile)
	{
		if (listener != null) listener.fireStartTransfer(action, localFile, remoteFile);
	}

	public void onTransfer(int action, String localPath, String remotePath, long bytesTransferred, int percentDone, byte[] buffer, boolean[] cancel)
	{
		if (listener != null) listener.fireTransfer(action, localPath, remotePath, bytesTransferred, percentDone, buffer, cancel);
	}

}
