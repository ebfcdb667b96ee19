package com.norbetia.webdrive.wdinet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * The WebDAV peer: apache2 with mod_dav_fs, started (or found up) by .ci/webdav.sh for this build
 * folder. http on HTTP_PORT, https on HTTPS_PORT (the build's test-peers.p12); /basic, /digest,
 * /ntlm and /negotiate (Kerberos, for host localhost; it needs the app's host,
 * {@link com.norbetia.webdrive.AppStart.Runner}) serve one folder, root(), for user USER with
 * password PASSWORD.
 */
public final class WebDavPeer {
    public static final int HTTP_PORT = 18180;
    public static final int HTTPS_PORT = 18543;
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    private static File root;

    private WebDavPeer() {
    }

    /** Starts the peer unless it is up; returns the folder it serves. */
    public static synchronized File root() throws IOException, InterruptedException {
        if (root == null) {
            File buildDir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
            File log = new File(buildDir, "webdav-peer.log");
            Process p = new ProcessBuilder("bash", ".ci/webdav.sh", buildDir.getPath())
                    .redirectErrorStream(true).redirectOutput(log).start();
            if (p.waitFor() != 0) throw new AssertionError(".ci/webdav.sh failed, see " + log);
            root = new File(buildDir, "webdav-peer/root");
        }
        return root;
    }

    /** A fresh folder under the served one, that the server may write in. */
    public static File folder(File parent, String name) throws IOException {
        File f = new File(parent, name);
        if (!f.mkdirs() && !f.isDirectory()) throw new IOException("cannot make " + f);
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));
        return f;
    }

}
