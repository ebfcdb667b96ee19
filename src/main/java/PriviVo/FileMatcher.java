package PriviVo;

import java.io.File;

/**
 * Path helpers of the SFTP server: remote paths ('/'-separated, rooted at the user's base path)
 * and their local files under the home directory, and the attributes of local files.
 */
class FileMatcher {
    /**
     * path joined to base unless it is absolute; with normalize, "." and ".." are resolved.
     */
    static String combinePath(String base, String path, boolean normalize) {
        String result;
        if (path == null || path.length() == 0) {
            result = (base == null || base.length() == 0) ? "/" : base;
        }
        else if (isAbsolutePath(path) || base == null || base.length() == 0) {
            result = path;
        }
        else {
            result = base.endsWith("/") ? base + path : base + "/" + path;
        }
        return normalize ? normalizePath(result) : result;
    }

    static boolean isAbsolutePath(String path) {
        return path != null && path.startsWith("/");
    }

    /**
     * The path of the elements joined to the first path.
     */
    static String composePath(String path, String[] elements) {
        String result = (path == null) ? "" : path;
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                result = combinePath(result, elements[i], false);
            }
        }
        return result;
    }

    /**
     * An absolute path without ".", ".." or repeated separators ("/" at least).
     */
    static String normalizePath(String path) {
        String[] parts = StringUtil.split(path.replace('\\', '/'), "/");
        java.util.Vector<String> kept = new java.util.Vector<String>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0 || parts[i].equals(".")) {
                continue;
            }
            if (parts[i].equals("..")) {
                if (kept.size() > 0) {
                    kept.remove(kept.size() - 1);
                }
                continue;
            }
            kept.add(parts[i]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kept.size(); i++) {
            sb.append('/').append(kept.get(i));
        }
        return (sb.length() == 0) ? "/" : sb.toString();
    }

    /**
     * The local file of the remote path under the home directory.
     */
    static String toLocalPath(String home, String path) {
        String relative = normalizePath(path);
        if (relative.equals("/")) {
            return home;
        }
        return new File(home, relative.substring(1).replace('/', File.separatorChar)).getPath();
    }

    /**
     * A root directory must be an existing directory.
     */
    static boolean isValidPath(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Fills the attributes from the local file; false when it does not exist.
     */
    static boolean getAttributes(String localPath, FileAttributes attributes, int version) {
        return matches(new File(localPath), attributes, version);
    }

    /**
     * Fills the attributes (size, times, type, permissions) from the file; false when it does not
     * exist.
     */
    static boolean matches(File file, FileAttributes attributes, int version) {
        if (!file.exists()) {
            return false;
        }
        boolean directory = file.isDirectory();
        int permissions = (directory ? 0040000 : 0100000) | (file.canRead() ? 0444 : 0) | (file.canWrite() ? 0200 : 0)
            | ((directory || file.canExecute()) ? 0111 : 0);
        long seconds = file.lastModified() / 1000;
        attributes.setSize(directory ? 0 : file.length());
        attributes.setPermissions(permissions);
        attributes.setAttrType(directory ? 2 : 1);
        attributes.setModifyTime(seconds);
        attributes.setAccessTime(seconds);
        attributes.setCreateTime(seconds);
        int flags = 0x1 | 0x4 | 0x8;
        if (version >= 4) {
            flags |= 0x20;
        }
        attributes.setFlags(flags);
        return true;
    }

    /**
     * Applies the modification time and the write permission of the attributes to the file.
     */
    static void setAttributes(String localPath, FileAttributes attributes) {
        File file = new File(localPath);
        if (!file.exists()) {
            throw new SftpException(2, "No such file: " + localPath);
        }
        if ((attributes.getFlags() & 0x8) != 0 || (attributes.getFlags() & 0x20) != 0) {
            if (attributes.getModifyTime() > 0) {
                file.setLastModified(attributes.getModifyTime() * 1000);
            }
        }
        if ((attributes.getFlags() & 0x4) != 0) {
            file.setWritable((attributes.getPermissions() & 0200) != 0);
        }
    }

    /**
     * The extended attributes as text.
     */
    static String getExtensions(FileAttributes attributes) {
        return attributes.extensions;
    }

    static void setExtensions(FileAttributes attributes, String value) {
        attributes.extensions = (value == null) ? "" : value;
    }
}
