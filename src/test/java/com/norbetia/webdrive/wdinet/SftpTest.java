/*
 * Runs an Apache MINA SSHD server on loopback and drives the project's WDInetSFTP engine against
 * it. The server has a generated RSA host key, set lists of key exchanges, signatures, ciphers and
 * MACs, one password user, and an SFTP subsystem rooted in a temporary folder. A session listener
 * appends the negotiated key exchange, ciphers and MACs to the shared negotiated list after each
 * key exchange, so tests can check what the engine chose. Tests cover browsing and transfers, a
 * resumed download, the site's cipher, MAC and version settings, each key exchange, wrong
 * passwords, a failed negotiation, server status errors and a dropped connection. Server and
 * folder are static and shared. Each test that changes server settings or adds a file under root
 * undoes it, so directory listings stay exact.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.Behind;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KexProposalOption;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SFTP at the WDInet layer (WDSiteParams → createInetEngine → WDInetSFTP → Sftp → SftpClient)
 * against Apache MINA SSHD on loopback, password authentication, on a tree made for the try.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SftpTest {
    /**
     * Shared server, started once in startServer and stopped in stopServer.
     */
    static SshServer sshd;
    /**
     * Folder the server exposes as "/"; tests check server-side effects by reading under it.
     */
    static Path root;
    /** Cipher and MAC of each direction, as the server negotiated them. */
    static final List<String> negotiated = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The folder name contains a space, as do most paths used below.
        root = Files.createTempDirectory("sftp site");
        Files.createDirectories(root.resolve("My Folder"));
        Files.write(root.resolve("My Folder/hello world.txt"), "hello\n".getBytes("UTF-8"));
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the OS pick; site reads the real port back from getPort after start.
        sshd.setPort(0);
        // The host key file sits beside root, not inside it, so it never shows up in listings.
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".key"));
        keys.setAlgorithm("RSA");
        keys.setKeySize(2048);
        sshd.setKeyPairProvider(keys);
        // Offers the four DH key exchanges, turned into server factories through DH2KEX;
        // eachKeyExchange narrows this to one at a time.
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                List.of(BuiltinDHFactories.dhgex256, BuiltinDHFactories.dhgex, BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1),
                ServerBuilder.DH2KEX));
        // Host key signatures: RSA with SHA-256, plus plain ssh-rsa.
        sshd.setSignatureFactories(new ArrayList<>(List.of(BuiltinSignatures.rsaSHA256, BuiltinSignatures.rsa)));
        // Includes older CBC, 3DES, Blowfish and arcfour ciphers so
        // siteCiphersMacsAndVersionAreUsed can negotiate each one on its own.
        sshd.setCipherFactories(new ArrayList<>(List.of(BuiltinCiphers.aes128ctr, BuiltinCiphers.aes192ctr, BuiltinCiphers.aes256ctr,
                BuiltinCiphers.aes128cbc, BuiltinCiphers.aes192cbc, BuiltinCiphers.aes256cbc, BuiltinCiphers.tripledescbc,
                BuiltinCiphers.blowfishcbc, BuiltinCiphers.arcfour128, BuiltinCiphers.arcfour256)));
        // hmac-sha2-256 first, then the SHA-1, MD5 and 96-bit variants the site tests pick from.
        sshd.setMacFactories(new ArrayList<>(List.of(BuiltinMacs.hmacsha256, BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5,
                BuiltinMacs.hmacsha196, BuiltinMacs.hmacmd596)));
        // Exactly one user and password pair is accepted.
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "pass word".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Maps the SFTP root "/" onto root.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.addSessionListener(new SessionListener() {
            @Override
            public void sessionEvent(Session session, Event event) {
                // After each key exchange, appends five values in this order: kex algorithm,
                // client-to-server cipher, server-to-client cipher, client-to-server MAC,
                // server-to-client MAC. Values accumulate across connections, so tests clear the
                // list right before connecting; the copy-on-write list is written from server
                // threads and read by the test thread.
                if (event == Event.KeyEstablished) {
                    for (KexProposalOption o : new KexProposalOption[] {KexProposalOption.ALGORITHMS, KexProposalOption.C2SENC, KexProposalOption.S2CENC,
                            KexProposalOption.C2SMAC, KexProposalOption.S2CMAC}) {
                        negotiated.add(session.getNegotiatedKexParameter(o));
                    }
                }
            }
        });
        sshd.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // stop(true) closes at once instead of waiting for sessions to end.
        sshd.stop(true);
    }

    /**
     * Site parameters for the "sftp" kind aimed at the server's real port as the test user; only
     * the password varies.
     */
    static WDSiteParams site(String password) {
        WDSiteParams params = new WDSiteParams("sftp");
        params.strSiteName = "loopback sftp";
        params.strSiteHostNameOrIP = "127.0.0.1";
        params.strSitePort = String.valueOf(sshd.getPort());
        params.strSiteUsername = "tester";
        params.SetSitePassword(password);
        return params;
    }

    /**
     * Builds the engine from the parameters, casts it to WDInetSFTP and runs Behind.check on its
     * engine.
     */
    static WDInetSFTP behindCheck(WDSiteParams params) {
        WDInetSFTP sftp = (WDInetSFTP) params.createInetEngine();
        Behind.check(sftp.engine);
        return sftp;
    }

    @Test
    public void browseAndTransferOnTheSite() throws Exception {
        // A fixed modification time of 1700000000000 ms, set before listing so the reported date
        // can be compared exactly.
        Files.setLastModifiedTime(root.resolve("My Folder/hello world.txt"), FileTime.fromMillis(1700000000000L));
        WDInetSFTP sftp = behindCheck(site("pass word"));
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
        assertTrue(sftp.inetIsConnectedEx());
        ArrayList<String>[] names = new ArrayList[1];
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDirectory("/", names, objs));
        // Root holds only "My Folder" here, because each test removes what it adds.
        assertEquals(List.of("My Folder"), names[0]);
        assertEquals("NSFileTypeDictionary", objs[0].get(0).dictAttributes.get("NSFileType"));

        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDirectory("/My Folder", names, objs));
        assertEquals(List.of("hello world.txt"), names[0]);
        WDFileSystemObject hello = objs[0].get(0);
        assertEquals(6L, hello.dictAttributes.get("NSFileSize"));
        // The modification date comes back as a WDDate under SRT_NSFileModificationDate, matched
        // to the millisecond.
        assertEquals(1700000000000L, ((WDDate) hello.dictAttributes.get("SRT_NSFileModificationDate")).getTimeInMillis());

        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetCreateDirectory("/New Folder"));
        assertTrue(Files.isDirectory(root.resolve("New Folder")));

        byte[] data = new byte[300000];
        new Random(5).nextBytes(data);
        Path local = Files.createTempFile("up load", ".bin");
        Files.write(local, data);
        // both ends overwrite a longer file that is there already (the app's cache copy, say)
        Files.write(root.resolve("New Folder/data file.bin"), new byte[400000]);
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetUpload("/New Folder/data file.bin", local.toString()));
        assertArrayEquals(data, Files.readAllBytes(root.resolve("New Folder/data file.bin")));
        Path back = Files.createTempFile("down load", ".bin");
        Files.write(back, new byte[400000]);
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDownload("/New Folder/data file.bin", back.toString()));
        assertArrayEquals(data, Files.readAllBytes(back));

        // First renames within one folder, then moves the file into another; the content is
        // checked at its final place.
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetRename("/New Folder/data file.bin", "/New Folder/renamed file.bin"));
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetRename("/New Folder/renamed file.bin", "/My Folder/renamed file.bin"));
        assertArrayEquals(data, Files.readAllBytes(root.resolve("My Folder/renamed file.bin")));

        // Sets a known time again so the properties can be compared exactly.
        Files.setLastModifiedTime(root.resolve("My Folder/renamed file.bin"), FileTime.fromMillis(1700000000000L));
        WDFileSystemObject[] props = new WDFileSystemObject[1];
        // One-element array filled by inetGetProperties; size must equal the 300000 uploaded
        // bytes.
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetGetProperties("/My Folder/renamed file.bin", props));
        assertEquals("NSFileTypeRegular", props[0].dictAttributes.get("NSFileType"));
        assertEquals(1700000000000L, ((WDDate) props[0].dictAttributes.get("SRT_NSFileModificationDate")).getTimeInMillis());
        assertEquals((long) data.length, props[0].dictAttributes.get("NSFileSize"));

        // New Folder is empty once the file has moved out, so deleting the file and then removing
        // the folder both succeed.
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDeleteFile("/My Folder/renamed file.bin"));
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetRemoveDirectory("/New Folder"));
        assertFalse(Files.exists(root.resolve("My Folder/renamed file.bin")));
        assertFalse(Files.exists(root.resolve("New Folder")));

        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
        assertFalse(sftp.inetIsConnectedEx());
    }

    /**
     * Resume: the WDInet layer always sends StartByte 0, so the engine (as inetDownloadEx sets it up)
     * is given a start byte, with the local file holding the first part.
     */
    @Test
    public void resumeDownloadFromStartByte() throws Exception {
        // The server holds 200000 bytes and the local part file the first 70001. Setting start
        // byte 70001 with overwrite on continues from there, so the finished file equals the
        // whole. The engine is used directly after inetConnect, as the WDInet layer would start at
        // 0.
        byte[] data = new byte[200000];
        new Random(7).nextBytes(data);
        Files.write(root.resolve("My Folder/resume.bin"), data);
        Path part = Files.createTempFile("part", ".bin");
        Files.write(part, java.util.Arrays.copyOf(data, 70001));
        WDInetSFTP sftp = behindCheck(site("pass word"));
        try {
            assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
            sftp.engine.setOverwrite(true);
            sftp.engine.setStartByte(70001);
            sftp.engine.setLocalFile(part.toString());
            sftp.engine.setRemoteFile("/My Folder/resume.bin");
            sftp.engine.download();
            assertArrayEquals(data, Files.readAllBytes(part));
            assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
        } finally {
            // Removes resume.bin even on failure, so other tests' listings of "My Folder" stay
            // exact.
            Files.deleteIfExists(root.resolve("My Folder/resume.bin"));
        }
    }

    /**
     * The site's cipher and MAC lists and protocol version reach the engine: each cipher and MAC
     * the app lists that the server offers is the one negotiated, and a listing runs over it.
     */
    @Test
    public void siteCiphersMacsAndVersionAreUsed() throws Exception {
        // Ten ciphers and four MACs. i % 4 cycles the MAC and 3 + i % 4 cycles the protocol
        // version through 3 to 6. For example, i = 5 gives aes256-cbc, hmac-md5 and version 4.
        String[] ciphers = {"aes128-ctr", "aes192-ctr", "aes256-ctr", "aes128-cbc", "aes192-cbc", "aes256-cbc", "3des-cbc", "blowfish-cbc", "arcfour128", "arcfour256"};
        String[] macs = {"hmac-sha1", "hmac-md5", "hmac-sha1-96", "hmac-md5-96"};
        // Each cipher tried must also be in a fresh WDSiteParams' default cipher list.
        List<String> offered = List.of(new WDSiteParams().strSiteSftpCiphers.split(","));
        for (int i = 0; i < ciphers.length; i++) {
            assertTrue(ciphers[i], offered.contains(ciphers[i]));
            WDSiteParams params = site("pass word");
            params.strSiteSftpCiphers = ciphers[i];
            params.strSiteSftpMacs = macs[i % macs.length];
            params.iSiteSftpProtoVersion = 3 + i % 4;
            WDInetSFTP sftp = behindCheck(params);
            // Cleared right before connecting, so the list holds only this connection's values.
            negotiated.clear();
            assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
            // subList(1, 5) skips the key exchange name: the cipher is expected in both
            // directions, then the MAC in both.
            assertEquals(List.of(ciphers[i], ciphers[i], macs[i % macs.length], macs[i % macs.length]), negotiated.subList(1, 5));
            // The engine must report the protocol version the site asked for.
            assertEquals(String.valueOf(3 + i % 4), sftp.inetGetConfigEx("NegotiatedProtocolVersion"));
            ArrayList<String>[] names = new ArrayList[1];
            ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
            assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDirectory("/My Folder", names, objs));
            assertEquals(List.of("hello world.txt"), names[0]);
            assertEquals(6L, objs[0].get(0).dictAttributes.get("NSFileSize"));
            assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
        }
    }

    /** Each key exchange the client offers, as the only one the server takes. */
    @Test
    public void eachKeyExchange() throws Exception {
        // The full key exchange list is saved and restored in finally, so later tests get every
        // exchange back.
        List<KeyExchangeFactory> all = sshd.getKeyExchangeFactories();
        try {
            for (BuiltinDHFactories kex : List.of(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1, BuiltinDHFactories.dhgex256, BuiltinDHFactories.dhgex)) {
                // The server now takes only this exchange, so index 0 of negotiated must equal its
                // name.
                sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false, List.of(kex), ServerBuilder.DH2KEX));
                WDInetSFTP sftp = behindCheck(site("pass word"));
                negotiated.clear();
                assertEquals(kex.getName(), WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
                assertEquals(kex.getName(), negotiated.get(0));
                ArrayList<String>[] names = new ArrayList[1];
                ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
                assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDirectory("/My Folder", names, objs));
                assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
            }
        } finally {
            sshd.setKeyExchangeFactories(all);
        }
    }

    @Test
    public void wrongPasswordGivesTheLoginError() throws Exception {
        WDInetSFTP sftp = behindCheck(site("wrong"));
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, sftp.inetConnect());
        // The error message is the localized string for the connect code, and the last reply holds
        // the server's authentication failure text.
        assertEquals(WDUtils.WDUTIL_LoadString("WD_E_INET_CONNECT"), sftp.GetLastErrorMessage());
        assertTrue(sftp.inetLastReplyEx(), sftp.inetLastReplyEx().startsWith("Password authentication failed."));
        assertFalse(sftp.inetIsConnectedEx());
    }

    /** No cipher in common: the key exchange fails with a connect error, not a hang or a crash. */
    @Test
    public void failedKeyExchangeGivesConnectError() throws Exception {
        WDSiteParams params = site("pass word");
        // The server does not offer this cipher, so no cipher is shared and the key exchange
        // cannot finish.
        params.strSiteSftpCiphers = "3des-ctr";
        WDInetSFTP sftp = behindCheck(params);
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, sftp.inetConnect());
        // The engine's sub-error string must name that exception class.
        assertTrue(sftp.m_strSRLastSubErrorStr, sftp.m_strSRLastSubErrorStr.contains("TelteTixSSHException"));
        assertFalse(sftp.inetIsConnectedEx());
    }

    /** Status errors from the server become the operation's error; a missing file is not retried. */
    @Test
    public void serverStatusErrors() throws Exception {
        WDInetSFTP sftp = behindCheck(site("pass word"));
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
        Path back = Files.createTempFile("down load", ".bin");
        // A missing remote file gives the download error, the server's "No such file" text, and no
        // retry advice.
        assertEquals(WD_RETCODE.WD_E_INET_DOWNLOAD, sftp.inetDownload("/My Folder/missing file.txt", back.toString()));
        assertTrue(sftp.inetLastReplyEx(), sftp.inetLastReplyEx().contains("No such file"));
        assertFalse(sftp.inetShouldRetryEx(WD_RETCODE.WD_E_INET_DOWNLOAD));
        // Removing a non-empty folder fails with the rmdir error and leaves it in place; after
        // both errors the session is still connected.
        assertEquals(WD_RETCODE.WD_E_INET_RMDIR, sftp.inetRemoveDirectory("/My Folder"));
        assertTrue(sftp.inetLastReplyEx(), sftp.inetLastReplyEx().contains("Directory not empty"));
        assertTrue(Files.isDirectory(root.resolve("My Folder")));
        assertTrue(sftp.inetIsConnectedEx());
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
    }

    /** The server drops the connection: the engine sees it, and the next listing connects again. */
    @Test
    public void droppedConnection() throws Exception {
        WDInetSFTP sftp = behindCheck(site("pass word"));
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetConnect());
        // Closes every server session at once, waiting up to 5 seconds for each.
        for (AbstractSession s : sshd.getActiveSessions()) s.close(true).await(5000);
        // Polls up to 50 times at 100 ms, about 5 seconds, for the engine to notice the drop.
        for (int i = 0; i < 50 && sftp.inetIsConnectedEx(); i++) Thread.sleep(100);
        assertFalse(sftp.inetIsConnectedEx());
        ArrayList<String>[] names = new ArrayList[1];
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
        // The listing after the drop must connect again by itself and succeed.
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDirectory("/My Folder", names, objs));
        assertEquals(List.of("hello world.txt"), names[0]);
        assertEquals(WD_RETCODE.WD_SUCCESS, sftp.inetDisconnect());
    }
}
