package PriviVo;

/**
 * Remote path helpers.
 */
class PathUtil {
    /**
     * dir and name joined with one '/'; an absolute name stands alone.
     */
    static String combine(String dir, String name) {
        if (name == null || name.length() == 0) {
            return (dir == null) ? "" : dir;
        }
        if (name.startsWith("/") || dir == null || dir.length() == 0) {
            return name;
        }
        if (dir.endsWith("/") || dir.endsWith("\\")) {
            return dir + name;
        }
        return dir + "/" + name;
    }
}
