/*
 * Drives WDInetFTP and WDInetFTPS over loopback against an FtpPeer that each test starts in its
 * own temporary folder and closes afterwards. Each engine goes through behind() before use, which
 * marks its inner engine for the licence check. job() runs the full sequence for plain FTP,
 * explicit TLS and implicit TLS. Other tests cover listing without MLST and MLSD, a wrong
 * password, a missing file, a dropped session and an interrupted download. They check both WDInet
 * return codes and the exceptions thrown by the inner engine.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbetia.webdrive.Behind;
import com.norbetia.webdrive.FtpPeer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import teltetix.TelteTixException;

/**
 * FTP and FTPS (explicit and implicit TLS) at the WDInet layer, behind the licence check, against
 * Apache FtpServer on loopback: the browse and file jobs, then the login error.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null when a test fails before starting its server, which is why stop checks for null.
     */
    FtpPeer peer;

    @After
    public void stop() {
        if (peer != null) peer.close();
    }

    /** A site as the site editor saves it: FTP (type 0) or FTPS (type 2, SSL mode 0 AUTH TLS, 4 implicit TLS). */
    static WDSiteParams site(FtpPeer peer, String type, int sslMode, String password) {
        // Type "0" selects the ftp protocol and any other type selects ftps; in this file the
        // other type is always "2".
        WDSiteParams params = new WDSiteParams(type.equals("0") ? "ftp" : "ftps");
        params.strSiteServerType = type;
        params.iSiteFtpSslMode = sslMode;
        params.strSiteName = "loopback " + type;
        params.strSiteHostNameOrIP = "127.0.0.1";
        params.strSitePort = String.valueOf(peer.port);
        params.strSiteUsername = FtpPeer.USER;
        params.SetSitePassword(password);
        return params;
    }

    static WDInet behind(WDInet inet) {
        // Any inet that is not a WDInetFTP is cast to WDInetFTPS, so only these two engine types
        // may be passed in.
        Behind.check(inet instanceof WDInetFTP ? ((WDInetFTP) inet).engine : ((WDInetFTPS) inet).engine);
        return inet;
    }

    static void ok(WDInet inet, WD_RETCODE rc) {
        // The engine's sub-error text is the assertion message, so a failure shows the server's
        // reply.
        assertEquals(inet.m_strSRLastSubErrorStr, WD_RETCODE.WD_SUCCESS, rc);
    }

    static Map<String, WDFileSystemObject> list(WDInet inet, String folder) {
        @SuppressWarnings("unchecked")
        ArrayList<String>[] names = new ArrayList[1];
        @SuppressWarnings("unchecked")
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
        ok(inet, inet.inetDirectory(folder, names, objs));
        Map<String, WDFileSystemObject> byName = new HashMap<>();
        // Names and objects come back in the same order. Each name is checked against its object's
        // display name before it is used as a map key.
        for (int i = 0; i < objs[0].size(); i++) {
            assertEquals(names[0].get(i), objs[0].get(i).strDisplayName);
            byName.put(names[0].get(i), objs[0].get(i));
        }
        return byName;
    }

    static long modified(WDFileSystemObject o) {
        return ((WDDate) o.dictAttributes.get("SRT_NSFileModificationDate")).getTimeInMillis();
    }

    /** The whole browse-and-file job on one site. */
    void job(WDInet inet) throws Exception {
        ok(inet, inet.inetConnect());
        assertTrue(inet.inetIsConnectedEx());

        Map<String, WDFileSystemObject> root = list(inet, "/");
        assertEquals(root.keySet().toString(), 3, root.size());
        // Every root entry must carry exactly the server's MTIME, so the parsed date must match it
        // to the millisecond.
        for (WDFileSystemObject o : root.values()) assertEquals(o.strDisplayName, FtpPeer.MTIME, modified(o));
        assertTrue(root.get("My Documents").isFolder());
        assertTrue(root.get("photos").isFolder());
        WDFileSystemObject readme = root.get("readme.txt");
        assertFalse(readme.isFolder());
        assertEquals(10, readme.fileSize);
        assertEquals(FtpPeer.MTIME, modified(readme));

        Map<String, WDFileSystemObject> docs = list(inet, "/My Documents");
        assertEquals(11, docs.get("notes.txt").fileSize);
        // The object holds the full remote path, not only the entry name.
        assertEquals("/My Documents/notes.txt", docs.get("notes.txt").strVolumePathAndName);
        assertTrue(docs.get("deep").isFolder());
        assertEquals(3000, list(inet, "/photos").get("a.bin").fileSize);

        ok(inet, inet.inetCreateDirectory("/new folder"));
        assertTrue(new File(peer.root, "new folder").isDirectory());

        // 100000 bytes from seed 4. The local and remote names contain a space, which the upload
        // must pass through unchanged.
        byte[] data = new byte[100_000];
        new java.util.Random(4).nextBytes(data);
        File local = tmp.newFile("up load.bin");
        Files.write(local.toPath(), data);
        ok(inet, inet.inetUpload("/new folder/up load.bin", local.getPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(peer.root, "new folder/up load.bin").toPath()));
        // Downloads run on a connection of their own, as DirectoryFrag runs them.
        WDInet transfer = behind((WDInet) inet.siteParams.createInetEngine());
        File back = new File(tmp.getRoot(), "back.bin");
        ok(transfer, transfer.inetDownload("/new folder/up load.bin", back.getPath()));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        // Only the separate download connection is closed here; inet stays connected for the rest
        // of the job.
        ok(transfer, transfer.inetDisconnect());

        ok(inet, inet.inetRename("/new folder/up load.bin", "/new folder/renamed.bin"));
        // The second rename moves the file across folders, so afterwards only /photos holds it.
        ok(inet, inet.inetRename("/new folder/renamed.bin", "/photos/renamed.bin"));
        assertTrue(new File(peer.root, "photos/renamed.bin").isFile());
        assertFalse(new File(peer.root, "new folder/renamed.bin").exists());

        WDFileSystemObject[] props = { null };
        ok(inet, inet.inetGetProperties("/photos/renamed.bin", props));
        assertNotNull(props[0]);
        assertEquals(data.length, props[0].fileSize);
        assertEquals("NSFileTypeRegular", props[0].dictAttributes.get("NSFileType"));
        assertNotNull(props[0].dictAttributes.get("SRT_NSFileModificationDate"));

        ok(inet, inet.inetDeleteFile("/photos/renamed.bin"));
        assertFalse(new File(peer.root, "photos/renamed.bin").exists());
        // /new folder is empty by now, because its file was moved to /photos and deleted.
        ok(inet, inet.inetRemoveDirectory("/new folder"));
        assertFalse(new File(peer.root, "new folder").exists());

        ok(inet, inet.inetDisconnect());
        assertFalse(inet.inetIsConnectedEx());
    }

    @Test
    public void ftpBrowseAndFileJobs() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        job(behind((WDInet) site(peer, "0", 0, FtpPeer.PASSWORD).createInetEngine()));
    }

    @Test
    public void ftpsExplicitTlsBrowseAndFileJobs() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftps site"), FtpPeer.Tls.EXPLICIT);
        job(behind((WDInet) site(peer, "2", 0, FtpPeer.PASSWORD).createInetEngine()));
    }

    @Test
    public void ftpsImplicitTlsBrowseAndFileJobs() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftps990 site"), FtpPeer.Tls.IMPLICIT);
        job(behind((WDInet) site(peer, "2", 4, FtpPeer.PASSWORD).createInetEngine()));
    }

    @Test
    public void withMlstOffTheSiteListsAndReadsPropertiesByList() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDSiteParams params = site(peer, "0", 0, FtpPeer.PASSWORD);
        // With both MLST and MLSD off, listing and properties must work from the plain LIST reply.
        // Its dates are compared by day only, since %tF prints year-month-day.
        params.bSiteFtpMLSTEnabled = false;
        params.bSiteFtpMLSDEnabled = false;
        WDInet inet = behind((WDInet) params.createInetEngine());
        // No inetConnect is called first, so the listing has to connect by itself.
        Map<String, WDFileSystemObject> root = list(inet, "/");
        assertEquals(root.keySet().toString(), 3, root.size());
        assertTrue(root.get("My Documents").isFolder());
        assertEquals(10, root.get("readme.txt").fileSize);
        java.util.Calendar day = (WDDate) root.get("readme.txt").dictAttributes.get("SRT_NSFileModificationDate");
        assertEquals("2021-03-04", String.format("%tF", day));
        assertEquals(3000, list(inet, "/photos").get("a.bin").fileSize);

        WDFileSystemObject[] props = { null };
        ok(inet, inet.inetGetProperties("/My Documents/notes.txt", props));
        assertEquals(11, props[0].fileSize);
        assertEquals("NSFileTypeRegular", props[0].dictAttributes.get("NSFileType"));
        // the folder itself is dated by its entries, so a changed folder is listed again
        ok(inet, inet.inetGetProperties("/", props));
        assertEquals("2021-03-04", String.format("%tF", (WDDate) props[0].dictAttributes.get("SRT_NSFileModificationDate")));
    }

    @Test
    public void wrongPasswordGivesTheLoginErrorAndTheEngineRefusesTheLogon() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDInetFTP inet = (WDInetFTP) behind((WDInet) site(peer, "0", 0, "wrong").createInetEngine());
        // A refused login comes back as WD_E_INET_CONNECT with the generic message, not the
        // server's reply.
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, inet.inetConnect());
        assertFalse(inet.inetIsConnectedEx());
        assertEquals("Could not connect to the server.", inet.GetLastErrorMessage());

        // The inner engine is then driven directly to see the server's reply code: logon throws
        // with 530 and leaves no connection.
        inet.engine.setUser(FtpPeer.USER);
        inet.engine.setPassword("wrong");
        try {
            inet.engine.logon();
            fail("logon with a wrong password");
        } catch (TelteTixException e) {
            assertEquals(530, e.getCode());
        }
        assertFalse(inet.engine.isConnected());
    }

    @Test
    public void missingFileFailsAndTheConnectionStaysUsable() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDInetFTP inet = (WDInetFTP) behind((WDInet) site(peer, "0", 0, FtpPeer.PASSWORD).createInetEngine());
        File local = new File(tmp.getRoot(), "nope.txt");
        // The local file already holds "kept" before the failed download.
        Files.write(local.toPath(), "kept".getBytes());
        assertEquals(WD_RETCODE.WD_E_INET_DOWNLOAD, inet.inetDownload("/nope.txt", local.getPath()));
        assertTrue(inet.m_strSRLastSubErrorStr, inet.m_strSRLastSubErrorStr.contains("550"));
        // the refused download leaves the local copy as it was
        assertEquals("kept", new String(Files.readAllBytes(local.toPath())));

        // The same failure through the inner engine throws with 550, yet the connection stays
        // open, and the next listing runs on it.
        inet.engine.setRemoteFile("/nope.txt");
        try {
            inet.engine.download();
            fail("download of a missing file");
        } catch (TelteTixException e) {
            assertEquals(550, e.getCode());
        }
        assertTrue(inet.engine.isConnected());
        assertEquals(3, list(inet, "/").size());
    }

    @Test
    public void droppedConnectionIsSeenAndTheNextCallReconnects() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDInetFTP inet = (WDInetFTP) behind((WDInet) site(peer, "0", 0, FtpPeer.PASSWORD).createInetEngine());
        ok(inet, inet.inetConnect());
        // The server drops the session, so the next inner command throws and the engine marks
        // itself disconnected. The following WDInet listing must reconnect.
        peer.dropSessions();
        try {
            inet.engine.listDirectoryLong();
            fail("listing on a dropped connection");
        } catch (TelteTixException e) {
            assertFalse(inet.engine.isConnected());
        }
        assertEquals(3, list(inet, "/").size());
        assertTrue(inet.inetIsConnectedEx());
    }

    @Test
    public void interruptCancelsARunningDownload() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        // 256 shifted left by 20 is 268435456 bytes, large enough for the download to still be
        // running when it is interrupted.
        long size = 256L << 20;
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(peer.root, "big.bin"), "rw")) {
            big.setLength(size);
        }
        final WDInet inet = behind((WDInet) site(peer, "0", 0, FtpPeer.PASSWORD).createInetEngine());
        final File local = new File(tmp.getRoot(), "big.bin");
        final WD_RETCODE[] rc = { null };
        Thread t = new Thread(() -> rc[0] = inet.inetDownload("/big.bin", local.getPath()));
        t.start();
        // Polls at most 400 times, 10 ms apart (about 4 s), for the first bytes to arrive.
        for (int i = 0; i < 400 && inet.llCurrentBytes == 0; i++) Thread.sleep(10);
        assertTrue("the download started", inet.llCurrentBytes > 0);
        // inetInterrupt is called from the test thread. The download thread must then end with the
        // same WD_CANCEL, leaving a partial local file and no connection.
        assertEquals(WD_RETCODE.WD_CANCEL, inet.inetInterrupt());
        // The join waits at most 20 s; if the thread is still running, rc[0] stays null and the
        // next assertion fails.
        t.join(20000);
        assertEquals(WD_RETCODE.WD_CANCEL, rc[0]);
        assertTrue(local.length() < size);
        assertFalse(inet.inetIsConnectedEx());
    }
}
