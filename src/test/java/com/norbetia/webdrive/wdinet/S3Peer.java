package com.norbetia.webdrive.wdinet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The S3 peer of the tests: s3rver, which .ci/s3.sh installs and starts on the address the test
 * JVM's hosts file gives s3.amazonaws.com (port 80 for http, 443 with the build's test-peers.p12
 * for https, where WDInetS3 always sends its requests). Runs the script once per test JVM.
 */
public final class S3Peer {
    /** s3rver's own keys. */
    public static final String ACCESS_KEY = "S3RVER";
    public static final String SECRET_KEY = "S3RVER";
    private static boolean up;

    private S3Peer() {
    }

    public static synchronized void ensure() throws Exception {
        if (up) return;
        File buildDir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        Process p = new ProcessBuilder("bash", ".ci/s3.sh", buildDir.getPath()).inheritIO().start();
        if (p.waitFor() != 0) throw new AssertionError(".ci/s3.sh could not start s3rver");
        up = true;
    }

    /** Where s3rver keeps the bytes of a bucket's object (its data folder, as .ci/s3.sh records it). */
    public static File object(String bucket, String key) throws IOException {
        String dir = System.getenv().getOrDefault("S3RVER_DIR", System.getenv().getOrDefault("TMPDIR", "/tmp") + "/s3rver-3.7.1");
        String data = new String(Files.readAllBytes(new File(dir, "data").toPath()), StandardCharsets.UTF_8).trim();
        return new File(data, bucket + "/" + key + "._S3rver_object");
    }
}
