package com.norbetia.webdrive.wdinet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The WebDAV peer: apache2 with mod_dav_fs, started (or found up) by .ci/webdav.sh for this build
 * folder. http on HTTP_PORT, https on HTTPS_PORT (the build's test-peers.p12); /basic, /digest,
 * /ntlm and /negotiate (Kerberos, for host localhost; tests of it run with {@link Runner}) serve
 * one folder, root(), for user USER with password PASSWORD.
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

    /**
     * Robolectric's sandbox loads its own copy of the JDK's GSS-API (org.ietf.jgss), which the
     * JDK's Kerberos mechanism, outside the sandbox, can't hand its objects to; this runner's
     * sandbox takes the JDK's. (The class entry keeps this sandbox apart from the others:
     * Robolectric tells sandboxes apart by the classes not taken, not the packages.)
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.ietf.jgss.").doNotAcquireClass("org.ietf.jgss.GSSManager").build();
        }
    }
}
