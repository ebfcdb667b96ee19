package RalvoTix;

/**
 * Thread helpers for the hand-over between the redirect server's threads and the owner thread.
 * signal and await are called while holding the lock.
 */
public class Threads {
  public static Thread current() {
    return Thread.currentThread();
  }

  public static void signal(Object lock) {
    lock.notifyAll();
  }

  public static void await(Object lock, int millis) {
    try {
      lock.wait(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
