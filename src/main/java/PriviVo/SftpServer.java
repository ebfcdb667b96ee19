/*
 * Adds SFTP policy to the SSH server: it accepts only the ssh-userauth service and session
 * channels, and on each connection only one channel running the "sftp" subsystem at a time.
 * createConnection copies the server's settings into each new SftpServerSession, so settings are
 * read once, when the connection is created. File system callbacks pass their values to the
 * listener in one-element arrays; status codes and other results come back through those arrays.
 * The listener is optional: each fire call is skipped while none is attached.
 */
package PriviVo;

import java.net.Socket;

/**
 * SFTP server built on the SSH server. Connection, authentication and file system requests are
 * passed on to an attached SftpEventListener2.
 */
public class SftpServer extends SshServer {
    /**
     * Clamped to 1..6 by setProtocolVersion and copied into each new session in createConnection.
     * 4 until set: the highest version whose file opens the sessions serve (FileHandle.open).
     */
    private int protocolVersion = 4;
    /**
     * An empty value skips the path check in setActive; createConnection hands this value to each
     * session as its home directory.
     */
    private String rootDirectory = "";
    /**
     * Read and written through the ServerEOL option as well as the getter and setter.
     */
    private String serverEol = StringUtil.bytesToText(LineEndings.DEFAULT_LOCAL);

    /**
     * Null until attach receives a listener; while null, every event is dropped and callers'
     * accept and status arrays keep the values they already hold.
     */
    private SftpEventListener2 eventListener;

    public SftpServer() {
        // A session's channel carries only the SFTP subsystem, which ends with the client's EOF:
        // the server then sends its own EOF and close (OpenSSH's sftp waits for them on bye).
        config("ShutdownChannelOutputOnEOF=true");
    }

    @Override
    public void setActive(boolean b) throws SftpException {
        // Acts only when the state changes; the root directory is checked only when activating
        // with a non-empty root, and an invalid root throws 2001 before super.setActive runs, so
        // the server stays inactive.
        if (b != isActive()) {
            if (b && rootDirectory != null && rootDirectory.length() > 0) {
                if (!FileMatcher.isValidPath(rootDirectory))
                    throw new SftpException(2001,
                            "The path specified by RootDirectory is not valid: (" + rootDirectory +
                                    ").");
            }
            super.setActive(b);
        }
    }

    /**
     * Attach the SftpServer to an SFTP listener.
     * Establishes a link between this instance and an object implementing the SftpEventListener2 interface.
     *@param eventTarget An object implementing the SftpEventListener2 interface to receive event notifications.
     */
    @Override
    public void attach(Object eventTarget) {
        // An object that does not implement SftpEventListener2 is ignored and any listener already
        // attached stays in place.
        if (eventTarget instanceof SftpEventListener2) {
            eventListener = (SftpEventListener2) eventTarget;
        }
    }

    public SftpServerSession getSftpSession(String connectionId) {
        return (SftpServerSession) getConnection(connectionId);
    }

    /** Specifies the version of the SFTP protocol to use with clients. **/
    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        // For example, -2 becomes 1, 9 becomes 6 and 3 is kept.
        if (protocolVersion <= 0)
            protocolVersion = 1;
        else if (protocolVersion > 6)
            protocolVersion = 6;
        this.protocolVersion = protocolVersion;
    }

    /**
     * Character sequence used for EOL for text files.
     * */
    public String getServerEol() {
        return serverEol;
    }

    public void setServerEol(String serverEol) {
        this.serverEol = serverEol;
    }

    /**
     *  Root directory for the sftp server.
     * */
    public String getRootDirectory() {
        return rootDirectory;
    }

    public void setRootDirectory(String rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    protected String handleOption(ConfigOption option) {
        // Reads return the value as text; writes fall through and return an empty string.
        if (option.matches("ProtocolVersion")) {
            if (option.isRead())
                return "" + getProtocolVersion();
            else
                setProtocolVersion(option.readInt());
        }
        else if (option.matches("ServerEOL")) {
            if (option.isRead())
                return "" + getServerEol();
            else
                setServerEol(option.readString());
        }
        else if (option.matches("LongName")) {
            // The option name is used as a connection id here; the value is that session's current
            // directory, and an unknown session gives an empty string.
            SftpServerSession sess = getSftpSession(option.getName());
            if (sess != null) {
                if (option.isRead())
                    return sess.getCurrentDirectory();
                else
                    sess.setCurrentDirectory(option.readString());
            }
        } else if (option.matches("SFTPErrorMessage") || option.matches("StatusDescription")) {
            // Both option names map to the same per-session error message.
            SftpServerSession sess = getSftpSession(option.getName());
            if (sess != null) {
                if (option.isRead())
                    return sess.getErrorMessage();
                else
                    sess.setErrorMessage(option.readString());
            }
        } else {
            return super.handleOption(option);
        }
        return "";
    }

    @Override
    protected SshBase createConnection(Socket socket, String connectionId) {
        // The session is told the highest SFTP version it may use and is given the root directory
        // as its home directory.
        SftpServerSession sess = new SftpServerSession(this, socket, connectionId);
        sess.setReadTimeout(getReadTimeout());
        sess.setWriteTimeout(getWriteTimeout());
        sess.setWindowSize(getWindowSize());
        sess.setPacketSize(getPacketSize());
        sess.setMaxChannels(getMaxChannels());
        sess.setLogEnabled(isLogEnabled());
        sess.setLocale(getLocale());
        (sess).setMaxVersion(getProtocolVersion());
        sess.setHomeDirectory(getRootDirectory());
        sess.setLogOption("LogSSHPackets=" + getLogPackets());
        sess.setAuthMethods(getAuthMethods());
        sess.setTimeoutOption(getTimeoutOption());
        // The SSH server's settings, as SshServer.createConnection copies them.
        sess.setHostKey(getHostKey());
        sess.setCompressionAlgorithms(getCompressionAlgorithms());
        sess.setEncryptionAlgorithms(getEncryptionAlgorithms());
        sess.setKexAlgorithms(getKexAlgorithms());
        sess.setMacAlgorithms(getMacAlgorithms());
        sess.setPublicKeyAlgorithms(getPublicKeyAlgorithms());
        sess.setSshVersion(getSshVersionString());
        sess.setKeyRenegotiationThreshold(getKeyRenegotiationThreshold());

        return sess;
    }

    @Override
    protected void onConnectionRequest(String ipaddress, int port, boolean[] accept) {
        // The listener decides through accept[0]; without a listener the value already in the
        // array stands.
        if (eventListener != null) eventListener.fireConnectionRequest(ipaddress, port, accept);
    }

    @Override
    protected void onError(String connectionId, int errorCode, String description) {
        if (eventListener != null)
            eventListener.fireError(connectionId, errorCode, description);
    }

    @Override
    public void onSetting(String setting, String value) {
        // Runs the base handling first, then writes the version string for the same value.
        super.onSetting(setting, value);
        writeVersion(value);
    }

    @Override
    public void onUserAuth(String connectionId, String username, String service, String method,
                           String password, boolean[] accept, boolean[] partialSuccess,
                           String[] availableMethods) {
        // The session is fetched before authentication so the base path and user can be stored on
        // it once accepted.
        SftpServerSession sess = (SftpServerSession) getConnections().get(connectionId);
        // One-element out-parameter for the base path; it stays empty unless the listener fills
        // it.
        String[] temp = new String[]{""};
        fireUserAuth(connectionId, username, service, method, password, accept, partialSuccess,
                availableMethods, temp);
        // Base path and auth user are applied only when the listener sets accept[0].
        if (accept[0]) {
            sess.setBasePath(temp[0]);
            sess.setAuthUser(username);
        }
    }

    public void fireUserAuth(String connectionId, String username, String service, String method,
                             String password, boolean[] accept, boolean[] partialSuccess,
                             String[] availableMethods, String[] basePath) {
        if (eventListener != null)
            eventListener.fireSSHUserAuthRequest(connectionId, username, service, method, password,
                    accept, partialSuccess, availableMethods, basePath);
    }

    @Override
    public void onChannelOpen(String connectionId, String channelId, String channelType,
                              byte[] extraInfo, boolean[] accept) {
        // The status is reported first; only the type "session", in any case, is accepted, so a
        // type such as "direct-tcpip" is refused.
        onStatus(connectionId, "Received open channel request for " + channelType + " service.");
        if (!channelType.equalsIgnoreCase("session"))
            accept[0] = false;
        else
            accept[0] = true;
    }

    @Override
    public void onChannelData(String connectionId, String channelId, byte[] data) {
        super.onChannelData(connectionId, channelId, data);
    }

    @Override
    public void onChannelRequest(String connectionId, String channelId, String requestType,
                                 byte[] requestInfo, boolean[] accept) {
        if (requestType.equalsIgnoreCase("subsystem")) {
            // The request is laid out as message byte, channel number, request type and want-reply
            // flag, followed by the subsystem name.
            SftpPacket p = new SftpPacket(requestInfo);
            // skip the fields in front of the subsystem name
            p.readByte();
            p.readUInt32();
            p.readString();
            p.readBoolean(); //want reply, not checked
            String subSystem = p.readString();
            SftpServerSession sess = getSftpSession(connectionId);

            onStatus(connectionId, "Received channel request for subsystem " + subSystem + ".");
            // A second "sftp" request on the same connection is refused while a channel is already
            // the active target; any other subsystem or request type falls through to the refusal
            // below.
            if (subSystem.equalsIgnoreCase("sftp") &&
                    sess.getActiveTarget().length() ==
                    0) { //"sftp" can only be opened on one channel at a time.
                sess.setActiveTarget(channelId);
                accept[0] = true;
                return;
            }
        }
        onStatus(connectionId, "Received channel request for " + requestType + " .");
        accept[0] = false;
    }

    @Override
    public void onChannelEvent(String connectionId, String channelId, String eventType,
                               byte[] eventInfo) {
        super.onChannelEvent(connectionId, channelId, eventType, eventInfo);
    }

    @Override
    public void onServiceRequest(String connectionId, String serviceName, boolean[] accept) {
        onStatus(connectionId, "Received request for service " + serviceName + ".");
        // Only "ssh-userauth", in any case, is accepted; any other service name is refused.
        if (serviceName.equalsIgnoreCase("ssh-userauth"))
            accept[0] = true;
        else
            accept[0] = false;
    }

    /**
     *  Passes a status message for a connection to the attached listener.
     * */
    @Override
    public void onStatus(String connectionId, String statusMessage) {
        // Dropped when no listener is attached.
        if (eventListener != null) eventListener.fireSSHStatus(connectionId, statusMessage);
    }

    @Override
    public void onChannelAttached(String connectionId, SshChannel channelObj) {
        super.onChannelAttached(connectionId, channelObj);
        // The state is updated after the base class has attached the channel.
        this.updateState(false, false);
    }

    @Override
    protected void onConnected(String connectionId, int statusCode, String description) {
        // The base class handles the event first, then the listener is told.
        super.onConnected(connectionId, statusCode, description);

        if (eventListener != null) eventListener.fireConnected(connectionId, statusCode, description);

    }

    @Override
    protected void onDisconnected(String connectionId, int statusCode, String description) {
        // The base class handles the event first, then the listener is told.
        super.onDisconnected(connectionId, statusCode, description);

        if (eventListener != null)
            eventListener.fireDisconnected(connectionId, statusCode, description);
    }

    public void onResolvePath(String connectionId, String user, String path, int control,
                              String[] resolvedPath, int[] statusCode) {
        // The listener fills resolvedPath[0] and statusCode[0].
        if (eventListener != null)
            eventListener.fireResolvePath(connectionId, user, path, control, resolvedPath,
                    statusCode);
    }

    public void onDirList(String connectionId, String user, String path,
                          int[] statusCode) {
        // Only the path is passed on; the result comes back through statusCode[0].
        if (eventListener != null)
            eventListener.fireDirList(connectionId, user, path, statusCode);
    }

    public void onFileClose(String connectionId, String user, String path, String handle,
                            int[] statusCode) {
        // Both path and handle are passed so the listener can tell which open file is being
        // closed.
        if (eventListener != null)
            eventListener.fireFileClose(connectionId, user, path, handle, statusCode);
    }

    public void onGetAttributes(String connectionId, String user, String path, int fileAttributes,
                                FileAttributes fa, int[] statusCode) {
        if (eventListener != null) {
            // Each attribute is copied into a one-element array so the listener can replace it.
            int[] pvt_perms = new int[]{fa.getPermissions()};
            long[] pvt_size = new long[]{fa.getSize()};
            String[] pvt_owner = new String[]{fa.getOwner()};
            String[] pvt_group = new String[]{fa.getGroup()};
            int[] pvt_flags = new int[]{fa.getFlags()};
            long[] pvt_accessTime = new long[]{fa.getAccessTime()};
            long[] pvt_modifyTime = new long[]{fa.getModifyTime()};
            long[] pvt_createTime = new long[]{fa.getCreateTime()};
            int[] pvt_attrType = new int[]{fa.getAttrType()};
            int[] pvt_attrFlags = new int[]{fa.getAttrFlags()};
            String[] pvt_extensions = new String[]{FileMatcher.getExtensions(fa)};
            eventListener.fireGetAttributes(connectionId, user, path, fileAttributes, pvt_perms,
                    pvt_size, pvt_owner, pvt_group, pvt_flags, pvt_accessTime, pvt_modifyTime,
                    pvt_createTime, pvt_attrType, pvt_attrFlags, pvt_extensions, statusCode);
            // Changed values are written back only when the listener leaves status 0, so a failing
            // status keeps fa as it was.
            if (statusCode[0] == 0) {
                fa.setPermissions(pvt_perms[0]);
                fa.setSize(pvt_size[0]);
                fa.setOwner(pvt_owner[0]);
                fa.setGroup(pvt_group[0]);
                fa.setFlags(pvt_flags[0]);
                fa.setAccessTime(pvt_accessTime[0]);
                fa.setModifyTime(pvt_modifyTime[0]);
                fa.setCreateTime(pvt_createTime[0]);
                fa.setAttrType(pvt_attrType[0]);
                fa.setAttrFlags(pvt_attrFlags[0]);
                FileMatcher.setExtensions(fa, pvt_extensions[0]);
            }
        }
    }

    public void onDirCreate(String connectionId, String user, String path, FileAttributes fa,
                            int[] statusCode) {
        // The attributes are passed as values, so only statusCode can carry a result back.
        if (eventListener != null)
            eventListener.fireDirCreate(connectionId, user, path, fa.getPermissions(),
                    fa.getSize(), fa.getOwner(), fa.getGroup(), fa.getFlags(), fa.getAccessTime(),
                    fa.getModifyTime(), fa.getCreateTime(), fa.getAttrType(), fa.getAttrFlags(),
                    FileMatcher.getExtensions(fa), statusCode);
    }

    public void onDirRemove(String connectionId, String user, String path, int[] statusCode) {
        if (eventListener != null)
            eventListener.fireDirRemove(connectionId, user, path, statusCode);
    }

    public void onSetAttributes(String connectionId, String user, String path, FileAttributes fa,
                                int[] statusCode) {
        if (eventListener != null)
            eventListener.fireSetAttributes(connectionId, user, path, fa.getPermissions(),
                    fa.getSize(), fa.getOwner(), fa.getGroup(), fa.getFlags(), fa.getAccessTime(),
                    fa.getModifyTime(), fa.getCreateTime(), fa.getAttrType(), fa.getAttrFlags(),
                    FileMatcher.getExtensions(fa), statusCode);
    }

    public void onFileOpen(String connectionId, String user, String path, int file_access,
                           int openCondition, FileAttributes fa, String[] pvt_fileId,
                           int[] statusCode) {
        if (eventListener != null)
            eventListener.fireFileOpen(connectionId, user, path, file_access, openCondition,
                    fa.getPermissions(), fa.getSize(), fa.getOwner(), fa.getGroup(), fa.getFlags(),
                    fa.getAccessTime(), fa.getModifyTime(), fa.getCreateTime(), fa.getAttrType(),
                    fa.getAttrFlags(), FileMatcher.getExtensions(fa), pvt_fileId, statusCode);

    }

    public void onFileRead(String connectionId, String user, String handle, long offset,
                           int maxBytesToRead, int[] statusCode) {
        if (eventListener != null)
            eventListener.fireFileRead(connectionId, user, handle, offset, maxBytesToRead,
                    statusCode);
    }

    public void onFileWrite(String connectionId, String user, String handle, long offset,
                            int[] statusCode) {
        if (eventListener != null)
            eventListener.fireFileWrite(connectionId, user, handle, offset, statusCode);
    }

    public void onFileRename(String connectionId, String user, String oldPath,
                             String newPath, int flags, int[] statusCode) {
        // The flags are passed to the listener as received.
        if (eventListener != null)
            eventListener.fireFileRename(connectionId, user, oldPath, newPath, flags,
                    statusCode);
    }

    public void onFileRemove(String connectionId, String user, String path, int[] statusCode) {
        // The result comes back through statusCode[0].
        if (eventListener != null)
            eventListener.fireFileRemove(connectionId, user, path, statusCode);
    }
}
