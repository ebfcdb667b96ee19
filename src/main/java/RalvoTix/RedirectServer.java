/*
 * Runs a loopback-only HTTP listener for the OAuth redirect. An accept thread files each socket in
 * connections under a rising numeric id and starts a reader thread. The reader queues the id with
 * the request target taken from the first line. The owner thread drains that queue in doEvents,
 * and each pair goes to OAuth.handleRedirect, which answers through send and disconnect by id.
 * connections is a concurrent map; requests is guarded by its own monitor, and nextId and server
 * by the instance.
 */
package RalvoTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local web server the browser is redirected to after authorization. Connections are
 * accepted on a background thread; their requests are answered on the owner thread, in doEvents,
 * through OAuth.handleRedirect.
 */
public class RedirectServer {
  private final OAuth owner;
  private ServerSocket server = null;
  private volatile boolean accepting = false;
  private final Map<String, Socket> connections = new ConcurrentHashMap<String, Socket>();
  private final LinkedList<String[]> requests = new LinkedList<String[]>();
  private int nextId = 1;

  public RedirectServer(OAuth owner, Object controlObj) {
    this.owner = owner;
  }

  public synchronized void start(int port) {
    // A second start while running keeps the first listener and ignores port.
    if (server != null)
      return;
    try {
      server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    } catch (IOException e) {
      throw new StatusException(e, 812, "Cannot start the local web server: " + e.getMessage());
    }
    // The thread loops on this captured socket, not on the field; stop closes it, accept throws
    // and the thread returns.
    final ServerSocket s = server;
    Thread t = new Thread(new Runnable() {
      public void run() {
        while (!s.isClosed()) {
          try {
            Socket c = s.accept();
            String id;
            synchronized (RedirectServer.this) {
              id = "" + nextId++;
            }
            connections.put(id, c);
            readRequest(id, c);
          } catch (IOException e) {
            return;
          }
        }
      }
    }, "oauth-redirect");
    t.setDaemon(true);
    t.start();
  }

  private void readRequest(final String id, final Socket c) {
    Thread t = new Thread(new Runnable() {
      public void run() {
        try {
          // A client that never ends its first line times out after 30 seconds with an IOException
          // and is disconnected.
          c.setSoTimeout(30000);
          InputStream in = c.getInputStream();
          ByteArrayOutputStream line = new ByteArrayOutputStream();
          int ch;
          while ((ch = in.read()) >= 0 && ch != '\n')
            if (ch != '\r')
              line.write(ch);
          // For example, "GET /callback?code=abc HTTP/1.1" splits into three parts and
          // "/callback?code=abc" is queued; headers are never read.
          String[] parts = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).split(" ");
          if (parts.length >= 2) {
            synchronized (requests) {
              requests.add(new String[] { id, parts[1] });
            }
          } else {
            // A line without a space, including an empty one from a stream closed at once, gets no
            // answer.
            disconnect(id);
          }
        } catch (IOException e) {
          disconnect(id);
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  public synchronized void stop() {
    accepting = false;
    if (server != null) {
      try {
        server.close();
      } catch (IOException e) {
        // closed
      }
      server = null;
    }
    // Removing entries while iterating a ConcurrentHashMap key set does not throw
    // ConcurrentModificationException.
    for (String id : connections.keySet())
      disconnect(id);
  }

  public synchronized boolean isStarted() {
    return server != null;
  }

  public synchronized int getLocalPort() {
    return server == null ? 0 : server.getLocalPort();
  }

  public void setAccepting(boolean accepting) {
    this.accepting = accepting;
  }

  public boolean isAccepting() {
    return accepting;
  }

  /** Answers the requests received so far, on the calling thread. */
  public void doEvents() {
    while (true) {
      String[] r;
      synchronized (requests) {
        // Only the poll holds the lock, so reader threads can keep queuing while handleRedirect
        // runs.
        r = requests.poll();
      }
      if (r == null)
        break;
      owner.handleRedirect(r[0], r[1]);
    }
    try {
      // The short sleep keeps a caller looping on doEvents from spinning; an interrupt is flagged
      // again, not lost.
      Thread.sleep(10);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public void send(String connectionId, byte[] data) {
    Socket c = connections.get(connectionId);
    // An unknown or already removed id is ignored.
    if (c == null)
      return;
    try {
      c.getOutputStream().write(data);
      c.getOutputStream().flush();
    } catch (IOException e) {
      disconnect(connectionId);
    }
  }

  public void disconnect(String connectionId) {
    Socket c = connections.remove(connectionId);
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        // closed
      }
    }
  }

  /** The authorization has its answer: no more requests are taken for it. */
  public void finish() {
    accepting = false;
    synchronized (requests) {
      // Queued requests that were never answered have their sockets closed before the queue is
      // emptied.
      for (String[] r : requests)
        disconnect(r[0]);
      requests.clear();
    }
  }
}
