package RalvoTix;

/**
 * A deadline some seconds ahead, for waits that poll.
 */
public class Countdown {
  private long deadline;

  public Countdown start(int seconds) {
    deadline = now() + seconds * 1000L;
    return this;
  }

  /** Milliseconds left at the time given. */
  public long remaining(long time) {
    return deadline - time;
  }

  public static long now() {
    return System.currentTimeMillis();
  }
}
