/*
 * Drives an FTP or FTPS session through commons-net, keeping the settings the component sets and
 * reporting each step to an FtpsEventSink. logon builds a client from those settings, connects,
 * logs in, protects the data channel and enters RemotePath. Each listing, transfer and file
 * command first requires a live connection, then sends its commands and copies the server's last
 * reply into lastReply. A refused reply or an I/O failure fires the Error event and becomes a
 * StatusException. An error handed in through reportError during an operation is raised once that
 * operation has otherwise finished.
 */
package RalvoTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * The FTPS engine behind the Ftps component. The protocol is handed on to commons-net's
 * FTPSClient (plain FTPClient when SSLStartMode is none): logon/logoff with explicit (AUTH) or
 * implicit TLS, raw commands, LIST, MLSD and MLST listings, downloads and uploads with a start
 * byte, and the file and folder commands. Every protocol line goes to the PITrail event.
 */
public class FtpsCore {
  /** SSLStartMode values. */
  static final int SSL_AUTOMATIC = 0;
  /**
   * With implicit TLS the handshake starts as soon as the socket connects; SSL_AUTOMATIC picks it
   * only when the port is 990 (see logon).
   */
  static final int SSL_IMPLICIT = 1;
  static final int SSL_EXPLICIT = 2;
  /**
   * Makes logon use a plain FTPClient with no TLS at all.
   */
  static final int SSL_NONE = 3;

  /** TransferMode values. */
  static final int MODE_DEFAULT = 0;
  /**
   * Only MODE_ASCII selects ASCII type in applyType; MODE_DEFAULT and MODE_BINARY both select
   * binary.
   */
  static final int MODE_ASCII = 1;
  static final int MODE_BINARY = 2;

  /** Transfer directions. */
  static final int DIR_UPLOAD = 0;
  /**
   * These values are passed as the direction of the StartTransfer, Transfer and EndTransfer
   * events.
   */
  static final int DIR_DOWNLOAD = 1;

  /** True while the component applies its defaults. */
  public boolean initializing = false;

  /**
   * Every event goes here without a null check, so a sink must be given.
   */
  private final FtpsEventSink sink;
  private final Object owner;
  private boolean hasLooper = false;

  private String account = "";
  private String localFile = "";
  private boolean overwrite = false;
  private boolean passive = true;
  private String password = "";
  private String remoteFile = "";
  private String remoteHost = "";
  private String remotePath = "";
  private int remotePort = 21;
  /**
   * Records an explicit RemotePort, so that implicit TLS does not move the port to 990.
   */
  private boolean portSet = false;
  private int sslStartMode = SSL_AUTOMATIC;
  private int timeout = 60;
  private int transferMode = MODE_DEFAULT;
  private String user = "";
  /**
   * Restart offset for the next download or upload; 0 transfers the whole file.
   */
  private long startByte = 0;

  private String charset = "UTF-8";
  /**
   * 0 leaves the TLS protocols to the platform; any other value is turned into protocol names by
   * HttpBase.protocolsFor against those the platform supports.
   */
  private int enabledProtocols = 0;
  private boolean protWhenImplicit = false;
  private boolean oldAuthSsl = false;
  /**
   * Chooses PROT C (clear) instead of PROT P (private) in protect.
   */
  private boolean clearDataChannel = false;
  /**
   * Sends CCC after login, returning the control channel to clear text.
   */
  private boolean clearChannel = false;
  /**
   * Makes a download ask SIZE first, so that Transfer events carry a percentage.
   */
  private boolean calculatePercentDone = true;
  private boolean useMlsd = false;
  private boolean useMlst = false;

  /**
   * Null whenever no session exists; closeQuietly sets it to null before disconnecting.
   */
  private FTPClient client = null;
  /**
   * Reply text of the most recent command, without its line ends; replyError uses it as the
   * message.
   */
  private String lastReply = "";
  /**
   * Cleared at the start of each listing and filled in the order the DirList events fire; the
   * caller gets this same list, not a copy.
   */
  private final List<DirEntryCore> dirList = new Vector<DirEntryCore>();
  /**
   * Cleared by logon and requireConnection, and raised by checkPending at the end of an operation.
   */
  private String pendingError = null;

  public FtpsCore(FtpsEventSink sink, Object owner) {
    this.sink = sink;
    this.owner = owner;
  }

  // ----- looper, errors, dispose -----

  public boolean isLooperAware() {
    return true;
  }

  public void setLooperAvailable(boolean available) {
    hasLooper = available;
  }

  /** A listener failure handed back by the component: reported when the operation ends. */
  public void reportError(StatusException e) {
    // Only the first message is kept until checkPending raises it or a new operation clears it.
    if (e != null && pendingError == null)
      pendingError = e.getMessage();
  }

  public void dispose() {
    // Closes the socket without sending QUIT.
    closeQuietly();
  }

  // ----- properties -----

  /** The account sent with ACCT when the server asks for one. */
  public void setAccount(String account) {
    this.account = HttpBase.nullToEmpty(account);
  }

  public String getLocalFile() {
    return localFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = HttpBase.nullToEmpty(localFile);
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public void setPassive(boolean passive) {
    this.passive = passive;
    // On a live session the mode changes at once; otherwise logon applies it.
    if (isConnected()) {
      if (passive)
        client.enterLocalPassiveMode();
      else
        client.enterLocalActiveMode();
    }
  }

  public void setPassword(String password) {
    this.password = HttpBase.nullToEmpty(password);
  }

  public String getRemoteFile() {
    return remoteFile;
  }

  public void setRemoteFile(String remoteFile) {
    this.remoteFile = HttpBase.nullToEmpty(remoteFile);
  }

  public void setRemoteHost(String remoteHost) {
    // Setting the same host again is allowed; a different host needs a disconnect first.
    if (isConnected() && !HttpBase.nullToEmpty(remoteHost).equals(this.remoteHost))
      throw new StatusException(128, "Cannot change RemoteHost while connected.");
    this.remoteHost = HttpBase.nullToEmpty(remoteHost);
  }

  public void setRemotePort(int remotePort) {
    if (remotePort < 0 || remotePort > 65535)
      throw new StatusException(242, "Invalid value for RemotePort.");
    this.remotePort = remotePort;
    // From here on logon keeps this port even when implicit TLS is chosen.
    this.portSet = true;
  }

  /** The current folder: asked of the server (PWD) while connected. */
  public String getRemotePath() {
    if (isConnected()) {
      try {
        // PWD is sent on each read; a null answer keeps the cached folder.
        String pwd = client.printWorkingDirectory();
        afterReply();
        if (pwd != null)
          remotePath = pwd;
      } catch (IOException e) {
        throw ioError(e);
      }
    }
    return remotePath;
  }

  /** Changes folder (CWD) while connected; before logon the folder is entered after login. */
  public void setRemotePath(String remotePath) {
    // An empty path clears the stored folder without sending CWD.
    remotePath = HttpBase.nullToEmpty(remotePath);
    if (isConnected() && remotePath.length() > 0) {
      try {
        // A refused CWD throws before the assignment below, so the stored folder stays as it was.
        boolean ok = client.changeWorkingDirectory(remotePath);
        afterReply();
        if (!ok)
          throw replyError();
      } catch (IOException e) {
        throw ioError(e);
      }
    }
    this.remotePath = remotePath;
  }

  public void setSSLStartMode(int mode) {
    if (mode < 0 || mode > 3)
      throw new StatusException(242, "Invalid value for SSLStartMode.");
    this.sslStartMode = mode;
  }

  public void setTimeout(int timeout) {
    if (timeout < 0)
      throw new StatusException(242, "Invalid value for Timeout.");
    this.timeout = timeout;
    if (isConnected()) {
      try {
        // Seconds become milliseconds, so 60 gives 60000.
        client.setSoTimeout(timeout * 1000);
      } catch (IOException e) {
        // applies to the next connection
      }
      client.setDataTimeout(Duration.ofSeconds(timeout));
    }
  }

  public void setTransferMode(int mode) {
    if (mode < 0 || mode > 2)
      throw new StatusException(242, "Invalid value for TransferMode.");
    this.transferMode = mode;
  }

  public void setUser(String user) {
    this.user = HttpBase.nullToEmpty(user);
  }

  public void setStartByte(String startByte) {
    try {
      // Blank or null text means 0; otherwise the trimmed text must parse as a long, so "1024"
      // gives 1024 while "1k" gives status 242.
      this.startByte = Long.parseLong(HttpBase.nullToEmpty(startByte).trim().length() == 0 ? "0" : startByte.trim());
    } catch (NumberFormatException e) {
      throw new StatusException(242, "Invalid value for StartByte.");
    }
    // Negative offsets are refused with status 242.
    if (this.startByte < 0)
      throw new StatusException(242, "Invalid value for StartByte.");
  }

  public boolean isConnected() {
    return client != null && client.isConnected();
  }

  /** True logs on; false closes the connection without QUIT. */
  public void setConnected(boolean connected) {
    if (connected) {
      // Asking to connect while already connected does nothing.
      if (!isConnected())
        logon();
    } else {
      closeQuietly();
    }
  }

  public List getDirList() {
    return dirList;
  }

  public String getLastReply() {
    return lastReply;
  }

  // ----- configuration -----

  public String config(String setting) {
    // "Name" reads a setting and returns it as text; "Name=Value" writes it and returns the empty
    // string at the end. Names compare without regard to case, and an unknown name raises status
    // 800.
    ConfigArg arg = new ConfigArg(setting);
    if (arg.is("CharSet")) {
      if (arg.isGet())
        return charset;
      charset = arg.getText();
      // The current client gets the new encoding too; logon gives it to each new client.
      if (client != null)
        client.setControlEncoding(charset);
    } else if (arg.is("SSLEnabledProtocols")) {
      if (arg.isGet())
        return "" + enabledProtocols;
      // Accepts decimal or 0x-prefixed hex text.
      enabledProtocols = arg.getInt();
    } else if (arg.is("UseProtWhenImplicit")) {
      if (arg.isGet())
        return "" + protWhenImplicit;
      protWhenImplicit = arg.getBoolean();
    } else if (arg.is("UseOldAUTHSSL")) {
      if (arg.isGet())
        return "" + oldAuthSsl;
      oldAuthSsl = arg.getBoolean();
    } else if (arg.is("UseClearDataChannel")) {
      if (arg.isGet())
        return "" + clearDataChannel;
      clearDataChannel = arg.getBoolean();
      // On a live FTPS session the change is sent at once as PBSZ and PROT; otherwise it takes
      // effect at the next logon.
      if (isConnected() && client instanceof FTPSClient)
        protect();
    } else if (arg.is("UseClearChannel")) {
      if (arg.isGet())
        return "" + clearChannel;
      clearChannel = arg.getBoolean();
    } else if (arg.is("CalculatePercentDone")) {
      if (arg.isGet())
        return "" + calculatePercentDone;
      calculatePercentDone = arg.getBoolean();
    } else if (arg.is("UseMLSD")) {
      if (arg.isGet())
        return "" + useMlsd;
      useMlsd = arg.getBoolean();
    } else if (arg.is("UseMLST")) {
      if (arg.isGet())
        return "" + useMlst;
      useMlst = arg.getBoolean();
    } else if (arg.is("FileSize")) {
      // Read-only: any form returns the SIZE of RemoteFile, or -1 when not connected or when the
      // size is unknown.
      return "" + fileSize(remoteFile);
    } else {
      throw new StatusException(800, "Unknown configuration setting: " + arg.getName());
    }
    return "";
  }

  // ----- operations -----

  public void logon() {
    if (remoteHost.length() == 0)
      throw new StatusException(117, "RemoteHost must be set before logon.");
    // Any earlier session is closed first, so logon always starts from a fresh client.
    closeQuietly();
    pendingError = null;
    boolean secure = sslStartMode != SSL_NONE;
    int port = remotePort;
    // Example: with SSLStartMode automatic and RemotePort 990, TLS is implicit. With SSLStartMode
    // implicit and the port never set, 21 becomes 990. With the port set to 2121, it stays 2121.
    boolean implicit = sslStartMode == SSL_IMPLICIT || (sslStartMode == SSL_AUTOMATIC && port == 990);
    if (implicit && !portSet)
      port = 990;
    FTPClient c;
    if (secure) {
      // The context protocol follows UseOldAUTHSSL, and setAuthValue makes explicit mode send AUTH
      // SSL instead of AUTH TLS.
      FTPSClient s = new FTPSClient(oldAuthSsl ? "SSL" : "TLS", implicit);
      if (oldAuthSsl)
        s.setAuthValue("SSL");
      s.setTrustManager(trustManager());
      String[] protocols = enabledProtocols == 0 ? null : HttpBase.protocolsFor(enabledProtocols, supportedProtocols());
      if (protocols != null)
        s.setEnabledProtocols(protocols);
      c = s;
    } else {
      c = new FTPClient();
    }
    c.setControlEncoding(charset);
    // The timeout, in seconds, is converted for connect and for the default socket timeout; the
    // data timeout takes a Duration.
    c.setConnectTimeout(timeout * 1000);
    c.setDefaultTimeout(timeout * 1000);
    c.setDataTimeout(Duration.ofSeconds(timeout));
    // Mirrors each command sent (direction 0) and each reply line (direction 1) to the PITrail
    // event; a PASS command's argument is replaced by asterisks.
    c.addProtocolCommandListener(new ProtocolCommandListener() {
      public void protocolCommandSent(ProtocolCommandEvent event) {
        String m = trimEol(event.getMessage());
        if (m.toUpperCase(Locale.US).startsWith("PASS "))
          m = "PASS ********";
        sink.firePITrail(0, m);
      }

      public void protocolReplyReceived(ProtocolCommandEvent event) {
        // A multi-line reply arrives as one message and is split into one event per line.
        for (String line : trimEol(event.getMessage()).split("\r?\n"))
          sink.firePITrail(1, line);
      }
    });
    // Assigned before connecting, so that afterReply and closeQuietly on the failure paths below
    // see this client.
    client = c;
    try {
      sink.fireConnectionStatus("Connecting", 0, "Connecting to " + remoteHost + ":" + port + ".");
      if (secure)
        sink.fireSSLStatus(implicit ? "Implicit TLS on connect." : "Explicit TLS (AUTH " + (oldAuthSsl ? "SSL" : "TLS") + ").");
      c.connect(remoteHost, port);
      afterReply();
      // The greeting must be a 2xx reply; otherwise the socket is closed before throwing.
      if (!FTPReply.isPositiveCompletion(c.getReplyCode())) {
        StatusException e = replyError();
        closeQuietly();
        throw e;
      }
      // The socket timeout can only be set once the socket exists, hence after connect.
      c.setSoTimeout(timeout * 1000);
      sink.fireConnectionStatus("Connected", 0, "Connected to " + remoteHost + ":" + port + ".");
      // When Account is set, login also answers a request for ACCT.
      boolean ok = account.length() > 0 ? c.login(user, password, account) : c.login(user, password);
      afterReply();
      if (!ok) {
        StatusException e = replyError();
        closeQuietly();
        throw e;
      }
      // PBSZ and PROT must follow login, because protect sends them on the logged-in session.
      if (c instanceof FTPSClient)
        protect();
      // CCC comes after protect, so the data channel settings are agreed while the control channel
      // is still encrypted.
      if (clearChannel && c instanceof FTPSClient) {
        ((FTPSClient) c).execCCC();
        afterReply();
      }
      // The mode is kept by the client and used for each later data connection.
      if (passive)
        c.enterLocalPassiveMode();
      else
        c.enterLocalActiveMode();
      if (remotePath.length() > 0) {
        boolean cwd = c.changeWorkingDirectory(remotePath);
        afterReply();
        // A refused CWD raises an error but leaves the session logged in.
        if (!cwd)
          throw replyError();
      }
    } catch (IOException e) {
      closeQuietly();
      throw ioError(e);
    }
    // A listener error reported during logon is raised only after the session is fully set up.
    checkPending();
  }

  /** PBSZ and PROT for the data channel, as UseClearDataChannel and UseProtWhenImplicit say. */
  private void protect() {
    FTPSClient s = (FTPSClient) client;
    try {
      // Uses the port actually connected, so the same rule as in logon decides implicit TLS.
      boolean implicit = sslStartMode == SSL_IMPLICIT || (sslStartMode == SSL_AUTOMATIC && client.getRemotePort() == 990);
      // With implicit TLS, PBSZ and PROT are sent only when UseProtWhenImplicit is set.
      if (implicit && !protWhenImplicit)
        return;
      // PBSZ 0 must precede PROT, as RFC 4217 orders them.
      s.execPBSZ(0);
      afterReply();
      s.execPROT(clearDataChannel ? "C" : "P");
      afterReply();
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  public void logoff() {
    if (client == null)
      return;
    try {
      // QUIT is sent only on a live socket; the finally block closes in every case.
      if (client.isConnected()) {
        client.logout();
        afterReply();
      }
    } catch (IOException e) {
      // the connection is closed below anyway
    } finally {
      closeQuietly();
    }
  }

  public void setCommand(String command) {
    requireConnection();
    try {
      String cmd = HttpBase.nullToEmpty(command);
      int sp = cmd.indexOf(' ');
      // The text splits at its first space, so "SITE CHMOD 644 a.txt" sends SITE with the argument
      // "CHMOD 644 a.txt".
      int code = sp < 0 ? client.sendCommand(cmd) : client.sendCommand(cmd.substring(0, sp), cmd.substring(sp + 1));
      afterReply();
      // Replies of 400 and above are errors; 1xx to 3xx replies are accepted.
      if (code >= 400)
        throw replyError();
    } catch (IOException e) {
      throw ioError(e);
    }
    checkPending();
  }

  /** Names only (NLST), or MLST of RemoteFile when UseMLST is set. */
  public void listDirectory() {
    requireConnection();
    dirList.clear();
    try {
      if (useMlst) {
        // MLST of RemoteFile, or of the current folder when RemoteFile is empty; the single entry
        // is added like a LIST line.
        FTPFile f = client.mlistFile(remoteFile.length() > 0 ? remoteFile : null);
        afterReply();
        if (f == null)
          throw replyError();
        addEntry(f.getRawListing(), f);
      } else {
        // NLST gives names only, so each entry below has size 0, no folder flag and no time.
        String[] names = remoteFile.length() > 0 ? client.listNames(remoteFile) : client.listNames();
        afterReply();
        if (names == null) {
          // A null result with a reply below 400 counts as an empty listing.
          if (client.getReplyCode() >= 400)
            throw replyError();
          names = new String[0];
        }
        for (String n : names) {
          DirEntryCore e = new DirEntryCore(n, n, false, 0, "");
          dirList.add(e);
          sink.fireDirList(n, n, false, 0, "");
        }
      }
    } catch (IOException e) {
      throw ioError(e);
    }
    checkPending();
  }

  /** A full listing: MLSD when UseMLSD is set, else LIST with RemoteFile as its argument. */
  public void listDirectoryLong() {
    requireConnection();
    dirList.clear();
    // The file type is set before the listing's data connection opens.
    applyType();
    try {
      FTPFile[] files;
      if (useMlsd) {
        files = remoteFile.length() > 0 ? client.mlistDir(remoteFile) : client.mlistDir();
      } else {
        files = remoteFile.length() > 0 ? client.listFiles(remoteFile) : client.listFiles();
      }
      afterReply();
      // Any reply to the listing other than 2xx is an error, even if some files came back.
      if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
        throw replyError();
      for (FTPFile f : files) {
        // Lines the listing parser could not read come back as null and are skipped.
        if (f == null)
          continue;
        addEntry(f.getRawListing(), f);
      }
    } catch (IOException e) {
      throw ioError(e);
    }
    checkPending();
  }

  private void addEntry(String raw, FTPFile f) {
    String time = "";
    if (f.getTimestamp() != null) {
      // Times are written as month/day/year and 24-hour time, in the timestamp's own time zone.
      SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
      fmt.setTimeZone(f.getTimestamp().getTimeZone());
      time = fmt.format(f.getTimestamp().getTime());
    }
    // An unknown size, given as a negative number, is reported as 0.
    long size = f.getSize() < 0 ? 0 : f.getSize();
    String name = f.getName() == null ? "" : f.getName();
    DirEntryCore e = new DirEntryCore(HttpBase.nullToEmpty(raw), name, f.isDirectory(), size, time);
    dirList.add(e);
    sink.fireDirList(e.entry, name, e.isDir, size, time);
  }

  public void download() {
    requireConnection();
    if (remoteFile.length() == 0)
      throw new StatusException(119, "RemoteFile must be set before download.");
    applyType();
    // SIZE is asked before RETR only when CalculatePercentDone is set; -1 keeps every percentage
    // at 0.
    long total = calculatePercentDone ? fileSize(remoteFile) : -1;
    OutputStream out = null;
    RandomAccessFile raf = null;
    try {
      // Without LocalFile the data is only handed out as the text of the Transfer events.
      File f = localFile.length() > 0 ? new File(localFile) : null;
      // An existing file is refused with status 118 unless Overwrite is set or a StartByte resumes
      // it.
      if (f != null && f.exists() && !overwrite && startByte == 0)
        throw new StatusException(118, "Local file already exists: " + localFile);
      // REST is sent with the next RETR so that the server starts at StartByte.
      client.setRestartOffset(startByte);
      InputStream in = client.retrieveFileStream(remoteFile);
      afterReply();
      if (in == null)
        throw replyError();
      if (f != null) {
        try {
          if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
          raf = new RandomAccessFile(f, "rw");
          // A resume keeps the first StartByte bytes and writes after them; a fresh download first
          // cuts the file to zero length.
          if (startByte > 0) {
            raf.seek(startByte);
          } else {
            raf.setLength(0);
          }
        } catch (IOException e) {
          // Closing the data stream and reading the pending reply keeps the control channel in
          // step before the local error is rethrown.
          try {
            in.close();
            client.completePendingCommand();
            afterReply();
          } catch (IOException ignored) {
            // the local file error is the one reported
          }
          throw e;
        }
      }
      sink.fireStartTransfer(DIR_DOWNLOAD);
      // Counting starts at StartByte, so progress covers the whole file: resuming at 4000 of
      // 10000, after 2000 more bytes done is 6000 and the event says 60.
      long done = startByte;
      try {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
          byte[] text = null;
          if (raf != null) {
            raf.write(buf, 0, n);
          } else {
            text = new byte[n];
            System.arraycopy(buf, 0, text, 0, n);
          }
          done += n;
          sink.fireTransfer(DIR_DOWNLOAD, done, total > 0 ? (int) (done * 100 / total) : 0, text);
        }
      } finally {
        in.close();
      }
      // Reads the final reply of RETR; it must follow the stream's close.
      boolean ok = client.completePendingCommand();
      afterReply();
      if (!ok)
        throw replyError();
      sink.fireEndTransfer(DIR_DOWNLOAD);
    } catch (IOException e) {
      throw ioError(e);
    } finally {
      // Cleared even after a failure, so the next transfer does not inherit the offset.
      client.setRestartOffset(0);
      try {
        if (raf != null)
          raf.close();
      } catch (IOException e) {
        // closed
      }
    }
    checkPending();
  }

  public void upload() {
    requireConnection();
    if (remoteFile.length() == 0)
      throw new StatusException(119, "RemoteFile must be set before upload.");
    if (localFile.length() == 0)
      throw new StatusException(120, "LocalFile must be set before upload.");
    applyType();
    File f = new File(localFile);
    if (!f.isFile())
      throw new StatusException(121, "Cannot open local file: " + localFile);
    // The total is the whole local file, so with a StartByte the percentage counts from the file's
    // start.
    long total = f.length();
    InputStream in = null;
    try {
      in = new FileInputStream(f);
      // skip may move less than asked, hence the loop; it stops at end of file, when skip returns
      // 0.
      if (startByte > 0) {
        long skipped = 0;
        while (skipped < startByte) {
          long s = in.skip(startByte - skipped);
          if (s <= 0)
            break;
          skipped += s;
        }
        // REST with STOR makes the server write from StartByte on.
        client.setRestartOffset(startByte);
      }
      OutputStream out = client.storeFileStream(remoteFile);
      afterReply();
      if (out == null)
        throw replyError();
      sink.fireStartTransfer(DIR_UPLOAD);
      long done = startByte;
      try {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
          out.write(buf, 0, n);
          done += n;
          sink.fireTransfer(DIR_UPLOAD, done, total > 0 ? (int) (done * 100 / total) : 0, null);
        }
      } finally {
        // The stream must be closed before completePendingCommand can read the STOR result.
        out.close();
      }
      boolean ok = client.completePendingCommand();
      afterReply();
      if (!ok)
        throw replyError();
      sink.fireEndTransfer(DIR_UPLOAD);
    } catch (IOException e) {
      throw ioError(e);
    } finally {
      client.setRestartOffset(0);
      try {
        if (in != null)
          in.close();
      } catch (IOException e) {
        // closed
      }
    }
    checkPending();
  }

  public void makeDirectory(String name) {
    simple("MKD", name);
  }

  public void removeDirectory(String name) {
    simple("RMD", name);
  }

  public void deleteFile(String name) {
    simple("DELE", name);
  }

  /** Renames RemoteFile to the name given (RNFR, RNTO). */
  public void renameFile(String newName) {
    requireConnection();
    try {
      // Sends RNFR with RemoteFile, then RNTO with the new name; either refusal gives false.
      boolean ok = client.rename(remoteFile, HttpBase.nullToEmpty(newName));
      afterReply();
      if (!ok)
        throw replyError();
    } catch (IOException e) {
      throw ioError(e);
    }
    checkPending();
  }

  /**
   * Sends one command with its argument; any reply other than 2xx is an error, so MKD's 257 passes
   * while a 550 throws.
   */
  private void simple(String command, String arg) {
    requireConnection();
    try {
      int code = client.sendCommand(command, HttpBase.nullToEmpty(arg));
      afterReply();
      if (!FTPReply.isPositiveCompletion(code))
        throw replyError();
    } catch (IOException e) {
      throw ioError(e);
    }
    checkPending();
  }

  /** The size of a remote file (SIZE), or -1 when the server does not say. */
  private long fileSize(String name) {
    // Returns -1 without asking when not connected or when no name is given.
    if (!isConnected() || name.length() == 0)
      return -1;
    try {
      // SIZE is asked in binary type; applyType afterwards restores the type TransferMode chooses.
      client.setFileType(FTP.BINARY_FILE_TYPE);
      String s = client.getSize(name);
      afterReply();
      applyType();
      if (s == null)
        return -1;
      // A reply that does not parse as a number gives -1 from the catch below.
      return Long.parseLong(s.trim());
    } catch (IOException e) {
      throw ioError(e);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  // ----- helpers -----

  private void applyType() {
    try {
      client.setFileType(transferMode == MODE_ASCII ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
      afterReply();
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  private void requireConnection() {
    if (!isConnected())
      throw new StatusException(116, "Not connected.");
    // Clearing here means only errors reported during this operation are raised by checkPending.
    pendingError = null;
  }

  private void afterReply() {
    if (client != null && client.getReplyString() != null)
      lastReply = trimEol(client.getReplyString());
  }

  private StatusException replyError() {
    // Fires the Error event, then returns the exception for the caller to throw.
    int code = client == null ? -1 : client.getReplyCode();
    String msg = lastReply.length() > 0 ? lastReply : "The server refused the command.";
    sink.fireError(code, msg);
    return new StatusException(code, msg);
  }

  private StatusException ioError(IOException e) {
    int code;
    String msg;
    // Closed connection 104, timeout 301, TLS failure 270, any other I/O error 303.
    if (e instanceof FTPConnectionClosedException) {
      code = 104;
      msg = "The server closed the connection: " + e.getMessage();
    } else if (e instanceof java.net.SocketTimeoutException) {
      code = 301;
      msg = "Timeout.";
    } else if (e instanceof javax.net.ssl.SSLException) {
      code = 270;
      msg = "TLS error: " + e.getMessage();
    } else {
      code = 303;
      msg = "Connection error: " + e.getMessage();
    }
    // When the socket is already gone the client reference is dropped, so isConnected reads false;
    // a timeout keeps the session.
    if (!(e instanceof java.net.SocketTimeoutException) && client != null && !client.isConnected())
      closeQuietly();
    sink.fireError(code, msg);
    return new StatusException(e, code, msg);
  }

  private void checkPending() {
    if (pendingError != null) {
      String m = pendingError;
      // Cleared before the throw, so each pending error is raised once.
      pendingError = null;
      throw new StatusException(-1, m);
    }
  }

  private void closeQuietly() {
    FTPClient c = client;
    // The field is emptied before disconnecting, so events fired from here already see no
    // connection; Disconnected fires only when a socket was open.
    client = null;
    if (c != null && c.isConnected()) {
      try {
        c.disconnect();
      } catch (IOException e) {
        // already closed
      }
      sink.fireConnectionStatus("Disconnected", 0, "Disconnected from " + remoteHost + ".");
    }
  }

  private static String trimEol(String s) {
    if (s == null)
      return "";
    int end = s.length();
    // Only trailing CR and LF characters are removed; other whitespace stays.
    while (end > 0 && (s.charAt(end - 1) == '\r' || s.charAt(end - 1) == '\n'))
      end--;
    return s.substring(0, end);
  }

  private static String[] supportedProtocols() {
    try {
      // Names the platform's TLS protocols; an empty array when the default context cannot be
      // made.
      return SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
    } catch (java.security.NoSuchAlgorithmException e) {
      return new String[0];
    }
  }

  /**
   * Checks the server's chain against the platform's trust store and its name against
   * RemoteHost; the SSLServerAuthentication event sees the outcome and may accept anyway.
   */
  private TrustManager trustManager() {
    return new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not checked here.");
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String status = "OK";
        try {
          // A null KeyStore makes the factory use the platform's default trust store.
          TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          f.init((java.security.KeyStore) null);
          X509TrustManager tm = null;
          // When several are offered, the last X509TrustManager is used.
          for (TrustManager t : f.getTrustManagers())
            if (t instanceof X509TrustManager)
              tm = (X509TrustManager) t;
          if (tm == null)
            throw new CertificateException("No trust manager.");
          tm.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
          // A chain failure does not throw here; it becomes the status text that the event sees.
          status = e.getMessage() == null ? "Certificate not trusted." : e.getMessage();
        } catch (java.security.GeneralSecurityException e) {
          status = e.getMessage() == null ? "Certificate not trusted." : e.getMessage();
        }
        X509Certificate leaf = chain[0];
        // The host name is checked only when the chain itself was accepted.
        if (status.equals("OK") && !HttpBase.hostMatches(leaf, remoteHost))
          status = "Certificate name does not match the host name " + remoteHost + ".";
        // The one-element array lets the event handler change the verdict; it starts true only
        // when the status is OK.
        boolean[] accept = new boolean[] { status.equals("OK") };
        byte[] encoded;
        try {
          encoded = leaf.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
          // A certificate that cannot be encoded is passed to the event as an empty array.
          encoded = new byte[0];
        }
        sink.fireSSLServerAuthentication(encoded, leaf.getSubjectX500Principal().getName(),
            leaf.getIssuerX500Principal().getName(), status, accept);
        // A rejection fails the handshake, which surfaces in logon as an I/O error.
        if (!accept[0])
          throw new CertificateException("Server certificate rejected: " + status);
        sink.fireSSLStatus("Server certificate accepted.");
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
  }
}
