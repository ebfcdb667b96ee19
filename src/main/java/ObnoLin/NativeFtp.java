/*
 * Drives an FTP session for a component facade: setters keep the component's properties in fields,
 * and each operation checks the login state, sets the transfer type and data mode on the one
 * commons-net FTPClient, issues its commands, and turns a negative reply into an error through
 * refused() or a socket failure through ioFailure(). Because the class is the client's protocol
 * listener, every command and reply passes through trace() and updates lastReply. logon() must
 * succeed before any command, listing or transfer. A running transfer is published in activeData,
 * and pendingError lets logoff() or the facade, from another thread, end it with a chosen error.
 */
package ObnoLin;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CRLFLineReader;

/**
 * The FTP engine behind teltetix.Ftp. The protocol itself is handed on to commons-net's
 * FTPClient; this class keeps the component's properties, runs each operation on them, and
 * raises the component's events through FtpCallbacks: PITrail for every protocol line (commands
 * with direction 0, reply lines with direction 1), DirList for every listing entry,
 * Start/EndTransfer and Transfer around and during data transfers (direction 0 upload, 1
 * download), ConnectionStatus on connect and disconnect, and Error when a transfer fails.
 *
 * A negative server reply throws a NativeIpException with the reply code; the reply text is kept
 * in getLastReply. Other failures use the codes below.
 */
public class NativeFtp implements ProtocolCommandListener {

    /**
     * Codes for failures that carry no server reply code; a refused request carries the server's
     * own code instead.
     */
    static final int ERR_NOT_CONNECTED = 101;
    static final int ERR_IO = 102;
    static final int ERR_BAD_VALUE = 103;
    static final int ERR_BUSY = 104;
    static final int ERR_LOCAL_FILE = 118;
    static final int ERR_FILE_EXISTS = 119;

    /**
     * Size of each read in copy(), so one Transfer event carries at most 32768 bytes.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    /** Set by the facade while it applies its defaults. */
    public boolean initializing;

    /**
     * Receives every event, called synchronously on the thread running the operation.
     */
    private final FtpCallbacks sink;
    private final Object owner;
    /**
     * The one protocol client, reused by each logon.
     */
    private final Client client = new Client();

    private boolean hasLooper;
    private String account = "";
    private String user = "";
    private String password = "";
    private String remoteHost = "";
    private int remotePort = FTP.DEFAULT_PORT;
    private String remotePath = "";
    private String remoteFile = "";
    private String localFile = "";
    /**
     * Kept as text and parsed again at each transfer; empty means 0.
     */
    private String startByte = "0";
    private boolean overwrite;
    private boolean passive = true;
    /**
     * Seconds, applied as milliseconds to the connect, socket and data timeouts.
     */
    private int timeout = 60;
    private int transferMode;
    private String charSet = FTP.DEFAULT_CONTROL_ENCODING;
    private boolean calculatePercentDone = true;
    private boolean useMLSD;
    private boolean useMLST;

    /**
     * Set only after a successful login; every drop through closeConnection() clears it.
     */
    private boolean loggedIn;
    private String lastReply = "";
    /**
     * Cleared at the start of each listing, so it holds only the latest one.
     */
    private final List<DirEntryImpl> dirList = new ArrayList<DirEntryImpl>();

    /** The data stream of the transfer running now, so logoff from another thread can end it. */
    private volatile Closeable activeData;
    /** An error handed back by the facade (a listener threw); the running operation ends with it. */
    private volatile NativeIpException pendingError;

    /**
     * FTPClient whose control connection can change its character set after connecting (the
     * app switches to UTF-8 once OPTS UTF8 ON is accepted).
     */
    private static final class Client extends FTPClient {
        /**
         * Sets the encoding for the next connect and, when already connected, rewraps the open
         * socket streams in a new reader and writer with that charset so the next command and
         * reply use it; a charset Java does not know throws 103.
         */
        void switchControlEncoding(String cs) {
            setControlEncoding(cs);
            if (isConnected()) {
                try {
                    _controlInput_ = new CRLFLineReader(new InputStreamReader(_input_, cs));
                    _controlOutput_ = new BufferedWriter(new OutputStreamWriter(_output_, cs));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new NativeIpException(e, ERR_BAD_VALUE, "Unsupported character set: " + cs);
                }
            }
        }
    }

    /**
     * Registering as protocol listener routes every command sent and reply received through
     * trace().
     */
    public NativeFtp(FtpCallbacks sink, Object owner) {
        this.sink = sink;
        this.owner = owner;
        client.addProtocolCommandListener(this);
    }

    // ---- protocol trace ----

    public void protocolCommandSent(ProtocolCommandEvent event) {
        trace(0, event.getMessage());
    }

    public void protocolReplyReceived(ProtocolCommandEvent event) {
        // Every reply, intermediate ones included, overwrites lastReply before it is traced.
        lastReply = stripEol(event.getMessage());
        trace(1, event.getMessage());
    }

    private void trace(int direction, String text) {
        if (text == null) return;
        // A multi-line reply arrives as one string; each non-empty line raises its own PITrail, so
        // "211-Features\r\n MDTM\r\n211 End\r\n" gives three events.
        for (String line : text.split("\r\n|\n")) {
            if (line.length() > 0)
                sink.firePITrail(direction, line);
        }
    }

    private static String stripEol(String s) {
        // Strips every trailing CR and LF: "226 Done\r\n" becomes "226 Done"; null gives "".
        if (s == null) return "";
        while (s.endsWith("\n") || s.endsWith("\r"))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    // ---- properties ----

    public void setHasLooper(boolean hasLooper) {
        this.hasLooper = hasLooper;
    }

    public void setAccount(String account) {
        this.account = account == null ? "" : account;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void setRemoteHost(String host) {
        // The host can't change under a live session, except while the facade applies its
        // defaults.
        if (loggedIn && !initializing)
            throw new NativeIpException(ERR_BUSY, "Cannot change RemoteHost while connected.");
        this.remoteHost = host == null ? "" : host;
    }

    public void setRemotePort(int port) {
        // Only 0 to 65535; anything else throws 103 and the old port stays.
        if (port < 0 || port > 65535)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid RemotePort: " + port);
        this.remotePort = port;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile == null ? "" : localFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile == null ? "" : remoteFile;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * While connected, a non-empty path changes the server's working directory (CWD).
     */
    public void setRemotePath(String path) {
        path = path == null ? "" : path;
        // Only a non-empty path while logged on is sent as CWD; a refusal throws before the field
        // changes, so the old path stays. Otherwise the path waits for the next logon.
        if (loggedIn && path.length() > 0) {
            try {
                if (!client.changeWorkingDirectory(path))
                    throw refused();
            } catch (IOException e) {
                throw ioFailure(e);
            }
        }
        this.remotePath = path;
    }

    /**
     * While connected, the server's working directory (PWD).
     */
    public String getRemotePath() {
        // While logged on, the server's PWD answer replaces the stored path; a null answer keeps
        // it.
        if (loggedIn) {
            try {
                String pwd = client.printWorkingDirectory();
                if (pwd != null)
                    remotePath = pwd;
            } catch (IOException e) {
                throw ioFailure(e);
            }
        }
        return remotePath;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
        // Takes effect at the next data connection, so it may change between transfers.
        if (loggedIn)
            applyDataMode();
    }

    /** Seconds; 0 waits without limit. */
    public void setTimeout(int timeout) {
        // Negative values throw 103; 0 becomes 0 ms, which Java sockets treat as no limit.
        if (timeout < 0)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid Timeout: " + timeout);
        this.timeout = timeout;
        applyTimeouts();
    }

    /** 0 default (binary), 1 ASCII, 2 binary. */
    public void setTransferMode(int mode) {
        // Only 0, 1 and 2 pass; applyFileType() maps 1 to ASCII and the other two to binary.
        if (mode < 0 || mode > 2)
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid TransferMode: " + mode);
        this.transferMode = mode;
    }

    /** The offset at which the next download or upload starts. */
    public void setStartByte(String startByte) {
        // Parsed only to validate, so a bad value throws here and the old StartByte stays.
        parseStartByte(startByte);
        this.startByte = startByte;
    }

    public long getFileSize() {
        // Without a session the size is 0 rather than an error.
        if (!loggedIn)
            return 0L;
        try {
            // The type is set before SIZE because the size a server reports depends on it; an
            // unknown or unparsable size becomes 0.
            applyFileType();
            long size = sizeOf(remoteFile);
            return size < 0 ? 0L : size;
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    public String getLastReply() {
        return lastReply;
    }

    public List<DirEntryImpl> getDirList() {
        return dirList;
    }

    public boolean isConnected() {
        // Needs both the login flag and an open socket, so a socket that closed unnoticed still
        // reads as disconnected.
        return loggedIn && client.isConnected();
    }

    public void setConnected(boolean connected) {
        // True logs on only when not already connected; false drops the connection without QUIT,
        // unlike logoff().
        if (connected) {
            if (!isConnected())
                logon();
        } else {
            closeConnection();
        }
    }

    /**
     * Settings by name: "Name=value" sets, "Name" reads. CharSet (control connection),
     * CalculatePercentDone, UseMLSD (long listings by MLSD), UseMLST (listings by MLST).
     */
    public String config(String configuration) {
        if (configuration == null)
            return "";
        // Split at the first '=': "UseMLSD = yes" sets useMLSD and returns "true"; a bare
        // "UseMLSD" only returns the current value.
        int eq = configuration.indexOf('=');
        String name = (eq < 0 ? configuration : configuration.substring(0, eq)).trim();
        String value = eq < 0 ? null : configuration.substring(eq + 1).trim();
        if (name.equalsIgnoreCase("CharSet")) {
            if (value != null) {
                // Applies to the live control connection as well as to the next connect.
                charSet = value;
                client.switchControlEncoding(value);
            }
            return charSet;
        } else if (name.equalsIgnoreCase("CalculatePercentDone")) {
            if (value != null) calculatePercentDone = toBoolean(value);
            return String.valueOf(calculatePercentDone);
        } else if (name.equalsIgnoreCase("UseMLSD")) {
            if (value != null) useMLSD = toBoolean(value);
            return String.valueOf(useMLSD);
        } else if (name.equalsIgnoreCase("UseMLST")) {
            if (value != null) useMLST = toBoolean(value);
            return String.valueOf(useMLST);
        }
        // Any other name throws 103, even for a read.
        throw new NativeIpException(ERR_BAD_VALUE, "Unsupported configuration setting: " + name);
    }

    private static boolean toBoolean(String value) {
        return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("on")
                || value.equalsIgnoreCase("yes");
    }

    // ---- connection ----

    public void logon() {
        // RemoteHost must be set; an existing session is closed before the new one starts.
        if (remoteHost.length() == 0)
            throw new NativeIpException(ERR_BAD_VALUE, "RemoteHost is not set.");
        if (isConnected())
            closeConnection();
        // A stale error from an earlier session must not abort this one.
        pendingError = null;
        try {
            // Timeouts and encoding are set before connect so they govern the connect and the
            // control streams it opens.
            applyTimeouts();
            client.setControlEncoding(charSet);
            client.connect(remoteHost, remotePort);
            // The greeting must be a 2xx reply; the error is built from it before the socket
            // closes.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                NativeIpException ex = refused();
                client.disconnect();
                throw ex;
            }
            if (timeout > 0)
                client.setSoTimeout(timeout * 1000);
            // Connected fires after the greeting and before login, so a failed login is followed
            // by Disconnected from closeConnection().
            sink.fireConnectionStatus("Connected", 0, "Connected to " + remoteHost + ":" + remotePort);
            // ACCT is sent only when Account is non-empty.
            boolean ok = account.length() > 0 ? client.login(user, password, account) : client.login(user, password);
            if (!ok) {
                NativeIpException ex = refused();
                closeConnection();
                throw ex;
            }
            // Set before the initial CWD, so a refused CWD ends the session through
            // closeConnection() like any other drop.
            loggedIn = true;
            applyDataMode();
            if (remotePath.length() > 0 && !client.changeWorkingDirectory(remotePath)) {
                NativeIpException ex = refused();
                closeConnection();
                throw ex;
            }
        } catch (IOException e) {
            // Any socket failure during logon becomes 102; ioFailure() closes the session if the
            // socket is gone.
            throw ioFailure(e);
        }
    }

    public void logoff() {
        // Without a socket there is nothing to send; only the login flag is cleared.
        if (!client.isConnected()) {
            loggedIn = false;
            return;
        }
        // A non-null activeData means a transfer on another thread owns the connection, so no QUIT
        // is sent.
        Closeable data = activeData;
        if (data != null) {
            // A transfer is running on another thread: end it, then drop the connection.
            pendingError = new NativeIpException(ERR_IO, "Transfer interrupted by logoff.");
            // Closing its data stream makes that thread's read or write fail; its catch then
            // throws this pendingError instead of a generic I/O error and raises no Error event.
            closeQuietly(data);
            closeConnection();
            return;
        }
        try {
            // QUIT only after a login; finally closes the connection even when QUIT fails.
            if (loggedIn)
                client.logout();
        } catch (IOException e) {
            // The connection is dropped below either way.
        } finally {
            closeConnection();
        }
    }

    public void dispose() {
        closeConnection();
    }

    private void closeConnection() {
        // Disconnected fires only if a socket was open, so repeated calls raise it once per
        // connection.
        boolean was = client.isConnected();
        loggedIn = false;
        disconnectQuietly();
        if (was)
            sink.fireConnectionStatus("Disconnected", 0, "Disconnected from " + remoteHost);
    }

    private void disconnectQuietly() {
        try {
            if (client.isConnected())
                client.disconnect();
        } catch (IOException e) {
            // Nothing left to do.
        }
    }

    // ---- commands ----

    /**
     * Sends a raw command; its reply goes to getLastReply. A reply of 400 or above throws.
     */
    public void setCommand(String command) {
        ensureConnected();
        try {
            // sendCommand returns the reply code; a 4xx or 5xx reply throws with that code, and
            // the listener has already put the reply text into lastReply.
            int code = client.sendCommand(command);
            if (code >= 400)
                throw refused();
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    public void makeDirectory(String dir) {
        ensureConnected();
        try {
            // A negative reply comes back as false; refused() turns that reply into the error, as
            // in the two methods below.
            if (!client.makeDirectory(dir))
                throw refused();
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    public void removeDirectory(String dir) {
        ensureConnected();
        try {
            if (!client.removeDirectory(dir))
                throw refused();
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    public void deleteFile(String file) {
        ensureConnected();
        try {
            if (!client.deleteFile(file))
                throw refused();
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    /**
     * Renames RemoteFile to the given name (RNFR, RNTO).
     */
    public void renameFile(String newName) {
        ensureConnected();
        try {
            // The source is the RemoteFile property; a refused RNFR or RNTO throws.
            if (!client.rename(remoteFile, newName))
                throw refused();
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    // ---- listings ----

    /**
     * Names only (NLST RemoteFile); with UseMLST the facts of RemoteFile (MLST).
     */
    public void listDirectory() {
        ensureConnected();
        // Cleared first, so after a failure the list holds only entries added before it.
        dirList.clear();
        try {
            if (useMLST) {
                listByMLST();
                return;
            }
            // The data mode is reapplied before each data connection.
            applyDataMode();
            // listNames returns null when the server refuses.
            String[] names = client.listNames(argOrNull(remoteFile));
            if (names == null)
                throw refused();
            for (String name : names) {
                // NLST gives names only, so each entry is a file with size 0 and no time.
                addEntry(name, name, false, 0L, "");
            }
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    /**
     * The full listing: LIST RemoteFile (RemoteFile may hold LIST arguments) in RemotePath; with
     * UseMLSD, MLSD of RemoteFile; with UseMLST, MLST of RemoteFile. Each entry raises DirList
     * with the server's line as dirEntry.
     */
    public void listDirectoryLong() {
        ensureConnected();
        dirList.clear();
        try {
            if (useMLST) {
                listByMLST();
                return;
            }
            applyDataMode();
            // UseMLSD picks the machine-readable listing; the final reply code, not the array,
            // decides success.
            FTPFile[] files = useMLSD ? client.mlistDir(argOrNull(remoteFile)) : client.listFiles(argOrNull(remoteFile));
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
                throw refused();
            for (FTPFile f : files) {
                // Lines the parser could not read come back as null and are skipped.
                if (f == null) continue;
                String name = f.getName();
                // For LIST a link's name shows its target, as in "docs -> /var/docs".
                if (!useMLSD && f.isSymbolicLink() && f.getLink() != null)
                    name = name + " -> " + f.getLink();
                // The server's own line is the entry when kept, else the name; an unknown,
                // negative size becomes 0.
                addEntry(f.getRawListing() != null ? f.getRawListing() : name, name, f.isDirectory(),
                        Math.max(0L, f.getSize()), formatTime(f.getTimestamp()));
            }
        } catch (IOException e) {
            throw ioFailure(e);
        }
    }

    private void listByMLST() throws IOException {
        // MLST answers on the control connection, so no data mode is set; a null result after a
        // positive reply adds no entry and is not an error.
        FTPFile f = client.mlistFile(argOrNull(remoteFile));
        if (f == null) {
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
                throw refused();
            return;
        }
        addEntry(f.getRawListing() != null ? f.getRawListing().trim() : f.getName(), f.getName(), f.isDirectory(),
                Math.max(0L, f.getSize()), formatTime(f.getTimestamp()));
    }

    private void addEntry(String entry, String name, boolean isDir, long size, String time) {
        // Stored before DirList fires; a listener error reported during that event then stops the
        // listing right after this entry.
        dirList.add(new DirEntryImpl(entry, name, isDir, size, time));
        sink.fireDirList(entry, name, isDir, size, time);
        checkPending();
    }

    private static String formatTime(Calendar cal) {
        if (cal == null) return "";
        // Formatted in the calendar's own zone, so the server's time is not shifted to the local
        // zone.
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        fmt.setTimeZone(cal.getTimeZone());
        return fmt.format(cal.getTime());
    }

    // ---- transfers ----

    /**
     * Downloads RemoteFile into LocalFile from StartByte on (appending there). An existing
     * LocalFile is replaced only when Overwrite is set (or a StartByte resumes it). With no
     * LocalFile the data is passed on only through the Transfer events.
     */
    public void download() {
        ensureConnected();
        // Parsed before anything opens, so a bad StartByte throws 103 without touching files or
        // the server.
        long start = parseStartByte(startByte);
        File local = localFile.length() > 0 ? new File(localFile) : null;
        // A fresh download (StartByte 0) refuses to replace an existing file unless Overwrite is
        // set; a resume always reuses it.
        if (local != null && start == 0 && local.exists() && !overwrite)
            throw new NativeIpException(ERR_FILE_EXISTS, "Local file already exists: " + localFile);
        OutputStream out = null;
        InputStream in = null;
        try {
            applyFileType();
            // SIZE is sent only when percentages are wanted; -1 makes each Transfer event report 0
            // percent.
            long total = calculatePercentDone ? sizeOf(remoteFile) : -1L;
            if (local != null) {
                try {
                    // A resume cuts the file to exactly StartByte bytes so appended data lands
                    // where the server restarts: with 4096 the first byte received becomes byte
                    // 4096 of the file.
                    if (start > 0) {
                        RandomAccessFile raf = new RandomAccessFile(local, "rw");
                        try {
                            raf.setLength(start);
                        } finally {
                            raf.close();
                        }
                    }
                    // Append mode leaves an existing file intact until the server has accepted
                    // RETR.
                    out = new FileOutputStream(local, true);
                } catch (IOException e) {
                    // Local write errors carry 118, apart from network failures.
                    throw new NativeIpException(e, ERR_LOCAL_FILE, "Cannot write local file " + localFile + ": " + e.getMessage());
                }
            }
            applyDataMode();
            // A non-zero offset makes commons-net send REST before RETR.
            client.setRestartOffset(start);
            in = client.retrieveFileStream(remoteFile);
            // A null stream means RETR was refused; the local file is still untouched.
            if (in == null)
                throw refused();
            // Only now, with the transfer accepted, is an existing file emptied for a fresh
            // download.
            if (out != null && start == 0)
                ((FileOutputStream) out).getChannel().truncate(0);
            // Published so logoff() on another thread can close the stream and end the copy.
            activeData = in;
            sink.fireStartTransfer(1);
            // A listener error during StartTransfer ends the download before any data is read.
            checkPending();
            copy(in, out, 1, start, total);
            // The data stream must close before completePendingCommand() reads the server's final
            // reply; nulling in keeps finally from aborting a finished transfer.
            in.close();
            in = null;
            activeData = null;
            if (!client.completePendingCommand())
                throw refused();
            sink.fireEndTransfer(1);
        } catch (IOException e) {
            // A pending error from logoff or a listener wins over the I/O failure it caused and
            // raises no Error; only a plain I/O failure fires Error before being thrown.
            NativeIpException ex = pendingError;
            pendingError = null;
            if (ex == null) {
                ex = ioFailure(e);
                sink.fireError(ex.getCode(), ex.getMessage());
            }
            throw ex;
        } finally {
            activeData = null;
            // On a failure path in is still open: abortTransfer closes it and reads the final
            // reply so the control connection stays in step; the offset reset keeps a later
            // transfer from sending a stale REST.
            abortTransfer(in);
            closeQuietly(out);
            client.setRestartOffset(0);
        }
    }

    /**
     * Uploads LocalFile to RemoteFile; from StartByte on when it is not 0 (REST).
     */
    public void upload() {
        ensureConnected();
        long start = parseStartByte(startByte);
        File local = new File(localFile);
        // LocalFile must name an existing regular file, or 118 is thrown before anything is sent.
        if (localFile.length() == 0 || !local.isFile())
            throw new NativeIpException(ERR_LOCAL_FILE, "Cannot open local file: " + localFile);
        InputStream in = null;
        OutputStream out = null;
        try {
            try {
                in = new FileInputStream(local);
                // The first StartByte bytes are skipped so the local read starts where REST tells
                // the server to; a shorter skip is reported as 118.
                if (start > 0 && in.skip(start) != start)
                    throw new IOException("StartByte is past the end of the file.");
            } catch (IOException e) {
                throw new NativeIpException(e, ERR_LOCAL_FILE, "Cannot read local file " + localFile + ": " + e.getMessage());
            }
            // The whole local length is the total and copy() counts from StartByte, so percentages
            // describe the complete file.
            long total = calculatePercentDone ? local.length() : -1L;
            applyFileType();
            applyDataMode();
            // A non-zero offset makes commons-net send REST before STOR.
            client.setRestartOffset(start);
            out = client.storeFileStream(remoteFile);
            if (out == null)
                throw refused();
            activeData = out;
            sink.fireStartTransfer(0);
            checkPending();
            copy(in, out, 0, start, total);
            // Closing the data stream ends the file for the server; only then can
            // completePendingCommand() read its final reply.
            out.close();
            out = null;
            activeData = null;
            if (!client.completePendingCommand())
                throw refused();
            sink.fireEndTransfer(0);
        } catch (IOException e) {
            // Same rule as download: a pending error is rethrown as is, other I/O failures also
            // fire Error.
            NativeIpException ex = pendingError;
            pendingError = null;
            if (ex == null) {
                ex = ioFailure(e);
                sink.fireError(ex.getCode(), ex.getMessage());
            }
            throw ex;
        } finally {
            activeData = null;
            closeQuietly(in);
            // out is still set only when the upload failed mid-way; it is closed and the final
            // reply read.
            abortTransfer(out);
            client.setRestartOffset(0);
        }
    }

    private void copy(InputStream in, OutputStream out, int direction, long start, long total) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        // Counting starts at StartByte, so reported byte counts include the part skipped.
        long done = start;
        int n;
        while ((n = in.read(buf)) != -1) {
            // A download with no LocalFile hands the data only to Transfer events.
            if (out != null)
                out.write(buf, 0, n);
            done += n;
            // done*100/total, capped at 100, 0 when the total is unknown: 32768 bytes of a
            // 200000-byte file gives 16.
            int percent = total > 0 ? (int) Math.min(100L, done * 100L / total) : 0;
            // Each event gets its own copy of only the n bytes read, so a listener may keep it
            // while buf is reused.
            sink.fireTransfer(direction, done, percent, java.util.Arrays.copyOf(buf, n));
            // Checked after every chunk; raised as an IOException so the caller's catch runs and
            // throws the stored error itself.
            if (pendingError != null)
                throw new IOException(pendingError.getMessage());
        }
        if (out != null)
            out.flush();
    }

    // ---- errors from the facade ----

    /**
     * A listener threw while handling an event: the running operation ends with this error.
     */
    public void reportError(NativeIpException ex) {
        // Only stored; the operation notices it after the next DirList entry, StartTransfer or
        // transfer chunk.
        pendingError = ex;
    }

    private void checkPending() {
        NativeIpException ex = pendingError;
        if (ex != null) {
            // Cleared before throwing so one error ends only one operation.
            pendingError = null;
            throw ex;
        }
    }

    // ---- helpers ----

    private void ensureConnected() {
        if (!isConnected())
            throw new NativeIpException(ERR_NOT_CONNECTED, "Not logged on.");
    }

    private long sizeOf(String file) throws IOException {
        // A 213 reply's last word is the size: "213 1048576" gives 1048576; any other code or an
        // unparsable word gives -1.
        int code = client.sendCommand("SIZE", file);
        if (code != FTPReply.FILE_STATUS)
            return -1L;
        String reply = stripEol(client.getReplyString()).trim();
        try {
            return Long.parseLong(reply.substring(reply.lastIndexOf(' ') + 1).trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private void applyFileType() throws IOException {
        int type = transferMode == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE;
        if (!client.setFileType(type))
            throw refused();
    }

    private void applyDataMode() {
        // Only sets the client's mode for the next data connection; no command is sent here.
        if (passive)
            client.enterLocalPassiveMode();
        else
            client.enterLocalActiveMode();
    }

    private void applyTimeouts() {
        // Seconds to milliseconds: 60 gives 60000.
        int ms = timeout * 1000;
        client.setConnectTimeout(ms);
        client.setDefaultTimeout(ms);
        client.setDataTimeout(java.time.Duration.ofMillis(ms));
    }

    private static long parseStartByte(String s) {
        // Null or blank means 0 and " 512 " gives 512; negative or non-numeric text throws 103.
        if (s == null || s.trim().length() == 0)
            return 0L;
        try {
            long v = Long.parseLong(s.trim());
            if (v < 0) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) {
            throw new NativeIpException(ERR_BAD_VALUE, "Invalid StartByte: " + s);
        }
    }

    private static String argOrNull(String s) {
        // Empty becomes no argument, so the command acts on the working directory.
        return (s == null || s.length() == 0) ? null : s;
    }

    /** The server's last reply as an error. */
    private NativeIpException refused() {
        // The reply text also becomes lastReply; "550 No such file" yields an error with code 550.
        String reply = stripEol(client.getReplyString());
        if (reply.length() > 0)
            lastReply = reply;
        int code = client.getReplyCode();
        // With no reply code 102 is used, and an empty reply gets a fixed message.
        return new NativeIpException(code > 0 ? code : ERR_IO, reply.length() > 0 ? reply : "The server refused the request.");
    }

    /** An I/O failure; a dropped connection also ends the session. */
    private NativeIpException ioFailure(IOException e) {
        // A closed or reset connection ends the session so isConnected() turns false and
        // Disconnected fires; other I/O errors, such as a read timeout, leave it open.
        if (!client.isConnected() || e instanceof org.apache.commons.net.ftp.FTPConnectionClosedException
                || e instanceof java.net.SocketException) {
            closeConnection();
        }
        return new NativeIpException(e, ERR_IO, "Connection error: " + NativeIpException.messageOf(e));
    }

    /** Ends a data stream left open and reads the transfer's final reply. */
    private void abortTransfer(Closeable data) {
        if (data == null) return;
        closeQuietly(data);
        try {
            // The final reply is read only while the control connection is open; a failure here is
            // dropped because the operation has already failed.
            if (client.isConnected())
                client.completePendingCommand();
        } catch (IOException e) {
            // The reply is dropped with the transfer.
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // Nothing left to do.
        }
    }
}
