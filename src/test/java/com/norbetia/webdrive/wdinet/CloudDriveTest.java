/*
 * Runs each cloud-drive engine through connect, listing, folder creation, upload, download,
 * rename, move, properties, delete and disconnect against CloudStandIn, which serves the temporary
 * root directory. The helpers check results both through the engine's return codes and attributes
 * and directly on disk under root. The server starts once for the class, and the tree is rebuilt
 * before every test, so each test begins from the same three entries. A final test covers expired
 * and revoked tokens.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.CheckedComponents;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import standin.CloudStandIn;

/**
 * The cloud drives at the WDInet layer, behind the licence check (every Https, Webuploads and
 * Jsons the app makes is marked checked, including the transfer engines made inside an
 * operation), against the stand-ins of stubs/java/standin on a tree made for each test:
 * /Docs/report.txt (12 bytes, modified 2020-05-17 12:00 UTC), /Docs/Sub/ and /readme.txt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-ins' TLS server runs on the JDK's own provider
@Config(shadows = {CheckedComponents.HttpsShadow.class, CheckedComponents.WebuploadsShadow.class,
        CheckedComponents.JsonsShadow.class}, instrumentedPackages = {"elvovo"})
public class CloudDriveTest {
    // The directory CloudStandIn.start was given. It is shared by all tests and emptied and
    // refilled by makeTree.
    static Path root;
    // The modification time set on report.txt. browse compares only the year, month and day it
    // yields.
    static final long MODIFIED = 1589716800000L; // 2020-05-17T12:00:00Z

    @BeforeClass
    public static void startStandIns() throws Exception {
        root = Files.createTempDirectory("cloud drive");
        CloudStandIn.start(root);
    }

    @AfterClass
    public static void stopStandIns() {
        CloudStandIn.stop();
    }

    @Before
    public void makeTree() throws Exception {
        // Only the children of root are deleted; root itself is kept because the server was
        // started on that path.
        try (java.util.stream.Stream<Path> s = Files.list(root)) {
            for (Path p : (Iterable<Path>) s::iterator) CloudStandIn.deleteTree(p);
        }
        Files.createDirectories(root.resolve("Docs/Sub"));
        // "twelve bytes" is 12 bytes in UTF-8, the size browse expects; "read me" gives the 7
        // bytes expected for readme.txt.
        Files.write(root.resolve("Docs/report.txt"), "twelve bytes".getBytes("UTF-8"));
        Files.setLastModifiedTime(root.resolve("Docs/report.txt"), FileTime.fromMillis(MODIFIED));
        Files.write(root.resolve("readme.txt"), "read me".getBytes("UTF-8"));
    }

    static WDSiteParams site(String protocol) {
        WDSiteParams params = new WDSiteParams(protocol);
        params.strSiteName = protocol + " stand-in";
        // Each site gets new tokens from the server. The first becomes the site password and the
        // second the cert password.
        String[] tokens = CloudStandIn.grant();
        params.SetSitePassword(tokens[0]);
        params.SetSiteCertPassword(tokens[1]);
        return params;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<WDFileSystemObject> list(WDInet inet, String path) {
        ArrayList<String>[] names = new ArrayList[1];
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDirectory(path, names, objs));
        return objs[0];
    }

    static WDFileSystemObject entry(ArrayList<WDFileSystemObject> objs, String name) {
        for (WDFileSystemObject o : objs)
            if (o.strDisplayName.equals(name)) return o;
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError(name + " not listed");
    }

    /** Lists / and /Docs: kinds, the size and the day of report.txt. */
    static void browse(WDInet inet) {
        ArrayList<WDFileSystemObject> top = list(inet, "/");
        // Each level holds exactly what makeTree made: / has Docs and readme.txt, and /Docs has
        // Sub and report.txt.
        assertEquals(2, top.size());
        assertTrue(entry(top, "Docs").isFolder());
        assertEquals(7L, entry(top, "readme.txt").dictAttributes.get("NSFileSize"));
        ArrayList<WDFileSystemObject> docs = list(inet, "/Docs");
        assertEquals(2, docs.size());
        assertTrue(entry(docs, "Sub").isFolder());
        WDFileSystemObject report = entry(docs, "report.txt");
        assertFalse(report.isFolder());
        assertEquals(12L, report.dictAttributes.get("NSFileSize"));
        // Only the day fields are compared, not the time of day.
        WDDate modified = (WDDate) report.dictAttributes.get("SRT_NSFileModificationDate");
        assertEquals(2020, modified.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, modified.get(Calendar.MONTH));
        assertEquals(17, modified.get(Calendar.DAY_OF_MONTH));
    }

    /** Folder made, rename in place, move to another folder under a new name, properties, deletes: checked on disk. */
    static void reorganize(WDInet inet, String uploaded) {
        // The uploaded file is first renamed inside /Docs/New Folder, then moved to /Docs/Sub
        // under another name. This covers both a rename in place and a move across folders.
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetRename(uploaded, "/Docs/New Folder/renamed.bin"));
        assertTrue(Files.exists(root.resolve("Docs/New Folder/renamed.bin")));
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetRename("/Docs/New Folder/renamed.bin", "/Docs/Sub/moved.bin"));
        assertTrue(Files.exists(root.resolve("Docs/Sub/moved.bin")));
        WDFileSystemObject[] props = { null };
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetGetProperties("/Docs/Sub/moved.bin", props));
        // 300000 is the length of data(), so the moved file must report the size it was uploaded
        // with.
        assertEquals(300000L, props[0].dictAttributes.get("NSFileSize"));
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDeleteFile("/Docs/Sub/moved.bin"));
        assertFalse(Files.exists(root.resolve("Docs/Sub/moved.bin")));
        // New Folder is empty by now, because its only file was moved out and deleted, so the
        // directory can be removed.
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetRemoveDirectory("/Docs/New Folder"));
        assertFalse(Files.exists(root.resolve("Docs/New Folder")));
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDisconnect());
        // The engine is disconnected here, so each test calls reorganize last.
        assertFalse(inet.inetIsConnectedEx());
    }

    static byte[] data() {
        byte[] data = new byte[300000];
        // The fixed seed 9 gives the same 300000 bytes on every run.
        new Random(9).nextBytes(data);
        return data;
    }

    /** A local file named as the remote one (multipart uploads send the local name). */
    static Path localFile(String name, byte[] data) throws Exception {
        // Each call makes its own temp directory, so the file can carry the exact remote name
        // without clashing.
        Path p = Files.createTempDirectory("local").resolve(name);
        Files.write(p, data);
        return p;
    }

    /**
     * Upload into /Docs/New Folder, the listing the app makes after every upload, and download
     * back, byte for byte, through the drive's own calls.
     */
    static void transfer(WDInet inet) throws Exception {
        byte[] data = data();
        // The upload needs /Docs/New Folder to exist, and each test creates it before calling
        // transfer.
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetUpload("/Docs/New Folder/data file.bin", localFile("data file.bin", data).toString()));
        assertArrayEquals(data, Files.readAllBytes(root.resolve("Docs/New Folder/data file.bin")));
        // Lists the folder through the engine, as the app does after an upload, so the size the
        // drive reports is checked as well as the bytes on disk.
        assertEquals(300000L, entry(list(inet, "/Docs/New Folder"), "data file.bin").dictAttributes.get("NSFileSize"));
        Path back = Files.createTempFile("back", ".bin");
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDownload("/Docs/New Folder/data file.bin", back.toString()));
        assertArrayEquals(data, Files.readAllBytes(back));
    }

    @Test
    public void box() throws Exception {
        WDSiteParams params = site("Box");
        WDInetBox box = (WDInetBox) params.createInetEngine();
        assertEquals(WD_RETCODE.WD_SUCCESS, box.inetConnect());
        browse(box);
        assertEquals(WD_RETCODE.WD_SUCCESS, box.inetCreateDirectory("/Docs/New Folder"));
        assertTrue(Files.isDirectory(root.resolve("Docs/New Folder")));
        transfer(box);
        reorganize(box, "/Docs/New Folder/data file.bin");
    }

    @Test
    public void dropbox() throws Exception {
        WDSiteParams params = site("DropBox");
        String[] token = CloudStandIn.grantDropbox();
        // The password holds a full OAuth 1.0 PLAINTEXT header built from grantDropbox's two
        // values: the token, and the second value after the ampersand in the signature.
        params.SetSitePassword(String.format("OAuth oauth_version=\"1.0\", oauth_signature_method=\"PLAINTEXT\", "
                + "oauth_consumer_key=\"key\", oauth_token=\"%s\", oauth_signature=\"secret&%s\"", token[0], token[1]));
        WDInetDropBox dropbox = (WDInetDropBox) params.createInetEngine();
        assertEquals(WD_RETCODE.WD_SUCCESS, dropbox.inetConnect());
        browse(dropbox);
        assertEquals(WD_RETCODE.WD_SUCCESS, dropbox.inetCreateDirectory("/Docs/New Folder"));
        assertTrue(Files.isDirectory(root.resolve("Docs/New Folder")));
        transfer(dropbox);
        reorganize(dropbox, "/Docs/New Folder/data file.bin");
    }

    @Test
    public void googleDrive() throws Exception {
        // An empty .gdoc file is added for this test only and deleted again before the folder
        // jobs, so the remaining steps see the usual tree.
        Files.write(root.resolve("Docs/Sub/Plan.gdoc"), new byte[0]);
        WDSiteParams params = site("GoogleDrive");
        WDInetGDRIVE drive = (WDInetGDRIVE) params.createInetEngine();
        assertEquals(WD_RETCODE.WD_SUCCESS, drive.inetConnect());
        browse(drive);
        WDFileSystemObject plan = entry(list(drive, "/Docs/Sub"), "Plan.gdoc");
        // Only the start of the link stored under this key is checked.
        String link = (String) plan.dictAttributes.get("WebDrive_altLlink");
        assertTrue(link, link.startsWith("https://docs.google.com/document/d/"));
        Files.delete(root.resolve("Docs/Sub/Plan.gdoc"));

        assertEquals(WD_RETCODE.WD_SUCCESS, drive.inetCreateDirectory("/Docs/New Folder"));
        assertTrue(Files.isDirectory(root.resolve("Docs/New Folder")));
        transfer(drive);
        reorganize(drive, "/Docs/New Folder/data file.bin");
    }

    @Test
    public void skyDrivePro() throws Exception {
        WDSiteParams params = site("SkyDrivePro");
        params.strSiteHostNameOrIP = "example-my.sharepoint.com";
        params.iInetCmdRetryCnt = 0; // a retry would hide a first try that fails
        WDInetOneDriveBusiness pro = (WDInetOneDriveBusiness) params.createInetEngine();
        assertEquals(WD_RETCODE.WD_SUCCESS, pro.inetConnect());
        WDFileSystemObject[] report = { null };
        // Properties are requested while nothing under /Docs has been listed on this connection,
        // so the path must resolve on its own.
        assertEquals("before /Docs is listed", WD_RETCODE.WD_SUCCESS, pro.inetGetProperties("/Docs/report.txt", report));
        assertEquals(12L, report[0].dictAttributes.get("NSFileSize"));
        browse(pro);
        assertEquals(WD_RETCODE.WD_SUCCESS, pro.inetCreateDirectory("/Docs/New Folder"));
        assertTrue(Files.isDirectory(root.resolve("Docs/New Folder")));
        assertEquals(WD_RETCODE.WD_SUCCESS, pro.inetRename("/Docs/New Folder", "/Docs/Made"));
        // After the folder rename, the old path must fail with WD_E_INET_DIRECTORY. The next line
        // renames it back so that transfer and reorganize find /Docs/New Folder.
        assertEquals("the old name is gone", WD_RETCODE.WD_E_INET_DIRECTORY, pro.inetDirectory("/Docs/New Folder", new ArrayList[1], new ArrayList[1]));
        assertEquals(WD_RETCODE.WD_SUCCESS, pro.inetRename("/Docs/Made", "/Docs/New Folder"));
        transfer(pro);
        reorganize(pro, "/Docs/New Folder/data file.bin");
    }

    @Test
    public void skyDrive() throws Exception {
        WDSiteParams params = site("SkyDrive");
        WDInetOneDrive drive = (WDInetOneDrive) params.createInetEngine();
        assertEquals(WD_RETCODE.WD_SUCCESS, drive.inetConnect());
        browse(drive);
        assertEquals(WD_RETCODE.WD_SUCCESS, drive.inetCreateDirectory("/Docs/New Folder"));
        assertTrue(Files.isDirectory(root.resolve("Docs/New Folder")));
        transfer(drive);
        reorganize(drive, "/Docs/New Folder/data file.bin");
    }

    @Test
    public void expiredTokenIsRefreshedRevokedOneGivesTheAppsError() throws Exception {
        // For each protocol, the granted token is marked expired before connecting. Connect must
        // still succeed and leave a different password in params, which shows the new token was
        // written back to the site.
        for (String protocol : new String[] { "Box", "GoogleDrive", "SkyDrive" }) {
            WDSiteParams params = site(protocol);
            String expired = params.GetSitePassword();
            CloudStandIn.expire(expired);
            WDInet inet = (WDInet) params.createInetEngine();
            assertEquals(protocol, WD_RETCODE.WD_SUCCESS, inet.inetConnect());
            assertFalse(protocol, params.GetSitePassword().equals(expired));
            assertEquals(protocol, 2, list(inet, "/").size());
            inet.inetDisconnect();
            CloudStandIn.revoke();
            // After revoke, a fresh connect on the same engine must fail with WD_E_INET_CONNECT
            // and leave it disconnected.
            assertEquals(protocol, WD_RETCODE.WD_E_INET_CONNECT, inet.inetConnect());
            assertFalse(protocol, inet.inetIsConnectedEx());
        }
        WDSiteParams params = site("DropBox");
        // No expiry step is used here: a header whose token did not come from grantDropbox must
        // make the connect fail.
        params.SetSitePassword("OAuth oauth_token=\"revoked\", oauth_signature=\"secret&revoked\"");
        WDInetDropBox dropbox = (WDInetDropBox) params.createInetEngine();
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, dropbox.inetConnect());
    }
}
