package com.norbetia.webdrive.wdinet;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The S3 peer of the tests: s3rver, which .ci/s3.sh installs and starts on the address the test
 * JVM's hosts file gives s3.amazonaws.com (port 80, where WDInetS3 always sends its requests).
 * Runs the script when the peer isn't up yet.
 */
final class S3Peer {
    /** s3rver's own keys. */
    static final String ACCESS_KEY = "S3RVER";
    static final String SECRET_KEY = "S3RVER";

    private S3Peer() {
    }

    static synchronized void ensure() throws Exception {
        if (answers()) return;
        Process p = new ProcessBuilder("bash", new File(".ci/s3.sh").getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0 || !answers()) throw new AssertionError(".ci/s3.sh could not start s3rver");
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("s3.amazonaws.com", 80), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
