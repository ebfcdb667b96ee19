package RalvoTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A session over one connected socket: sends bytes, and while reading is on, reads what arrives
 * and hands it to onData cut at the line terminator (onData(line, true) for each whole line
 * without its terminator, onData(rest, false) for a part with no terminator yet). A read that
 * times out while a reply is awaited (idle mode 0) ends the session with error 301.
 */
abstract class SessionBase {
  protected final Object owner;
  protected final Object context;
  protected final Object lock = new Object();
  /** The first error that ended or upset the session; cleared by clearState. */
  protected StatusException lastError = null;
  /** 1 or 2, from determineMode; 0 until then. */
  protected int mode = 0;
  /** Reads made since the last reset. */
  protected int pollCount = 0;
  protected byte[] terminator = { 13, 10 };

  private Socket socket;
  private InputStream in;
  private OutputStream out;
  private boolean open = false;
  private boolean reading = false;
  private int idleMode = 1;
  private int timeout = 0;
  private boolean ownsStream = false;
  private byte[] pending = new byte[0];

  SessionBase(Object owner, Socket socket, Object context) {
    this.owner = owner;
    this.context = context;
    if (socket != null) {
      try {
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        this.socket = socket;
        this.open = !socket.isClosed();
      } catch (IOException e) {
        this.lastError = new StatusException(e, 32000, "Connection closed: " + e.getMessage());
      }
    }
    determineMode();
  }

  /** Settles mode: the configured one, else 1. */
  void determineMode() {
    mode = readMode();
    if (mode == 0)
      mode = 1;
  }

  /** The mode configured for this session; 0 leaves it to determineMode. */
  int readMode() {
    return 0;
  }

  /** The mode of the owning session, 0 when the owner is no session. */
  int ownerMode() {
    return owner instanceof SessionBase ? ((SessionBase) owner).mode : 0;
  }

  void reset() {
    clearState();
    pollCount = 0;
    pending = new byte[0];
    reading = false;
  }

  void clearState() {
    lastError = null;
  }

  /** Read timeout in seconds (0 waits forever). */
  void setTimeout(int seconds) {
    timeout = seconds;
  }

  /** Whether the session closes the streams it is given when it is done with them. */
  void setOwnsStream(boolean ownsStream) {
    this.ownsStream = ownsStream;
  }

  boolean ownsStream() {
    return ownsStream;
  }

  /** 0 while a reply is awaited (a read timeout is an error), 1 when idle. */
  void setIdleMode(int idleMode) {
    this.idleMode = idleMode;
  }

  void setReading(boolean reading) {
    this.reading = reading;
  }

  boolean isOpen() {
    return open;
  }

  /** The line terminator. */
  byte[] getTerminator() {
    return terminator;
  }

  void sendBytes(byte[] data, int mode) throws StatusException {
    sendBytes(data, 0, data.length, mode);
  }

  /**
   * Writes to the socket; onWrite counts the bytes unless mode is 1.
   */
  void sendBytes(byte[] data, int offset, int length, int mode) throws StatusException {
    if (!open)
      throw lastError != null ? lastError : new StatusException(32000, "Connection closed.");
    try {
      out.write(data, offset, length);
      out.flush();
    } catch (IOException e) {
      onFailure(new StatusException(e, 32000, "Cannot send: " + e.getMessage()));
      stop(true, true);
      throw lastError;
    }
    if (mode != 1)
      onWrite(length, data);
  }

  /**
   * Reads what has arrived (waiting up to the timeout for something) and hands it to onData while
   * reading is on. Bytes left when reading turns off are kept for the next call.
   */
  void readAvailable() {
    if (!open)
      return;
    pollCount++;
    if (pending.length == 0 && reading) {
      byte[] chunk = new byte[8192];
      try {
        socket.setSoTimeout(timeout * 1000);
        int n = in.read(chunk);
        if (n < 0) {
          stop(true, true);
          return;
        }
        pending = ByteUtil.copyRange(chunk, 0, n);
      } catch (SocketTimeoutException e) {
        if (idleMode == 0) {
          onFailure(new StatusException(301, "Timeout."));
          stop(true, true);
        }
        return;
      } catch (IOException e) {
        onFailure(new StatusException(e, 32000, "Connection closed: " + e.getMessage()));
        stop(true, true);
        return;
      }
    }
    while (reading && pending.length > 0) {
      int index = LineBuffer.indexOf(pending, pending.length, terminator);
      byte[] part;
      if (index < 0) {
        part = pending;
        pending = new byte[0];
      } else {
        part = ByteUtil.copyRange(pending, 0, index);
        pending = ByteUtil.copyRange(pending, index + terminator.length, pending.length - index - terminator.length);
      }
      onData(part, index >= 0);
    }
  }

  /**
   * Ends the session: closes the socket when closeSocket, and wakes the threads waiting on lock
   * when wake.
   */
  void stop(boolean closeSocket, boolean wake) {
    open = false;
    reading = false;
    if (closeSocket && socket != null) {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
    if (wake) {
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  /** Records an error without throwing it (the first one is kept) and reports it. */
  void onFailure(StatusException error) {
    if (lastError == null)
      lastError = error;
    onMessage(error.getCode(), error.getMessage());
  }

  /** Data read: a whole line without its terminator (endOfLine), or a part of one. */
  public abstract void onData(byte[] data, boolean endOfLine);

  /** count bytes of data were sent. */
  public void onWrite(int count, byte[] data) {
  }

  /** A status or error message of the session. */
  public void onMessage(int code, String message) {
  }
}
