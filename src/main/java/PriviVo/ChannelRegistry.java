package PriviVo;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helpers over the channel table and the shared lock.
 */
class ChannelRegistry {
    static Object lookup(Hashtable table, String key) {
        return table.get(key);
    }

    static Object get(Hashtable table, String key) {
        return table.get(key);
    }

    static void store(Hashtable table, String key, Object value) {
        table.put(key, value);
    }

    static void put(Hashtable table, String key, Object value) {
        table.put(key, value);
    }

    /**
     * A cursor over a snapshot of the values, so the table may change meanwhile.
     */
    static Cursor2 iterate(Collection values) {
        return new SnapshotCursor(new Vector(values));
    }

    /**
     * A cursor over a snapshot of the keys.
     */
    static Cursor2 cursorOf(Hashtable table) {
        return new SnapshotCursor(new Vector(table.keySet()));
    }

    static void wakeAll(Object lock) {
        SyncUtil.wake(lock);
    }

    private static class SnapshotCursor implements Cursor2 {
        private final Iterator items;
        private Object current = null;

        SnapshotCursor(Vector items) {
            this.items = items.iterator();
        }

        public boolean hasNext() {
            if (items.hasNext()) {
                current = items.next();
                return true;
            }
            return false;
        }

        public Object current() {
            return current;
        }
    }
}
