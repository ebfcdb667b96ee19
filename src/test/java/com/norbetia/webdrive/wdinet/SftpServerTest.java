/*
 * Runs the library's SftpServer on a free loopback port over a temporary folder, then checks that
 * three clients can log in and work with it: the project's WDInetSFTP engine, Apache MINA SSHD's
 * SftpClient and the OpenSSH sftp command. startServer must run first. It builds a CA-signed RSA
 * host key with the JDK's keytool, writes a small tree under the served root, and starts the
 * server with a proxy listener that accepts a single user and password. All tests share the static
 * folder, key file, port and server, and stopServer turns the server off after the last one. Other
 * tests check a refused password, a server with no host key, and loading the PKCS#12 file through
 * KeyStoreEntry.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import PriviVo.KeyStoreEntry;
import PriviVo.SftpEventListener2;
import PriviVo.SftpException;
import PriviVo.SftpServer;
import com.norbetia.webdrive.Behind;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.common.SftpConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's own SFTP server (SftpServer → SftpServerSession on SshSession) on loopback, with
 * a host key from a PKCS#12 file made with keytool (a key signed by a CA made for the try), over
 * a folder made for the try: the project's SFTP client (WDInetSFTP → Sftp → SftpClient) and Apache
 * MINA SSHD's client list, upload and download through it.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SftpServerTest {
    /**
     * Temporary folder set once by startServer. It holds the keystores, PEM files, scratch
     * transfer files and the served tree.
     */
    static Path dir;
    /**
     * Served root: a client path such as "/My Folder" maps under it, so tests check uploads by
     * reading the file here directly.
     */
    static Path root;
    /**
     * Keystore with the host key and its two-certificate chain, read both by the server and by the
     * keystore tests.
     */
    static Path p12;
    static SftpServer server;
    /**
     * Free port found in startServer and used by every client.
     */
    static int port;

    /**
     * Runs keytool from java.home with the store and key passwords in front of the given
     * arguments, in dir so relative file names land there. Stderr is merged into the output so a
     * failing step's message becomes the assertion message. The output is read to its end before
     * waitFor, so the child cannot stall on a full pipe.
     */
    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-noprompt", "-storepass", "changeit", "-keypass", "changeit"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("srv");
        // Self-signed CA key; the bc:c extension marks it as a CA so the certificate it signs
        // forms a chain with it.
        keytool("-genkeypair", "-keystore", "ca.p12", "-storetype", "PKCS12", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Try CA", "-ext", "bc:c");
        keytool("-exportcert", "-rfc", "-keystore", "ca.p12", "-alias", "ca", "-file", "ca.pem");
        // Host key pair, then a signing request for it that the CA signs into host.pem.
        keytool("-genkeypair", "-keystore", "host.p12", "-storetype", "PKCS12", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=sftp-host");
        keytool("-certreq", "-keystore", "host.p12", "-alias", "host", "-file", "host.csr");
        keytool("-gencert", "-rfc", "-keystore", "ca.p12", "-alias", "ca", "-infile", "host.csr", "-outfile", "host.pem");
        // Leaf first, then CA. Importing this chain over the host alias replaces its self-signed
        // certificate with a chain of two, which the keystore test expects as length 2 with the CA
        // at index 1.
        Files.write(dir.resolve("chain.pem"), (Files.readString(dir.resolve("host.pem")) + Files.readString(dir.resolve("ca.pem"))).getBytes());
        keytool("-importcert", "-keystore", "host.p12", "-alias", "host", "-file", "chain.pem");
        p12 = dir.resolve("host.p12");

        root = dir.resolve("site");
        // "My Folder" holds "Sub" and a 6-byte "hello\n" file, and "Sub" holds 70000 zero bytes;
        // later tests assert both sizes.
        Files.createDirectories(root.resolve("My Folder/Sub"));
        Files.write(root.resolve("My Folder/hello world.txt"), "hello\n".getBytes("UTF-8"));
        Files.write(root.resolve("My Folder/Sub/deep.bin"), new byte[70000]);

        // Binding port 0 lets the OS choose a free port; the socket is closed again so the server
        // can bind that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new SftpServer();
        server.setPort(port);
        // Host key and chain taken from the keystore's bytes, opened with the same store password
        // keytool used.
        server.setHostKey(new KeyStoreEntry(3, Files.readAllBytes(p12), "changeit", "sftp-host"));
        // Sets the version banner the server sends.
        server.config("ServerSSHVersion=SSH-2.0-TryServer");
        server.setRootDirectory(root.toString());
        // the listener accepts one user and password
        server.attach(Proxy.newProxyInstance(SftpServerTest.class.getClassLoader(), new Class<?>[] {SftpEventListener2.class}, (proxy, m, a) -> {
            // Every listener call returns null, and only a password auth request acts: it writes
            // into the boolean array at a[5] whether user a[1] and password a[4] both match.
            // Requests for other methods leave the flag as it was.
            if (m.getName().equals("fireSSHUserAuthRequest") && a[3].equals("password")) {
                ((boolean[]) a[5])[0] = a[1].equals("tester") && a[4].equals("pass word");
            }
            return null;
        }));
        // Starts listening; the host key must be set by now, since
        // aServerWithoutAHostKeyDoesNotListen shows activation fails without one.
        server.setActive(true);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.setActive(false);
    }

    /**
     * Site parameters for the "sftp" kind aimed at the loopback port as the test user, with the
     * given password. createInetEngine's result is cast to WDInetSFTP, and Behind.check runs on
     * its engine before it is returned.
     */
    static WDInetSFTP projectClient(String password) {
        WDSiteParams params = new WDSiteParams("sftp");
        params.strSiteName = "own server";
        params.strSiteHostNameOrIP = "127.0.0.1";
        params.strSitePort = String.valueOf(port);
        params.strSiteUsername = "tester";
        params.SetSitePassword(password);
        WDInetSFTP sftp = (WDInetSFTP) params.createInetEngine();
        Behind.check(sftp.engine);
        return sftp;
    }

    @Test
    public void servesTheProjectsClient() throws Exception {
        WDInetSFTP sftp = projectClient("pass word");
        // On failure the engine's sub-error string is the assertion message.
        assertEquals(sftp.m_strSRLastSubErrorStr, WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
        // One-element arrays serve as out-parameters that inetDirectory fills.
        ArrayList<String>[] names = new ArrayList[1];
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDirectory("/My Folder", names, objs));
        // Sorted because the server's listing order is not relied on.
        assertEquals(List.of("Sub", "hello world.txt"), names[0].stream().sorted().toList());
        WDFileSystemObject hello = objs[0].get(names[0].indexOf("hello world.txt"));
        assertEquals(6L, hello.dictAttributes.get("NSFileSize"));
        assertEquals("NSFileTypeDictionary", objs[0].get(names[0].indexOf("Sub")).dictAttributes.get("NSFileType"));

        // 300000 bytes from a fixed seed, uploaded to a path with spaces. The result is checked on
        // disk under root, then downloaded back and compared again.
        byte[] data = new byte[300000];
        new Random(7).nextBytes(data);
        Path local = Files.createTempFile(dir, "up", ".bin");
        Files.write(local, data);
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetUpload("/My Folder/Sub/up load.bin", local.toString()));
        assertArrayEquals(data, Files.readAllBytes(root.resolve("My Folder/Sub/up load.bin")));
        Path back = Files.createTempFile(dir, "down", ".bin");
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDownload("/My Folder/Sub/up load.bin", back.toString()));
        assertArrayEquals(data, Files.readAllBytes(back));
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
    }

    @Test
    public void servesMinaSshdsClient() throws Exception {
        SshClient client = SshClient.setUpDefaultClient();
        // Accepts only a key equal to the server's host public key, so connecting fails if any
        // other key is presented.
        client.setServerKeyVerifier((session, address, key) -> key.equals(server.getHostKey().getPublicKey()));
        // the server offers no keyboard-interactive prompts: go straight to the password
        CoreModuleProperties.PREFERRED_AUTHS.set(client, "password");
        client.start();
        // Connecting and authenticating are each bounded by 10 seconds.
        try (ClientSession session = client.connect("tester", "127.0.0.1", port).verify(10000).getSession()) {
            session.addPasswordIdentity("pass word");
            session.auth().verify(10000);
            try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
                List<String> names = new ArrayList<>();
                for (SftpClient.DirEntry e : sftp.readDir("/My Folder/Sub")) {
                    // deep.bin's size comes from the directory entry's attributes, with no
                    // separate stat call.
                    if (e.getFilename().equals("deep.bin")) assertEquals(70000L, e.getAttributes().getSize());
                    names.add(e.getFilename());
                }
                assertTrue(names.toString(), names.contains("deep.bin"));

                byte[] data = new byte[200000];
                new Random(9).nextBytes(data);
                // Closing the stream finishes the upload; the file is then read straight from root
                // and read back over SFTP.
                try (OutputStream out = sftp.write("/mina up.bin")) {
                    out.write(data);
                }
                assertArrayEquals(data, Files.readAllBytes(root.resolve("mina up.bin")));
                try (InputStream in = sftp.read("/mina up.bin")) {
                    assertArrayEquals(data, in.readAllBytes());
                }
                try (InputStream in = sftp.read("/My Folder/hello world.txt")) {
                    assertEquals("hello\n", new String(in.readAllBytes(), "UTF-8"));
                }
                // a missing file is the server's "no such file" status
                try {
                    // Opening a missing file throws MINA's SftpException, not the PriviVo one
                    // imported above. Its status is SSH_FX_NO_SUCH_FILE.
                    sftp.read("/My Folder/missing.txt").close();
                    fail();
                } catch (org.apache.sshd.sftp.common.SftpException e) {
                    assertEquals(SftpConstants.SSH_FX_NO_SUCH_FILE, e.getStatus());
                }
            }
        } finally {
            // Stops the client even when an assertion failed.
            client.stop();
        }
    }

    /** OpenSSH's sftp (Debian's openssh-client): ls -l shows each entry's date, and bye ends it with status 0. */
    @Test
    public void servesOpenSshsSftp() throws Exception {
        // Gives hello world.txt a known modification time so ls -l shows a known month and day.
        // Hour and minute are matched loosely because sftp prints local time.
        Files.setLastModifiedTime(root.resolve("My Folder/hello world.txt"), java.nio.file.attribute.FileTime.from(java.time.Instant.parse("2021-06-15T12:00:00Z")));
        // The askpass script prints the password. SSH_ASKPASS_REQUIRE=force makes ssh use it
        // although no terminal is attached.
        Path askpass = dir.resolve("askpass.sh");
        Files.writeString(askpass, "#!/bin/sh\necho 'pass word'\n");
        askpass.toFile().setExecutable(true);
        // +ssh-rsa allows the RSA host key's SHA-1 signatures. The null known-hosts file with no
        // strict checking accepts the freshly made key, and only password auth is tried. Output
        // goes to a file so it can be read after exit without a pipe to drain.
        ProcessBuilder pb = new ProcessBuilder("sftp", "-P", String.valueOf(port), "-o", "HostKeyAlgorithms=+ssh-rsa",
                "-o", "StrictHostKeyChecking=no", "-o", "UserKnownHostsFile=/dev/null", "-o", "PreferredAuthentications=password",
                "tester@127.0.0.1").redirectErrorStream(true).redirectOutput(dir.resolve("sftp.out").toFile());
        pb.environment().put("SSH_ASKPASS", askpass.toString());
        pb.environment().put("SSH_ASKPASS_REQUIRE", "force");
        Process p = pb.start();
        // Commands are sent on stdin; closing it ends the input after bye.
        p.getOutputStream().write("ls -l \"/My Folder\"\nbye\n".getBytes("UTF-8"));
        p.getOutputStream().close();
        // Waits at most 30 seconds and kills a hung process, so the output can still be read for
        // the failure message.
        boolean ended = p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        String out = Files.readString(dir.resolve("sftp.out"));
        assertTrue("sftp did not end on bye: " + out, ended);
        assertEquals(out, 0, p.exitValue());
        // (?s) lets . span lines; the entry must show size 6, the month and day, a time and the
        // file name.
        assertTrue(out, out.matches("(?s).* 6 Jun 15 \\d\\d:\\d\\d hello world\\.txt.*"));
    }

    @Test
    public void theServerRefusesAWrongPassword() throws Exception {
        // A wrong password must give the connect error and leave the engine disconnected.
        WDInetSFTP sftp = projectClient("wrong");
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, sftp.inetConnect());
        assertFalse(sftp.inetIsConnectedEx());
    }

    @Test
    public void aServerWithoutAHostKeyDoesNotListen() {
        // No host key set: setActive throws with code 1301, and the server stays inactive.
        SftpServer bare = new SftpServer();
        bare.setPort(port);
        try {
            bare.setActive(true);
            fail();
        } catch (SftpException e) {
            assertEquals(1301, e.getCode());
        }
        assertFalse(bare.isActive());
    }

    /** The keytool PKCS#12 file loads with its key and chain, from a file and from its bytes. */
    @Test
    public void keytoolPkcs12LoadsWithItsKeyAndChain() throws Exception {
        // First entry is given the keystore's path and alias "*", the second its contents and the
        // host alias. Both must yield the same key and chain.
        for (KeyStoreEntry entry : List.of(new KeyStoreEntry(2, p12.toString().getBytes("UTF-8"), "changeit", "*"),
                new KeyStoreEntry(3, Files.readAllBytes(p12), "changeit", "sftp-host"))) {
            assertEquals("CN=sftp-host", entry.getDisplayName());
            assertTrue(entry.isTrusted());
            assertEquals(1, entry.getKeyType());
            RSAPrivateKey key = (RSAPrivateKey) entry.getPrivateKey();
            assertNotNull(key);
            // Equal moduli show that the private and public keys are a pair.
            assertEquals(((RSAPublicKey) entry.getPublicKey()).getModulus(), key.getModulus());
            Certificate[] chain = entry.getCertificateChain();
            assertEquals(2, chain.length);
            assertEquals("CN=Try CA", ((X509Certificate) chain[1]).getSubjectX500Principal().getName());
            // verify throws unless the leaf certificate was signed with the CA's key.
            chain[0].verify(chain[1].getPublicKey());
        }
    }

    @Test
    public void aWrongPkcs12PasswordIsRefused() throws Exception {
        try {
            // The same keystore opened with a wrong store password must fail with code 271.
            new KeyStoreEntry(3, Files.readAllBytes(p12), "wrong", "*");
            fail();
        } catch (SftpException e) {
            assertEquals(271, e.getCode());
        }
    }
}
