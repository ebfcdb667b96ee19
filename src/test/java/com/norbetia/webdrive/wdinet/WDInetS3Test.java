/*
 * Drives an S3 site through the app's WDInet calls against a local S3-compatible server and checks
 * every result from the outside. Each test builds its engine with site, passes it through
 * Behind.check, then connects and makes a bucket with a random name through bucket. From there it
 * works with slash paths whose first segment is the bucket. Listings come back through one-element
 * array out-parameters that list unwraps, and find picks entries by display name. Uploads read
 * real bytes from temporary files written by file.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.Behind;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Amazon S3 at the WDInet layer (WDSiteParams → WDInetS3 → WDInetEngineS3 → S3 → S3Client),
 * behind the licence check, against s3rver (.ci/s3.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class WDInetS3Test {

    @BeforeClass
    public static void peer() throws Exception {
        // Runs once before all tests in the class, so the server is reachable before any site
        // connects.
        S3Peer.ensure();
    }

    static WDInetS3 site(String secret, boolean virtualHosting) {
        WDSiteParams params = new WDSiteParams();
        params.strSiteServerType = "5";
        params.strSiteName = "s3";
        params.strSiteUsername = S3Peer.ACCESS_KEY;
        // The secret goes in through SetSitePassword, so the wrong-key test can pass any string
        // and get a signature mismatch back from the server.
        params.SetSitePassword(secret);
        // False gives path-style requests; only virtualHostStyle passes true, and it checks the
        // Host header that results.
        params.bSiteS3UseVirtualHosting = virtualHosting;
        // createInetEngine picks the engine from strSiteServerType, and the cast throws
        // ClassCastException if that choice is not WDInetS3.
        WDInetS3 s3 = (WDInetS3) params.createInetEngine();
        // The engine's inner component goes through the licence check before its first request,
        // which every test here needs.
        Behind.check(s3.engine);
        return s3;
    }

    /** Connects and makes a bucket of its own for the test. */
    static String bucket(WDInetS3 s3) {
        // A failed connect stops the test here, so later steps can assume a live session.
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetConnect());
        // Eight hex digits of a random UUID give each test its own lowercase bucket, for example
        // wdtest-3f9a0c12, so tests and reruns do not share or disturb each other's objects.
        String name = "wdtest-" + UUID.randomUUID().toString().substring(0, 8);
        // A path with a single segment creates a bucket rather than a folder.
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetCreateDirectory("/" + name));
        return name;
    }

    static ArrayList<WDFileSystemObject> list(WDInet s3, String path) {
        // inetDirectory returns names and objects through these one-element arrays; a generic
        // array needs the unchecked suppression.
        @SuppressWarnings("unchecked")
        ArrayList<String>[] names = new ArrayList[] {null};
        @SuppressWarnings("unchecked")
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[] {null};
        // The server's last reply becomes the failure message, so a refused listing shows why it
        // failed.
        assertEquals(s3.inetLastReply(), WD_RETCODE.WD_SUCCESS, s3.inetDirectory(path, names, objs));
        // Only the objects are used; the names list is dropped.
        return objs[0];
    }

    static WDFileSystemObject find(ArrayList<WDFileSystemObject> objs, String name) {
        for (WDFileSystemObject o : objs) {
            // Matching is exact and case-sensitive on the display name; null comes back when
            // nothing matches, which the removal tests rely on.
            if (name.equals(o.strDisplayName)) return o;
        }
        return null;
    }

    static File file(byte[] data) throws Exception {
        // Each upload gets a new temporary file, and these files are left on disk.
        File f = File.createTempFile("s3up", ".bin");
        Files.write(f.toPath(), data);
        return f;
    }

    static void upload(WDInet s3, String path, byte[] data) throws Exception {
        assertEquals(s3.inetLastReply(), WD_RETCODE.WD_SUCCESS, s3.inetUpload(path, file(data).getPath()));
    }

    @Test
    public void connectListsBucketsThenDisconnects() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        assertTrue(s3.inetIsConnectedEx());
        WDFileSystemObject o = find(list(s3, "/"), b);
        assertNotNull(o);
        assertTrue(o.isFolder());
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetDisconnect());
        assertFalse(s3.inetIsConnectedEx());
    }

    @Test
    public void listsBucketAndPrefixWithSizesAndDates() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        // One minute before now, so the server's timestamp still passes if its clock runs up to a
        // minute behind the test's.
        long before = System.currentTimeMillis() - 60000;
        upload(s3, "/" + b + "/top.txt", "hello".getBytes());
        // No directory is created for dir; the top listing must still show it as a folder, because
        // an object key sits under that prefix.
        upload(s3, "/" + b + "/dir/in dir.bin", new byte[1234]);

        ArrayList<WDFileSystemObject> top = list(s3, "/" + b + "/");
        WDFileSystemObject t = find(top, "top.txt");
        assertNotNull(t);
        assertFalse(t.isFolder());
        // The five bytes of "hello".
        assertEquals(5, t.fileSize);
        WDDate d = (WDDate) t.dictAttributes.get("SRT_NSFileModificationDate");
        assertTrue(d.getTimeInMillis() > before);
        WDFileSystemObject dir = find(top, "dir");
        assertNotNull(dir);
        assertTrue(dir.isFolder());
        // Exactly two entries: the object and the derived folder, with no extra entry for the
        // listed prefix itself.
        assertEquals(2, top.size());

        ArrayList<WDFileSystemObject> in = list(s3, "/" + b + "/dir/");
        assertEquals(1, in.size());
        assertEquals("in dir.bin", in.get(0).strDisplayName);
        assertEquals(1234, in.get(0).fileSize);
    }

    @Test
    public void createsAndRemovesFolders() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetCreateDirectory("/" + b + "/new folder"));
        WDFileSystemObject f = find(list(s3, "/" + b + "/"), "new folder");
        assertNotNull(f);
        assertTrue(f.isFolder());
        // An empty folder lists as empty, without an entry for its own marker.
        assertEquals(0, list(s3, "/" + b + "/new folder/").size());

        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetRemoveDirectory("/" + b + "/new folder"));
        assertEquals(0, list(s3, "/" + b + "/").size());
        // A bucket can only be deleted once it is empty, so this success also proves the folder
        // removal left nothing behind.
        assertEquals(s3.inetLastReply(), WD_RETCODE.WD_SUCCESS, s3.inetRemoveDirectory("/" + b));
        // find returns null once the bucket is gone from the root listing.
        assertNull(find(list(s3, "/"), b));
    }

    @Test
    public void uploadsAndDownloadsByteForByte() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        byte[] data = new byte[300000];
        // A fixed seed gives the same 300000 bytes on every run, so a failure reproduces.
        new Random(7).nextBytes(data);
        // Spaces in both the folder and the file name check that the path is encoded correctly on
        // the way up and on the way down.
        upload(s3, "/" + b + "/a folder/with space.bin", data);
        File back = File.createTempFile("s3down", ".bin");
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetDownload("/" + b + "/a folder/with space.bin", back.getPath()));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void renamesAndMovesFilesAndFolders() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        upload(s3, "/" + b + "/one.txt", "1".getBytes());
        upload(s3, "/" + b + "/dir/sub/two.txt", "22".getBytes());

        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetRename("/" + b + "/one.txt", "/" + b + "/first.txt"));
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetRename("/" + b + "/first.txt", "/" + b + "/dir/first.txt"));
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetRename("/" + b + "/dir", "/" + b + "/moved"));

        ArrayList<WDFileSystemObject> top = list(s3, "/" + b + "/");
        // Only moved remains, so nothing is left under the old dir prefix.
        assertEquals(1, top.size());
        assertNotNull(find(top, "moved"));
        ArrayList<WDFileSystemObject> moved = list(s3, "/" + b + "/moved/");
        assertEquals(1, find(moved, "first.txt").fileSize);
        assertTrue(find(moved, "sub").isFolder());
        assertEquals(2, find(list(s3, "/" + b + "/moved/sub/"), "two.txt").fileSize);
    }

    @Test
    public void readsPropertiesOfFilesAndFolders() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        upload(s3, "/" + b + "/dir/file.txt", "abc".getBytes());
        // A one-element out-parameter, cleared before the folder query so a stale file result
        // cannot pass.
        WDFileSystemObject[] p = {null};
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetGetProperties("/" + b + "/dir/file.txt", p));
        assertFalse(p[0].isFolder());
        assertEquals(3, p[0].fileSize);
        assertTrue(((WDDate) p[0].dictAttributes.get("SRT_NSFileModificationDate")).getTimeInMillis() > 0);
        p[0] = null;
        // This folder exists only as the prefix of dir/file.txt.
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetGetProperties("/" + b + "/dir", p));
        assertTrue(p[0].isFolder());
    }

    @Test
    public void deletesFiles() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, false);
        String b = bucket(s3);
        upload(s3, "/" + b + "/gone.txt", "x".getBytes());
        upload(s3, "/" + b + "/kept.txt", "y".getBytes());
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetDeleteFile("/" + b + "/gone.txt"));
        ArrayList<WDFileSystemObject> top = list(s3, "/" + b + "/");
        assertEquals(1, top.size());
        assertEquals("kept.txt", top.get(0).strDisplayName);
    }

    @Test
    public void wrongSecretKeyIsTheAppsConnectError() {
        WDInetS3 s3 = site("not the secret", false);
        // A bad secret shows up at connect, because the first request's signature is rejected.
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, s3.inetConnect());
        // The user-facing message is the app's own string for the code, not the server's text.
        assertEquals(WDUtils.WDUTIL_LoadString("WD_E_INET_CONNECT"), s3.GetLastErrorMessage());
        // The raw server error stays available through inetLastReply, prefixed by its S3 error
        // code.
        assertTrue(s3.inetLastReply(), s3.inetLastReply().startsWith("SignatureDoesNotMatch:"));
        assertFalse(s3.inetIsConnectedEx());
    }

    @Test
    public void virtualHostStyle() throws Exception {
        WDInetS3 s3 = site(S3Peer.SECRET_KEY, true);
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetConnect());
        String b = "wdtest-vhost"; // named in src/test/resources/hosts
        s3.inetDeleteFile("/" + b + "/v dir/v.txt"); // what a failed run may have left
        // Results are ignored: on a clean start both calls fail, and after a failed run they empty
        // and drop the leftover bucket so the create below can succeed.
        s3.inetRemoveDirectory("/" + b);
        assertEquals(s3.inetLastReply(), WD_RETCODE.WD_SUCCESS, s3.inetCreateDirectory("/" + b));
        upload(s3, "/" + b + "/v dir/v.txt", "vhost".getBytes());
        assertEquals(5, find(list(s3, "/" + b + "/v dir/"), "v.txt").fileSize);
        File back = File.createTempFile("s3down", ".bin");
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetDownload("/" + b + "/v dir/v.txt", back.getPath()));
        assertArrayEquals("vhost".getBytes(), Files.readAllBytes(back.toPath()));
        // TransferredRequest holds the last request's text; with virtual hosting the bucket moves
        // from the path into the Host header's host name.
        assertTrue(s3.inetGetConfigEx("TransferredRequest").contains("Host: " + b + ".s3.amazonaws.com\r\n"));
        assertEquals(WD_RETCODE.WD_SUCCESS, s3.inetDeleteFile("/" + b + "/v dir/v.txt"));
        assertEquals(s3.inetLastReply(), WD_RETCODE.WD_SUCCESS, s3.inetRemoveDirectory("/" + b));
        assertNull(find(list(s3, "/"), b));
    }
}
