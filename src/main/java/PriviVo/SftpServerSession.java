/*
 * Serves the SFTP subsystem of one SSH connection. Bytes that arrive on the active target channel
 * are reassembled from length-prefixed frames into packets. Each packet is dispatched by its type
 * byte to a handler, which reads the request fields, performs the operation and replies with a
 * handle, data, name, attrs or status packet. When a home directory is set, each operation first
 * acts on the local disk. It is then relayed to the owning SftpServer's fire* callbacks, which
 * share the same int[] and String[] out parameters and so can replace the local result. Open
 * handles live in one table keyed by counter-generated labels and guarded by the shared lock. The
 * protocol version negotiated in handleInit decides which optional fields later handlers read and
 * write.
 */
package PriviVo;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;

/**
 * Keeps the per-connection SFTP state: negotiated version, paths, open handles, framing buffers
 * and the last attributes read or written.
 */
public class SftpServerSession extends SshServerConnection {
  /**
   * Stays null unless the owner passed to the constructor is an SftpServer; every relay method and
   * reportException then does nothing.
   */
  private SftpServer listener = null;
  /**
   * Channel id whose data is parsed as SFTP; onChannelData routes other channels to the base
   * class, and onChannelEof clears it when that channel ends.
   */
  protected String activeTarget = "";



  SftpServerSession(Object owner, Socket socket, String connectionKey) {
    super(owner, socket, connectionKey);
         // A null owner or an owner of any other type leaves listener null rather than failing the
         // cast.
         if(owner != null && owner instanceof SftpServer) this.listener = (SftpServer)owner;
  }

  /**
   * Upper bound applied in handleInit; if setMaxVersion is never called it stays 0, and Math.min
   * then makes the negotiated version 0.
   */
  private int maxVersion;


  public void setMaxVersion(int max) {
    maxVersion = max;
  }

  public String getActiveTarget() {
    return activeTarget;
  }

  public void setActiveTarget(String s) {
    activeTarget = s;
  }

  /**
   * Holds the text of the most recent failure; dispatchSftpPacket resets it to "" before each
   * packet.
   */
  public void setCurrentOp(String s) {
    currentOp = s;
  }


  /**
   * Set by handleInit and read by every handler that parses or writes version-dependent fields;
   * stays 0 until then.
   */
  private int protocolVersion;
  /**
   * sending and dispatching serialize output and packet handling under lock; listFilterSet records
   * whether setListFilter ran since openDirectory last cleared it.
   */
  private boolean sending = false, dispatching = false, listFilterSet = false;
  /**
   * Sent as the language tag of every status packet; nothing in this class changes it from "".
   */
  private String locale = "";
  private String currentOp = "";
  private String currentDirectory = "";
  /**
   * Shared between handlers and writeLongName: the last handler to fill it decides the attributes
   * and ls-style line written in a name reply.
   */
  private FileAttributes lastAttributes = null;
  /**
   * Carries file bytes from readFileData to handleRead, and from handleWrite to writeFileData.
   */
  private byte[] dataBuffer = EMPTY_BYTES;
  private String[] listFilter = EMPTY_STRINGS;

  public String[] getListFilter() {
    return listFilter;
  }

  /**
   * Raising listFilterSet is how openDirectory notices that a listing was supplied during its
   * relay; null is stored as an empty array, so getListFilter never returns null.
   */
  public void setListFilter(String[] list) {
    listFilterSet = true;
    listFilter = list == null ? EMPTY_STRINGS : list;
  }



  private String homeDirectory = "";
  public String getHomeDirectory() {
    return homeDirectory;
  }
  /**
   * An empty string clears the home directory, which turns off every local-disk step; otherwise
   * the path is made canonical.
   */
  public void setHomeDirectory(String s) {
    File f;
    String s1;

    if (s.length() > 0) {
      f = new File(s);
      try {
        s1 = f.getCanonicalPath();
        // Drops one trailing separator, so a canonical path ending in "/" or "\" is stored without
        // it and resolveLocalPath gets a bare directory.
        if (s1.endsWith("\\") || s1.endsWith("/")) {
          s1 = s1.substring(0, s1.length() - 1);
        }
      }
      catch (java.io.IOException e) {
        // getCanonicalPath failures surface as an unchecked SftpException, so callers need no
        // IOException handling.
        throw new SftpException(e);
      }
    }
    else {
      s1 = s;
    }

    homeDirectory = s1;
  }

  public boolean hasHomeDirectory() {
    return homeDirectory.length() > 0;
  }

  private String basePath = "";
  public String getBasePath() {
    return basePath;
  }

  /**
   * The stored base is always produced by FileMatcher.combinePath with "/" as the first argument;
   * resolvePath prefixes it to every relative client path.
   */
  public void setBasePath(String path) {
    basePath = FileMatcher.combinePath("/", path, true);
  }

  /**
   * Maps a handle label string to its FileHandle; additions, lookups by readers and writers, and
   * closes all happen under lock.
   */
  private Hashtable openFiles = new Hashtable<>();
  private int handleCounter = 0;

  /**
   * Pre-increment under lock gives "1" for the first handle, then "2", and so on; nothing in this
   * class resets the counter, so labels are not reused within a session.
   */
  private String nextHandleId() {
    synchronized(lock) {
      return "" + ++handleCounter;
    }
  }

  private String authUser = "";
  public String getAuthUser() {
    return authUser;
  }
  public void setAuthUser(String s) {
    authUser = s;
  }

  public String getCurrentDirectory() {
    return currentDirectory;
  }
  public void setCurrentDirectory(String s) {
    currentDirectory = s;
  }

  private String errorMessage = "";
  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String s) {
    errorMessage = s;
  }


  /**
   * Output is serialized: a caller waits while another packet is being sent, then waits again
   * until key exchange has finished, before claiming the sending flag.
   */
  private void sendSftpPacket(SftpPacket packet) {
    SshChannel channel;

    synchronized(lock) {
      while (sending) {
        waitForSignal();
      }
      if(!sending) {
        while (!isKeysExchanged()) {
          waitForSignal();
        }
      }
      sending = true;
    }

    try {
      // Fill in the length prefix reserved when the packet was created.
      packet.putInt(0, packet.length() - 4);
      // The channel is looked up again for each packet from activeTarget, so changing the target
      // redirects later replies; an empty target gives a null channel.
      channel = resolveTarget();
      sendChannelData(channel, packet.getBuffer(), 0, packet.length());
    }
    finally {
      // Runs even if sending throws, so the sending flag is always cleared and waiting senders are
      // woken instead of blocking forever.
      logPacket(packet, true);
      synchronized(lock) {
        sending = false;
        Compat.notifyWaiters(lock);
      }
    }
  }

  /**
   * Returns null when no target is set; otherwise asks the listener for the channel with that id.
   */
  protected SshChannel resolveTarget() {
    SshChannel sc = null;
    if (activeTarget != null && activeTarget.length() != 0) sc = listener.findChannel(activeTarget);
    return sc;
  }

  /**
   * Reads by absolute index 0, which is the type byte for packets built by parseStream, because
   * their buffer starts after the length prefix; it is not affected by the read position.
   */
  protected byte sftpPacketType(SftpPacket p) {
    return p.getByte(0);
  }


  /**
   * Reserves a 4-byte length slot before the type byte; sendSftpPacket later fills it. A status
   * packet with id, code and empty strings would thus grow past 5 bytes before that fill.
   */
  private SftpPacket newPacket2(byte type) {
    SftpPacket p;
    p = new SftpPacket();
    p.writeInt(0);
    p.writeByte(type);
    return p;
  }

  /**
   * Two passes: the first walks the 4-byte length prefixes from the current position without
   * consuming anything, to count the strings; the second reads them. Remaining bytes 00 00 00 02
   * 'a' 'b' 00 00 00 01 'c' advance pos by 6 and then 5, giving 2 strings. Every remaining byte is
   * assumed to belong to such strings.
   */
  private String[] readStringArray(SftpPacket packet) {
    int l, pos, i;
    String[] sa;

    pos = packet.position();
    l = 0;
    // Counting stops only when pos reaches or passes the packet length.
    while (pos < packet.length()) {
      pos += packet.getInt(pos) + 4;
      l++;
    }

    sa = new String[l];
    for (i = 0; i < l; i++) {
      sa[i] = packet.readText("UTF8");
    }

    return sa;
  }

  /**
   * Turns an SFTP status code into the default message of a status reply; codes without a case,
   * such as 4 or any negative value, give "Server error."
   */
  private String describeStatus(int code) {
    String msg;

    switch (code) {
      case 0:
        msg = "OK";
        break;

      case 1:
        msg = "End of file reached.";
        break;

      case 2:
        msg = "File does not exist.";
        break;

      case 3:
        msg = "Permission denied.";
        break;

      case 5:
        msg = "Bad message received.";
        break;

      case 6:
        msg = "No connection.";
        break;

      case 7:
        msg = "Connection lost";
        break;

      case 8:
        msg = "Operation not supported.";
        break;

      case 9:
        msg = "The handle value was invalid.";
        break;

      case 10:
        msg = "The file path does not exist or is invalid.";
        break;

      case 11:
        msg = "File already exists.";
        break;

      case 12:
        msg = "The file is on read-only media, or the media is write protected.";
        break;

      case 13:
        msg = "The requested operation cannot be completed because there is no"
              + "media available in the drive.";
        break;

      case 14:
        msg = "Out of space.";
        break;

      case 15:
        msg = "Quota exceeded.";
        break;

      case 16:
        msg = "The principal specified is unknown.";
        break;

      case 17:
        msg = "The file could not be opened because it is locked by another"
              + " process.";
        break;

      case 18:
        msg = "The directory is not empty.";
        break;

      case 19:
        msg = "The specified file is not a directory.";
        break;

      case 20:
        msg = "The filename is not valid.";
        break;

      case 21:
        msg = "Too many symbolic links.";
        break;

      case 22:
        msg = "The file cannot be deleted.";
        break;

      case 23:
        msg = "One of the parameters was invalid.";
        break;

      case 24:
        msg = "The specified file is a directory.";
        break;

      case 25:
        
      case 26:
        msg = "The byte range could not be locked.";
        break;

      case 27:
        msg = "An operation was attempted on a file for which a delete"
              + " operation is pending.";
        break;

      case 28:
        msg = "File is corrupt.";
        break;

      case 29:
        msg = "The specified owner is not valid.";
        break;

      case 30:
        msg = "The specified group is not valid.";
        break;

      case 31:
        msg = "The byte range lock could not be obtained.";
        break;

      default:
        msg = "Server error.";
        break;
    }

    return msg;
  }

  /**
   * A message set by a handler through setErrorMessage takes precedence over the default text for
   * the code.
   */
  private void sendStatus(int requestId, int status) {
    SftpPacket packet;
    if (errorMessage.length() == 0) {
      errorMessage = describeStatus(status);
    }

    packet = newPacket2((byte)101);
    packet.writeInt(requestId);
    packet.writeInt(status);
    packet.writeText(errorMessage, 
                         
         "UTF8");
    // Cleared once written, so a custom message never carries over into the next status reply.
    errorMessage = "";
    packet.writeString(locale);
    sendSftpPacket(packet);
  }

  /**
   * Writes one name entry: the longname argument always goes first, and for versions up to 3 a
   * second string follows. That string is the name argument if it is non-empty, otherwise an
   * ls-style line built from lastAttributes. Attributes always close the entry.
   */
  private void writeLongName(SftpPacket p, String name, String longname) {
    String s;

    p.writeText(longname, 
                "UTF8");
    // The callers pass currentDirectory as name, and readAttributes has just set it to "", so in
    // practice the ls-style line is what gets built.
    if (protocolVersion <= 3) {
      if (name.length() > 0) {
        p.writeText(name, 
                    "UTF8");
      }
      else {
        // With permissions text "-rw-r--r--", no owner or group, and size 120, the line reads
        // "-rw-r--r-- 1 0 0 120 <month> <day> <hh:mm> " followed by the entry name.
        if (lastAttributes != null) {
          s = lastAttributes.getPermissionsText() + " 1";
          s += " " + ((lastAttributes.getOwner().length() > 0)
                      ? lastAttributes.getOwner()
                      : "0");
          s += " " + ((lastAttributes.getGroup().length() > 0)
                      ? lastAttributes.getGroup()
                      : "0");
          s += " " + lastAttributes.getSize();
          s += " "
               + DateFormatter.format(new Date(lastAttributes.getModifiedTime()), "MMM d HH:mm");
          longname = s + " " + longname;
        }
        p.writeText(longname, 
                    "UTF8");
      }
    }

    // Guarantees an attributes block is written even if no handler filled lastAttributes.
    if (lastAttributes == null) {
      lastAttributes = new FileAttributes();
    }
    lastAttributes.writeTo(p, protocolVersion);
  }

  /**
   * Prepares attributes for sending: the flags are overwritten with a fixed value no matter what
   * was filled in, and older versions get type bits added to the permissions.
   */
  private void normalizeAttributes(FileAttributes attrs) {
    int flags;

    flags = 4799;
    attrs.setFlags(flags);
    // ORing makes this repeatable: permissions 0x1A4 with type 1 become 0x81A4, and a second call
    // leaves them unchanged.
    if (protocolVersion <= 3) {
      // Older protocol versions carry the file type in the permission bits.
      if (attrs.getType() == 2) {
        attrs.setPermissions(attrs.getPermissions() | 0x4000);
      }
      if (attrs.getType() == 1) {
        attrs.setPermissions(attrs.getPermissions() | 0x8000);
      }
    }
  }


  /**
   * Logging is skipped entirely unless isLogPackets is on; incoming and outgoing packets are
   * marked by the outgoing flag.
   */
  private void logPacket(SftpPacket packet, boolean outgoing) {
    if (isLogPackets()) {
      logMessage(SftpClient.formatPacket(packet, outgoing, false));
    }
  }


  /**
   * Only one packet is handled at a time. The flag is checked and claimed under lock, and the
   * thread waits for a signal between attempts.
   */
  protected void dispatchSftpPacket(SftpPacket packet) {
    // Wait until no other packet is being dispatched, then claim the dispatcher.
    for (;;) {
      synchronized(lock) {
        if (!dispatching) {
          dispatching = true;
          break;
        }
      }
      waitForSignal();
    }

    currentOp = "";

    try {
      logPacket(packet, false);

      // Types 7, 8 and 17 share handleStat, which treats type 8 as handle-based; types 9 and 10
      // share handleSetStat, which treats type 10 the same way.
      switch (sftpPacketType(packet)) {
        case 1:
          handleInit(packet);
          break;

        case 3:
          handleOpen(packet);
          break;

        case 4:
          handleClose(packet);
          break;

        case 5:
          handleRead(packet);
          break;

        case 6:
          handleWrite(packet);
          break;

        case 7:
          
        case 8:
          
        case 17:
          handleStat(packet);
          break;

        case 9:
          
        case 10:
          handleSetStat(packet);
          break;

        case 11:
          handleOpenDir(packet);
          break;

        case 12:
          handleReadDir(packet);
          break;

        case 13:
          handleRemove(packet);
          break;

        case 14:
          handleMkdir(packet);
          break;

        case 15:
          handleRmdir(packet);
          break;

        case 16:
          handleRealPath(packet);
          break;

        case 18:
          handleRename(packet);
          break;

        default:
          logMessage("Received unsupported SFTP packet type: "
                     + sftpPacketType(packet) + ".");
          // Reads the request id so the client can match the "Operation not supported." status to
          // its request.
          sendStatus(packet.readInt(), 8);
          break;
      }
    }
    finally {
      // Released in finally, so a handler that throws does not block later packets.
      synchronized(lock) {
        dispatching = false;
      }
    }
  }

  /**
   * Negotiates the version: a client value of 0 or less becomes 1, and the result is capped at
   * maxVersion. A client offering 6 against a maximum of 4 gets 4; a client offering 0 against 3
   * gets 1.
   */
  protected void handleInit(SftpPacket packet) {
    SftpPacket out;
    int pVersion;

    pVersion = packet.readInt();      
    protocolVersion = (pVersion > 0) ? pVersion : 1;
    protocolVersion = Math.min(protocolVersion, maxVersion);
    logMessage("Negotiated SFTP protocol draft version: "
               + protocolVersion);

    out = newPacket2((byte)2);
    out.writeInt(protocolVersion);

    // Only versions above 3 get the newline extension, whose value is the listener's end-of-line
    // text.
    if ((listener != null) && (protocolVersion > 3)) {
      out.writeString("newline");
      out.writeString(listener.getServerEol());
    }

    sendSftpPacket(out);
  }


  /**
   * The control byte defaults to 1 when the request ends after the path, and extra composition
   * paths are read only if bytes remain. The path is resolved, its attributes are read into
   * lastAttributes, and one name is returned.
   */
  protected void handleRealPath(SftpPacket packet) {
    SftpPacket out;
    int control, requestId;
    String canPath;
    String[] fileNames;
    int[] result;
    String[] sResult;

    requestId = packet.readInt();
    canPath = packet.readText("UTF8");

    fileNames = EMPTY_STRINGS;
    if (packet.remaining() > 0) {
      control = packet.readByte();
    }
    else {
      control = 1;
    }

    if (packet.remaining() > 0) {
      fileNames = readStringArray(packet);
    }

    result = new int[1];
    sResult = new String[1];
    result[0] = 0;
    sResult[0] = "";
    // Fresh attributes, so the name reply never shows values left over from an earlier request.
    lastAttributes = new FileAttributes();
    resolveRealPath(canPath, control, fileNames, sResult, result);
    if (result[0] == 0) {
      readAttributes(sResult[0], false, 0, lastAttributes, result);
      // An attribute failure rejects the request only when control is 3; with any other control
      // the resolved name is still sent, together with whatever attributes were filled in.
      if ((control == 3)
          && (result[0] != 0)) {
        sendStatus(requestId, 2);
      }
      else {
        out = newPacket2((byte)104);
        out.writeInt(requestId);
        out.writeInt(1);
        writeLongName(out, currentDirectory, sResult[0]);
        sendSftpPacket(out);
      }
    }
    else {
      sendStatus(requestId, result[0]);
    }
  }


  /**
   * On success the reply is a handle packet carrying the label that openDirectory registered.
   */
  protected void handleOpenDir(SftpPacket packet) {
    SftpPacket out;
    int requestId;
    String dirName;
    String[] result;
    int[] status;

    requestId = packet.readInt();
    dirName = packet.readText("UTF8");

    result = new String[] { "" };
    status = new int[1];
    status[0] = 0;

    openDirectory(dirName, result, status);

    if (status[0] == 0) {
      out = newPacket2((byte)102);
      out.writeInt(requestId);
      out.writeString(result[0]);
      sendSftpPacket(out);
    }
    else {
      sendStatus(requestId, status[0]);
    }
  }


  /**
   * A status is always sent; an unset error stays 0, which is OK, and an unknown handle gives 9.
   */
  protected void handleClose(SftpPacket packet) {
    int requestId;
    String handle;
    int[] error;

    requestId = packet.readInt();
    handle = packet.readString();

    error = new int[1];
    closeHandle(handle, error);
    sendStatus(requestId, error[0]);
  }


  /**
   * Returns exactly one entry per request; once the directory is exhausted, readNextEntry reports
   * status 1 and the client gets an end-of-file status.
   */
  protected void handleReadDir(SftpPacket packet) {
    SftpPacket out;
    int requestId;
    String handle;
    String[] fileNames;
    int[] status;

    requestId = packet.readInt();
    handle = packet.readString();

    status = new int[1];
    status[0] = 0;
    fileNames = new String[] { "" };
    // Reset before each entry so that writeLongName builds the line from this entry's attributes.
    lastAttributes = new FileAttributes();
    readNextEntry(handle, fileNames,
                              lastAttributes, status);
    if (status[0] == 0) {
      out = newPacket2((byte)104);
      out.writeInt(requestId);
      out.writeInt(1);
      writeLongName(out, currentDirectory, fileNames[0]);
      sendSftpPacket(out);
    }
    else {
      sendStatus(requestId, status[0]);
    }
  }


  protected void handleStat(SftpPacket packet) {
    SftpPacket out;
    int requestId, requestAttrs;
    String path;
    boolean isHandle;
    int[] status;

    requestId = packet.readInt();
    path = packet.readText("UTF8");
    // Versions up to 3 send no attribute-flags field, so every low flag bit is requested; later
    // versions read the flags from the packet.
    requestAttrs = 0x0000FFFF;

    if (protocolVersion > 3) {
      requestAttrs = packet.readInt();
    }
    // For type 8 the path string is a handle label, not a file path.
    isHandle = sftpPacketType(packet) == 8;

    status = new int[1];
    status[0] = 0;
    lastAttributes = new FileAttributes();
    readAttributes(path, isHandle, requestAttrs, lastAttributes, status);
    if (status[0] == 0) {
      out = newPacket2((byte)105);
      out.writeInt(requestId);
      lastAttributes.writeTo(out, protocolVersion);
      sendSftpPacket(out);
    }
    else {
      sendStatus(requestId, status[0]);
    }
  }


  protected void handleSetStat(SftpPacket packet) {
    int requestId;
    String path;
    boolean isHandle;
    int[] status;

    requestId = packet.readInt();
    path = packet.readText("UTF8");
    // Type 10 marks the path as a handle label; the attributes that follow are parsed according to
    // the negotiated version.
    isHandle = sftpPacketType(packet) == 10;

    lastAttributes = new FileAttributes(packet, protocolVersion);
    status = new int[1];
    status[0] = 0;
    writeAttributes(path, isHandle, lastAttributes, status);
    sendStatus(requestId, status[0]);
  }


  /**
   * The requested attributes are applied only after the directory is created, through
   * writeAttributes.
   */
  protected void handleMkdir(SftpPacket packet) {
    int requestId;
    String path;
    int[] status;

    requestId = packet.readInt();
    path = packet.readText("UTF8");

    lastAttributes = new FileAttributes(packet, protocolVersion);
    status = new int[1];
    status[0] = 0;
    createDirectory(path, lastAttributes, status);
    sendStatus(requestId, status[0]);
  }


  protected void handleRename(SftpPacket packet) {
    int requestId;
    String oldName, newName;
    int flags;
    int[] status;

    requestId = packet.readInt();
    oldName = packet.readText("UTF8");
    newName = packet.readText("UTF8");
    flags = 0;

    // The rename flags field exists only above version 3; otherwise 0 is passed to the listener.
    if (protocolVersion > 3) {
      flags = packet.readInt();
    }

    status = new int[1];
    status[0] = 0;
    renameFile(oldName, newName, flags, status);
    sendStatus(requestId, status[0]);
  }


  protected void handleRemove(SftpPacket packet) {
    int requestId;
    String fileName;
    int[] status;

    requestId = packet.readInt();
    fileName = packet.readText("UTF8");

    status = new int[1];
    status[0] = 0;
    removeFile(fileName, status);
    sendStatus(requestId, status[0]);
  }


  protected void handleRmdir(SftpPacket packet) {
    int requestId;
    String fileName;
    int[] status;

    requestId = packet.readInt();
    fileName = packet.readText("UTF8");

    status = new int[1];
    status[0] = 0;
    removeDirectory(fileName, status);
    sendStatus(requestId, status[0]);
  }


  protected void handleOpen(SftpPacket packet) {
    SftpPacket out;
    int requestId, desiredAccess, flags;
    FileAttributes attrs;
    String fileName;
    String[] handle;
    int[] status;

    requestId = packet.readInt();
    fileName = packet.readText("UTF8");

    desiredAccess = 0;
    // desiredAccess is read only from version 5 on, because the field order differs: access, then
    // flags, then attributes.
    if (protocolVersion >= 5) {
      desiredAccess = packet.readInt();
    }

    flags = packet.readInt();
    lastAttributes = new FileAttributes(packet, protocolVersion);
    attrs = lastAttributes;

    handle = new String[1];
    handle[0] = "";
    status = new int[1];
    status[0] = 0;
    openFile(fileName, desiredAccess, flags, attrs, handle, status);

    if (status[0] == 0) {
      out = newPacket2((byte)102);
      out.writeInt(requestId);
      out.writeString(handle[0]);
      sendSftpPacket(out);
    }
    else {
      sendStatus(requestId, status[0]);
    }
  }


  /**
   * Reads up to length bytes at offset and returns them in a data packet; a failure or end of file
   * gives a status instead.
   */
  protected void handleRead(SftpPacket packet) {
    SftpPacket out;
    int requestId, length;
    long offset;
    String handle;
    int[] status;

    requestId = packet.readInt();
    handle = packet.readString();
    offset = packet.readLong();
    length = packet.readInt();
    // Reset so that a request served only by the listener, or failing early, never resends bytes
    // from an earlier read.
    dataBuffer = EMPTY_BYTES;

    status = new int[1];
    status[0] = 0;

    readFileData(handle, offset, length, status);
    if (status[0] == 0) {
      out = newPacket2((byte)103);
      out.writeInt(requestId);
      out.writeBytes(dataBuffer);
      sendSftpPacket(out);
    }
    else {
      sendStatus(requestId, status[0]);
    }
  }


  protected void handleWrite(SftpPacket packet) {
    int requestId;
    long offset;
    String handle;
    int[] status;

    requestId = packet.readInt();
    handle = packet.readString();
    offset = packet.readLong();
    // The payload travels to writeFileData through dataBuffer rather than as a parameter.
    dataBuffer = packet.readBytes();

    status = new int[1];
    status[0] = 0;

    writeFileData(handle, offset, status);
    sendStatus(requestId, status[0]);
  }

  /**
   * Forgets the SFTP target when its channel reaches end of file; the comparison ignores case,
   * unlike onChannelData.
   */
  @Override
  protected void onChannelEof(SshChannel channel) {
    if (activeTarget.equalsIgnoreCase(channel.getChannelId())) {
      activeTarget = "";
    }
    super.onChannelEof(channel);
  }

  /**
   * Data from the active target is fed to the SFTP frame parser; data from any other channel goes
   * to the base class unchanged.
   */
  @Override
  protected void onChannelData(SshChannel channel, SftpPacket packet) {
    if (!activeTarget.equals(channel.getChannelId())) {
      super.onChannelData(channel, packet);
    }
    else {
      receiveData(packet.readBytes());
    }
  }

  /**
   * frameState 0 means the 4-byte length is being collected, with lengthPos bytes held so far; any
   * other state means bufferPos of frameLength body bytes are held. These persist across calls
   * because a frame can span many channel messages.
   */
  private int frameState, frameLength, lengthPos, bufferPos, reserved;
  /**
   * Starts at 4096 bytes and grows only for larger frames; it is reused for each frame.
   */
  private byte[] packetBuffer = new byte[4096];
  private byte[] lengthBuffer = new byte[4];
  private static final String[] EMPTY_STRINGS = new String[0];


  /**
   * Copies at most count bytes, clipped to what remains in src past srcOffset, and returns how
   * many were copied.
   */
  private int copyChunk(byte[] src, int srcOffset, byte[] dest, int destOffset, int count) {
    int n = Math.min(src.length - srcOffset, count);
    System.arraycopy(src, srcOffset, dest, destOffset, n);
    return n;
  }

  /**
   * Grows the buffer by doubling, or to the needed size if that is larger, but never beyond the
   * current frame. With 4096 bytes and a 10000-byte frame, a need of 5000 gives 8192 and a later
   * need of 10000 gives 10000.
   */
  private void ensurePacketCapacity(int needed) {
    if (needed > packetBuffer.length) {
      long grown = Math.max((long)packetBuffer.length * 2, (long)needed);
      byte[] b = new byte[(int)Math.min(grown, (long)frameLength)];
      // Only the bufferPos bytes already received need copying; the rest are filled afterwards.
      System.arraycopy(packetBuffer, 0, b, 0, bufferPos);
      packetBuffer = b;
    }
  }

  protected void receiveData(byte[] data) {
    parseStream(data);
  }


  /**
   * Pushes a chunk of channel bytes through the frame state machine, which may end a length,
   * finish one or more frames, or leave a partial frame for the next call. With prefix 00 00 00 05
   * arriving as 00 00 and then 00 05 plus 5 body bytes, the first call stores 2 length bytes and
   * stops. The second completes the length, copies all 5 body bytes and dispatches.
   */
  protected void parseStream(byte[] data) {
    int dataLength;
    int pos;
    int count;
    dataLength = data.length;
    pos = 0;
    
    // Each SFTP packet is framed by a 4-byte length prefix.
    while (dataLength > 0) {
      switch (frameState) {
        case 0: 
          count = Math.min(dataLength, (4 - lengthPos));
          pos += copyChunk(data, pos, lengthBuffer, lengthPos, count);
          lengthPos += count;
          dataLength -= count;
          if(lengthPos < 4) break;
          // The length counts the type byte and payload but not the prefix itself.
          frameLength = StringUtil.bytesToInt(lengthBuffer, 0); 
          // A negative length ends parsing with an exception instead of allocating a buffer.
          if (frameLength < 0) {
            throw new SftpException(-1, "Invalid SFTP packet length: " + frameLength);
          }
          // bufferPos is reset only here, so the body of each frame starts at index 0 of
          // packetBuffer.
          bufferPos = 0;
          frameState = 1;
          break;
          
        default:
          count = Math.min(dataLength, (frameLength - bufferPos));
          // Grows the buffer before copying, so a body bigger than 4096 bytes fits however it is
          // split.
          ensurePacketCapacity(bufferPos + count);
          pos += copyChunk(data, pos, packetBuffer, bufferPos, count);
          bufferPos += count;
          dataLength -= count;

          if (bufferPos == frameLength) {
            // The handler runs inline before the loop continues, so the next frame does not start
            // filling packetBuffer until this packet is handled.
            SftpPacket packet = new SftpPacket(packetBuffer, 0, frameLength);
            // Skips the type byte so handlers start reading at the request id; sftpPacketType
            // still finds it by absolute index.
            packet.readByte();
            lengthPos = 0;
            frameState = 0;
            dispatchSftpPacket(packet);
          }
          break;
      }
    }
  }


    /**
     * Labels the handle with the next counter value and stores it under that label.
     */
    private void registerHandle(FileHandle handle) {
      
      synchronized (lock) {
        handle.setLabel(nextHandleId());
        Compat.put(openFiles, handle.getLabel(), handle);
      }
    }

    /**
     * Used when openFile already has an id, either chosen locally or returned by the listener, so
     * the table key matches the id sent to the client.
     */
    private void registerHandleWithId(FileHandle handle, String id) {
      
      synchronized (lock) {
        handle.setLabel(id);
        Compat.put(openFiles, handle.getLabel(), handle);
      }
    }


    /**
     * Callers treat a null result as an invalid handle and reply with status 9.
     */
    protected FileHandle findOpenFile(String handleId) {
      
      return (FileHandle) Compat.get(openFiles, handleId);
    }


    /**
     * Takes no lock itself; closeHandle calls it while holding lock.
     */
    private void unregisterHandle(FileHandle handle) {
      
      openFiles.remove(handle.getLabel());
    }


    /**
     * Runs from reportWarning: every open handle is closed and the table is emptied, even if
     * closing throws.
     */
    private void closeAllHandles() {
      
      synchronized (lock) {
        Cursor2 cursor = Compat.keys(openFiles);
        while(cursor.hasNext()) {
          String key = (String) cursor.current();
          FileHandle handle = (FileHandle) Compat.get(openFiles, key);
          try {
            handle.close();
          }
          catch (Exception e) {
            // Errors while closing are ignored; the table is cleared regardless.
          }
        }
        
        openFiles.clear();
      }
    }


    /**
     * Turns a client path into a virtual path: relative paths are joined onto basePath, then
     * FileMatcher.normalizePath is applied to both cases.
     */
    protected String resolvePath(String filePath) {
      
      String base;
      String s;

      s = filePath;
      if (!FileMatcher.isAbsolutePath(s)) {
        base = getBasePath();
        s = FileMatcher.combinePath(base, filePath, true);
      }

      return FileMatcher.normalizePath(s);
    }


    /**
     * Maps a virtual path to a disk path under the home directory through FileMatcher.toLocalPath,
     * first joining relative paths onto basePath.
     */
    protected String resolveLocalPath(String filePath) {
      
      String relPath;

      relPath = filePath;
      if (!FileMatcher.isAbsolutePath(relPath)) {
        relPath = FileMatcher.combinePath(getBasePath(), relPath, true);
      }

      return FileMatcher.toLocalPath(getHomeDirectory(), relPath);
    }


    /**
     * Forwards the exception code and message as the listener's error event for this connection;
     * without a listener it is dropped.
     */
    @Override
    public void reportException(SftpException ex) {
      
      if (listener != null) {
        listener.fireError(getConnectionKey(), ex.getCode(), ex.getMessage());
      }
    }


    /**
     * Open handles are closed before the base class handles the warning.
     */
    @Override
    public void reportWarning(int errorCode, String errorMessage) {
      closeAllHandles();
      super.reportWarning(errorCode, errorMessage);
    }


    /**
     * The listener decides acceptance and may return a root directory for the user through
     * actualRoot.
     */
    @Override
    protected void verifyAuth(String user, String service, String authMethod, String password, 
                                 boolean[] accept, boolean[] partialSuccess, String[] availableMethods) {
      
      String[] actualRoot = new String[] { "" };

      if (listener != null) {
        listener.fireUserAuthRequest(getConnectionKey(), user, service, authMethod, password, 
                                      accept, partialSuccess, availableMethods, actualRoot);
      }

      // Base path and user are recorded only when the login is accepted and a root was given; an
      // accepted login without a root leaves both as they were.
      if (accept[0] && actualRoot[0].length() > 0) {
        setBasePath(actualRoot[0]);
        setAuthUser(user);
      }
    }


    /**
     * Joins the request path with the optional composition paths, resolves the result, and stores
     * it as the default answer before the listener may override both path and status.
     */
    protected void resolveRealPath(String filePath1, int control, String[] filePath2,
                                    String[] resultPath, int[] status) {
      
      String cmd;
      String s;

      cmd = FileMatcher.composePath(filePath1, filePath2);
      s = resolvePath(cmd);
      resultPath[0] = s;
      // After this call resultPath[0] holds the listener's path if it set one, otherwise the
      // resolved path.
      relayResolvePath(getConnectionKey(), getAuthUser(), s, control, resultPath, status);
    }


    /**
     * Fills input with attributes for a path, or for the file behind a handle label. The disk is
     * read when a home directory is set, then the listener is consulted, then the result is
     * normalized.
     */
    protected void readAttributes(String filePath, boolean useHandle, int fileAttributes,
                                     FileAttributes input, int[] status) {
      
      FileHandle handle;
      String s;

      s = filePath;
      // A handle label is swapped for the virtual name stored on the handle; an unknown label
      // returns status 9 at once, without consulting the listener.
      if (useHandle) {
        handle = findOpenFile(filePath);
        if (handle == null) {
          status[0] = 9;
          return;
        }
        s = handle.getName2();
      }
      else {
        s = resolvePath(filePath);
      }

      // A disk lookup that returns false or throws sets status 2, but the listener still runs
      // afterwards and may change it.
      if (hasHomeDirectory()) {
        try {
          if (!FileMatcher.getAttributes(resolveLocalPath(s), input, 
                                        protocolVersion)) {
            status[0] = 2;
          }
        }
        catch (SftpException ex) {
          status[0] = 2;
          reportException(ex);
        }
      }

      // Cleared here so that writeLongName, which receives currentDirectory as its name, builds
      // the ls-style line.
      currentDirectory = "";
      relayGetAttributes(getConnectionKey(), getAuthUser(), s, fileAttributes, input, status);
      normalizeAttributes(input);
    }


  /**
   * Applies attributes to a path or to a handle; the attributes for a handle that is still open
   * are only stored on it.
   */
  protected void writeAttributes(String filePath, boolean useHandle,
                               FileAttributes input, int[] status) {
      
      FileHandle handle;
      String s;

      s = filePath;
      if (useHandle) {
        handle = findOpenFile(filePath);
        if (handle == null) {
          status[0] = 9;
          return;
        }
        // Attributes for a handle that is still open are kept as its callback and applied in
        // closeHandle; no status is set, and the listener is not consulted now.
        if (!handle.isClosed()) {
          handle.setCallback(input);
          return;
        }
        s = handle.getName2();
      }
      else {
        s = resolvePath(filePath);
      }
      // The disk change happens first; the listener then sees the same status array and can
      // replace the result.
      applyAttributesToFile(input, status, s);
      relaySetAttributes(getConnectionKey(), getAuthUser(), s, input, status);
    }


    /**
     * Disk-level attribute change, done only with a home directory. An SftpException gives status
     * 2; any other exception gives 4 and is reported as an SftpException with code 2003.
     */
    private void applyAttributesToFile(FileAttributes input, int[] status, String s) {
      if (hasHomeDirectory()) {
        try {
          FileMatcher.setAttributes(resolveLocalPath(s), input);
        }
        catch (SftpException ex) {
          status[0] = 2;
          reportException(ex);
        }
        catch (Exception e) {
          status[0] = 4;
          String msg = e.getMessage();
          SftpException se =
              new SftpException(2003, msg);
          reportException(se);
        }
      }
    }


    /**
     * mkdirs also creates missing parents. On success the attributes are applied through
     * writeAttributes, which resolves the path again and also raises the listener's set-attributes
     * event.
     */
    protected void createDirectory(String filePath, FileAttributes input, int[] status) {
      
      File localDir;
      String s, lp;

      s = resolvePath(filePath);
      if (hasHomeDirectory()) {
        try {
          lp = resolveLocalPath(s);
          localDir = new File(lp);
          if (localDir.mkdirs()) {
            writeAttributes(s, false, input, status);
          }
          else {
            // A failed mkdirs reports "already exists" (11) only for versions above 3 and only
            // when the path is there; every other failure gives 4.
            status[0] = (localDir.exists() && protocolVersion > 3) ? 11 : 4;
          }
        }
        catch (Exception e) {
          String msg = "Could not create directory \"" + s
                       + "\": "
                       + SftpException.describe(e);
          status[0] = 2;
          reportError(2002, msg);
        }
      }
      // Always raised, even after a local failure, so a listener can serve or override the
      // request.
      relayCreateDir(getConnectionKey(), getAuthUser(), s, input, status);
    }


    /**
     * File.delete does not remove a directory that still has entries, so that case, like any other
     * failed delete, yields status 22.
     */
    protected void removeDirectory(String filePath, int[] status) {
      
      File f;
      String s, d;

      s = resolvePath(filePath);
      if (hasHomeDirectory()) {
        try {
          d = resolveLocalPath(s);
          f = new File(d);
          if (!f.delete()) {
            status[0] = 22;
          }
        }
        catch (SftpException ex) {
          status[0] = 2;
          reportException(ex);
        }
      }
      relayRemoveDir(getConnectionKey(), getAuthUser(), s, status);
    }


    /**
     * Opens a directory for listing: the handle reads the disk when a home directory is set,
     * otherwise it is marked skipped. A listing supplied by the listener replaces the disk
     * listing.
     */
    protected void openDirectory(String dirPath, String[] handleId, int[] status) {
      
      String s;
      FileHandle handle;

      try {
        s = resolvePath(dirPath);
        // Clears any leftover filter so only a listing set for this request can be picked up.
        setListFilter(EMPTY_STRINGS);
        handle = new FileHandle(s, true);

        if (hasHomeDirectory()) {
          handle.setDirectory(resolveLocalPath(s));
          status[0] = handle.open(0, 0, null, protocolVersion);
        }
        else {
          handle.markSkipped();
        }

        // The listener may supply its own listing through setListFilter.
        listFilterSet = false;
        // Any setListFilter call during this relay raises listFilterSet, which is checked just
        // below.
        relayOpenDir(getConnectionKey(), getAuthUser(), s, status);

        if (status[0] == 0) {
          // A listener-supplied list becomes the handle's entries, and the handle is marked
          // skipped so it does not read them from disk.
          if (listFilterSet) {
            handle.setFileList(getListFilter());
            handle.markSkipped();
          }

          registerHandle(handle);

          // Reset after use so the supplied list cannot leak into the next directory opened.
          setListFilter(EMPTY_STRINGS);
          handleId[0] = handle.getLabel();
        }
      }
      catch (SftpException ex) {
        // Any failure while opening gives status 4; its message is kept in currentOp and reported
        // as an error.
        status[0] = 4;
        setCurrentOp(ex.getMessage());
        reportError(ex.getCode(), ex.getMessage());
      }
      catch (Exception e) {
        String msg = "Could not get directory listing: "
                     + SftpException.describe(e);
        status[0] = 4;
        setCurrentOp(msg);
        reportError(-1, msg);
      }
    }


    /**
     * Produces the next entry of a directory handle together with its attributes. Unknown labels
     * and plain file handles give status 9, and an exhausted listing gives 1.
     */
    protected void readNextEntry(String fileId, String[] fileName, FileAttributes output, int[] status) {
      
      FileHandle handle;

      synchronized (lock) {
        handle = findOpenFile(fileId);
        if ((handle != null) && handle.isMultiFile()) {
          if (handle.nextFile(fileName, output)) {
            readAttributes(FileMatcher.combinePath(handle.getName2(),
                                                      fileName[0], true),
                                              false, 0, output, status);
            // Repeating normalizeAttributes after readAttributes changes nothing, because it
            // writes a fixed flags value and only ORs in bits.
            normalizeAttributes(output);
          }
          else {
            status[0] = 1;
          }
        }
        else {
          status[0] = 9;
        }
      }
    }


    /**
     * Opens or creates a file and assigns a handle id. The listener may change the id and the
     * status, and on failure the handle is closed and a file this call created is deleted.
     */
    protected void openFile(String filePath, int desiredAccess,
                                       int pflags, FileAttributes input, String[] handleId, int[] status) {
      
      boolean newFile;
      String s, d;
      FileHandle handle;
      File file;

      handle = null;
      newFile = false;

      try {
        s = resolvePath(filePath);
        handle = new FileHandle(s, false);
        if (hasHomeDirectory()) {
          d = resolveLocalPath(s);
          handle.setDirectory(d);
          file = new File(d);
          // Checked before opening, so the cleanup below deletes only a file that this call
          // brought into existence.
          newFile = !file.exists();
          status[0] = handle.open(desiredAccess, pflags, input, protocolVersion);

          // A locally opened file gets its id from the counter now, so the listener sees the id
          // the client will receive.
          if (status[0] == 0) {
            handleId[0] = nextHandleId();
            handle.setLabel(handleId[0]);
          }
        }
        else {
          handle.markSkipped();
        }

        relayOpenFile(getConnectionKey(), getAuthUser(), s, desiredAccess, pflags, input, 
                                     handleId, status);

        if (status[0] == 0) {
          // A non-empty id, whether local or from the listener, is used as the table key; if there
          // is none, registerHandle picks the next counter value.
          if (!StringUtil.isNullOrEmpty(handleId[0])) {
            registerHandleWithId(handle, handleId[0]);
          }
          else {
            registerHandle(handle);
            handleId[0] = handle.getLabel();
          }
        }
      }
      catch (SftpException ex) {
        status[0] = 4;
        setCurrentOp(ex.getMessage());
        reportError(ex.getCode(), ex.getMessage());
      }
      catch (Exception e) {
        String msg = "Could not open file: " + SftpException.describe(e);
        setCurrentOp(msg);
        status[0] = 4;
        reportError(-1, msg);
      }
      finally {
        // On failure, close the handle and remove a file this call created.
        if (status[0] != 0) {
          // The handle is closed whether the failure came from the disk open, from the listener's
          // status, or from an exception.
          if (handle != null) {
            handle.close();
            file = new File(handle.getDirectory());
            if (newFile && file.exists()) {
              try {
                file.delete();
              }
              catch (Exception ignore) {
              }
            }
          }
        }
      }
    }


    /**
     * Closes a handle, applies any attributes that writeAttributes deferred while it was open,
     * removes it from the table, and raises the close event; an unknown label gives status 9.
     */
    protected void closeHandle(String handleId, int[] status) {
      
      FileHandle handle;
      FileAttributes attrs;

      synchronized (lock) {
        handle = findOpenFile(handleId);
        if (handle == null) {
          status[0] = 9;
        }
        else {
          handle.close();
          attrs = handle.getCallback();
          // Deferred attributes are applied after closing, so they are not undone by the file
          // closing; a failure sets status before the listener sees it.
          if (attrs != null) {
            applyAttributesToFile(attrs, status, handle.getName2());
          }
          unregisterHandle(handle);
          relayCloseFile(getConnectionKey(), getAuthUser(), handle.getName2(), 
                                    handle.getLabel(), status);
        }
      }
    }


    /**
     * Reads from a file handle into dataBuffer. Directory handles and unknown labels give 9, and a
     * skipped handle leaves the data entirely to the listener.
     */
    protected void readFileData(String fileId, long offset, int length, int[] status) {
      
      FileHandle handle;

      synchronized (lock) {
        handle = findOpenFile(fileId);
        if ((handle == null) || handle.isMultiFile()) {
          status[0] = 9;
        }
        else {
          // A handle that is not readable returns status 9 before the listener is consulted.
          if(!handle.isSkipped()) {
            if (!handle.isReadable()) {
              status[0] = 9;
              return;
            }
            else {
              try {
                // The buffer holds the smaller of the requested length, taken as unsigned, and the
                // bytes left from offset, and never less than 0. For a 1000-byte file, offset 900
                // and length 4096 give 100 bytes; offset 1200 gives an empty buffer.
                long available = new File(handle.getDirectory()).length() - offset;
                dataBuffer = new byte[(int)Math.max(0, Math.min(length & 0xFFFFFFFFL, available))];
                int count = handle.read(dataBuffer, offset);
                // A read of 0 bytes, as at or past the end of the file, becomes status 1, end of
                // file.
                if (count == 0) {
                  status[0] = 1;
                }
                else {
                  // A short read is trimmed so that handleRead sends only the bytes actually read.
                  dataBuffer = StringUtil.copyRange(dataBuffer, 0, count);
                }
              }
              catch (IOException e) {
                String msg = "Can't read from file \"" + handle.getName2()
                             + "\": "
                             + SftpException.describe(e);
                this.reportError(305, msg);
                status[0] = 4;
                setCurrentOp(msg);
              }
            }
          }
          // The read event is raised for every valid file handle that passed the checks, after any
          // disk read, so the listener can supply data or change the status.
          relayRead(getConnectionKey(), getAuthUser(), fileId, offset, length, status);
        }
      }
    }


    protected void writeFileData(String fileId, long offset, int[] status) {
      
      FileHandle handle;
      String msg;

      synchronized (lock) {
        handle = findOpenFile(fileId);
        if ((handle == null) || handle.isMultiFile()) {
          status[0] = 9;
        }
        else {
          // Skipped handles are written by the listener alone; other handles must be writable, or
          // status 9 is returned before the listener is consulted.
          if(!handle.isSkipped()) {
            if (!handle.isWritable()) {
              status[0] = 9;
              return;
            }
            else {
              try {
                handle.write(dataBuffer, offset);
              }
              catch (IOException e) {
                msg = "Can't write to file \"" + handle.getName2() + "\": "
                            + SftpException.describe(e);
                reportError(
                                 304,
                                 msg);
                status[0] = 4;
                setCurrentOp(msg);
              }
            }
          }
          // Raised after any disk write with the same status array, so the listener can still mark
          // the write failed or successful.
          relayWrite(getConnectionKey(), getAuthUser(), fileId, offset, status);
        }
      }
    }


    /**
     * Both paths are resolved before use. With a home directory, a failed File.renameTo gives
     * status 4 and a message naming both paths; flags reach only the listener.
     */
    protected void renameFile(String oldPath, String newPath, int flags, int[] status) {
      
      File f1;
      File f2;
      String o1;
      String n1;

      o1 = resolvePath(oldPath);
      n1 = resolvePath(newPath);

      if (hasHomeDirectory()) {
        try {
          f1 = new File(resolveLocalPath(o1));
          f2 = new File(resolveLocalPath(n1));
          if (!f1.renameTo(f2)) {
            status[0] = 4;
            setCurrentOp("Cannot rename file \"" + o1
                                  + "\" to \"" + n1 + "\".");
          }
        }
        catch (SftpException ex) {
          status[0] = 2;
          reportException(ex);
        }
      }

      // Always raised, with the resolved paths, whether or not a local rename took place.
      relayRenameFile(getConnectionKey(), getAuthUser(), o1, n1, flags, status);
    }


    /**
     * Deletes a file: any failed disk delete gives status 4, and the listener is then consulted
     * with the resolved path.
     */
    protected void removeFile(String filePath, int[] status) {
      
      File f;
      String s, d;

      s = resolvePath(filePath);
      if (hasHomeDirectory()) {
        try {
          d = resolveLocalPath(s);
          f = new File(d);
          if (!f.delete()) {
            status[0] = 4;
          }
        }
        catch (SftpException ex) {
          status[0] = 4;
          setCurrentOp(ex.getMessage());
          reportException(ex);
        }
      }
      relayDelete(getConnectionKey(), getAuthUser(), s, status);
    }


    /**
     * The relay methods below each raise one listener event with this connection's key and user;
     * without a listener they leave every out parameter as the caller set it.
     */
    protected void relayResolvePath(String connectionKey, String user, String path, int control,
                                       String[] resultPath, int[] status) {
      
      if (listener != null) {
        listener.fireResolvePath(connectionKey, user, path, control,
                                        resultPath, status);
      }
    }


    protected void relayGetAttributes(String connectionKey, String user, String path,
                                         int fileAttributes, FileAttributes input, int[] status) {
      
      if (listener != null) {
        listener.fireGetAttributes(connectionKey, user, path, fileAttributes, input, status);
      }
    }


    protected void relaySetAttributes(String connectionKey, String user, String path,
                                             FileAttributes input, int[] status) {
      
      if (listener != null) {
        listener.fireSetAttributes(connectionKey, user, path, input, status);
      }
    }


    /**
     * The listener receives the handle id already chosen, if any, and whatever it leaves in
     * handleId[0] is the id that openFile registers.
     */
    protected void relayOpenFile(String connectionKey, String user, String path, int desiredAccess,
                                          int pflags, FileAttributes input, String[] handleId,
                                          int[] status) {
      
      if (listener != null) {
        listener.fireOpenFile(connectionKey, user, path,
                                        desiredAccess, pflags, input, handleId, status);
      }
    }


    protected void relayRemoveDir(String connectionKey, String user, String path, int[] status) {
      
      if (listener != null) {
        listener.fireRemoveDir(connectionKey, user, path, status);
      }
    }


    protected void relayCreateDir(String connectionKey, String user, String path, FileAttributes input,
                                              int[] status) {
      
      if (listener != null) {
        listener.fireCreateDir(connectionKey, user, path, input, status);
      }
    }


    /**
     * openDirectory detects a listing supplied during this call through the listFilterSet flag.
     */
    protected void relayOpenDir(String connectionKey, String user, String path, int[] status) {
      
      if (listener != null) {
        listener.fireOpenDir(connectionKey, user, path, status);
      }
    }


    /**
     * Receives the client's label, not a path, so the listener must map labels to its own files.
     */
    protected void relayRead(String connectionKey, String user, String fileId, long offset, int length,
                                    int[] status) {
      
      if (listener != null) {
        listener.fireReadFile(connectionKey, user, fileId, offset, length, status);
      }
    }


    /**
     * The bytes to be written are not passed here; they stay in dataBuffer.
     */
    protected void relayWrite(String connectionKey, String user, String fileId, long offset, int[] status) {
      
      if (listener != null) {
        listener.fireWriteFile(connectionKey, user, fileId, offset, status);
      }
    }


    protected void relayRenameFile(String connectionKey, String user, String oldPath, String newPath,
                                     int flags, int[] status) {
      
      if (listener != null) {
        listener.fireRenameFile(connectionKey, user, oldPath,
                                newPath, flags, status);
      }
    }


    protected void relayCloseFile(String connectionKey, String user, String path, String handle, int[] status) {
      
      if (listener != null) {
        listener.fireCloseFile(connectionKey, user, path, handle, status);
      }
    }


    /**
     * The path passed on is already resolved against the base path.
     */
    protected void relayDelete(String connectionKey, String user, String filePath, int[] status) {
      
      if (listener != null) {
        listener.fireRemoveFile(connectionKey, user, filePath, status);
      }
    }
    

}
