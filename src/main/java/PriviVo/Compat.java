package PriviVo;

import java.util.Hashtable;

/**
 * The table and lock helpers of ChannelRegistry under the names the SFTP session uses.
 */
class Compat extends ChannelRegistry {
    /**
     * A cursor over a snapshot of the keys.
     */
    static Cursor2 keys(Hashtable table) {
        return cursorOf(table);
    }

    /**
     * Wakes every thread waiting on the lock.
     */
    static void notifyWaiters(Object lock) {
        wakeAll(lock);
    }
}
