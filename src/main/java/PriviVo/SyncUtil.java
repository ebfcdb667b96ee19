/*
 * Blocks a thread on a lock until notified or timed out, and wakes waiters.
 */
package PriviVo;

/**
 * Wait and notify on a shared lock object.
 */
class SyncUtil {
    static void wake(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    static void pause(Object lock, long millis) {
        synchronized (lock) {
            try {
                // Clamped to at least 1 ms because wait(0) would wait with no timeout.
                lock.wait(Math.max(1, millis));
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SftpException(301, "Interrupted.");
            }
        }
    }
}
