/*
 * Runs full sessions against a WebDAV server for each protocol and auth scheme under test,
 * checking each step both through the engine and on the served folder on disk. site makes a fresh
 * folder holding a known text file and docs/b.bin, then fills WDSiteParams so that the host field
 * names the server location enforcing the scheme. behind builds the engine and passes its
 * component through the licence check. browse then lists, creates, uploads, downloads, renames,
 * moves, reads properties, deletes and disconnects in a fixed order, each step relying on the
 * files that earlier steps left.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.AppStart;
import com.norbetia.webdrive.Behind;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Browsing a WebDAV, Cornerstone and WebDAVS site at the WDInet layer, behind the licence check,
 * against apache2 (WebDavPeer) on a tree made for each try.
 */
@RunWith(AppStart.Runner.class)
public class WebDavTest {

    @Test
    public void webdavOverHttpWithBasic() throws Exception {
        browse(site("WebDAV", "basic", 0, WebDavPeer.PASSWORD), WDInetDAV.class);
    }

    @Test
    public void cornerstoneWithDigest() throws Exception {
        browse(site("Cornerstone", "digest", 1, WebDavPeer.PASSWORD), WDInetCornerstone.class);
    }

    @Test
    public void webdavsWithBasic() throws Exception {
        browse(site("WebDAVS", "basic", 0, WebDavPeer.PASSWORD), WDInetDAVS.class);
    }

    @Test
    public void webdavsWithDigest() throws Exception {
        browse(site("WebDAVS", "digest", 1, WebDavPeer.PASSWORD), WDInetDAVS.class);
    }

    @Test
    public void webdavsWithNtlm() throws Exception {
        browse(site("WebDAVS", "ntlm", 2, WebDavPeer.PASSWORD), WDInetDAVS.class);
    }

    @Test
    public void webdavsWithNegotiate() throws Exception {
        browse(site("WebDAVS", "negotiate", 3, WebDavPeer.PASSWORD), WDInetDAVS.class);
    }

    @Test
    public void wrongPasswordGivesTheLoginErrorAndAnUnofferedSchemeItsOwn() throws Exception {
        // Both protocols, tried with two different schemes, must turn a refused password into the
        // same logon failure.
        for (WDSiteParams sp : new WDSiteParams[] {
                site("WebDAV", "digest", 1, "wrong"), site("WebDAVS", "basic", 0, "wrong") }) {
            WDInet inet = behind(sp);
            assertEquals(WD_RETCODE.WD_W_INET_LOGONFAILED, inet.inetConnect());
            // The HTTP status stays readable after the failed connect.
            assertEquals(401, inet.GetLastReplyCode());
            assertFalse(inet.inetIsConnectedEx());
        }
        // Digest asked of a location that offers Basic only
        WDInet inet = behind(site("WebDAV", "basic", 1, WebDavPeer.PASSWORD));
        // This code differs from the wrong-password one, so the app can tell a scheme the server
        // does not offer apart from bad credentials.
        assertEquals(WD_RETCODE.WD_W_INET_LOGONFAILED_BADAUTHSCHEME, inet.inetConnect());
    }

    @Test
    public void nothingListeningGivesTheConnectError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        for (String protocol : new String[] { "WebDAV", "WebDAVS" }) {
            WDSiteParams sp = site(protocol, "basic", 0, WebDavPeer.PASSWORD);
            // Overrides the peer port that site set.
            sp.strSitePort = String.valueOf(port);
            assertEquals(WD_RETCODE.WD_E_INET_CONNECT, behind(sp).inetConnect());
        }
    }

    /**
     * Appended to site names after nanoTime, so two sites made in the same nanosecond still get
     * different folders.
     */
    private static int tries;

    /** A site on a fresh folder holding "a file.txt" and docs/b.bin. */
    private static WDSiteParams site(String protocol, String auth, int scheme, String password) throws Exception {
        // For example try-WebDAVS-digest-123456789-4; the same name serves as folder, site GUID
        // and remote dir.
        String name = "try-" + protocol + "-" + auth + "-" + System.nanoTime() + "-" + (tries++);
        File tree = WebDavPeer.folder(WebDavPeer.root(), name);
        // Eleven bytes in UTF-8, the size browse checks in both the listing and the properties.
        Files.write(new File(tree, "a file.txt").toPath(), "hello, dav\n".getBytes("UTF-8"));
        // WebDavPeer.folder makes docs writable for the server, so a file can be moved into it
        // later.
        Files.write(new File(WebDavPeer.folder(tree, "docs"), "b.bin").toPath(), new byte[1234]);
        WDSiteParams sp = new WDSiteParams(protocol);
        sp.strSiteGUID = name;
        // The constructor sets iHttpSslMode from the protocol name, so TLS is read back here
        // rather than passed in.
        boolean tls = sp.iHttpSslMode != 0;
        // The auth name becomes the first path segment after the host, selecting the server
        // location that enforces that scheme; TLS sites use localhost and plain ones 127.0.0.1.
        sp.strSiteHostNameOrIP = (tls ? "localhost/" : "127.0.0.1/") + auth;
        sp.strSitePort = String.valueOf(tls ? WebDavPeer.HTTPS_PORT : WebDavPeer.HTTP_PORT);
        // Relative to that location, so the site's root is the fresh folder and browse can use
        // short paths.
        sp.strSiteRemoteDir = name;
        sp.strSiteUsername = WebDavPeer.USER;
        sp.SetSitePassword(password);
        sp.iHttpAuthScheme = scheme;
        // With retries off, a refused login or connect reports after a single attempt.
        sp.iInetCmdRetryCnt = 0;
        return sp;
    }

    private static WDInet behind(WDSiteParams sp) {
        Object inet = sp.createInetEngine();
        // WDInetDAVS is tested first; every other engine is cast to WDInetDAV, so a kind that is
        // neither throws ClassCastException.
        if (inet instanceof WDInetDAVS) Behind.check(((WDInetDAVS) inet).engine);
        else Behind.check(((WDInetDAV) inet).engine);
        return (WDInet) inet;
    }

    @SuppressWarnings("unchecked")
    private static void browse(WDSiteParams sp, Class<?> kind) throws Exception {
        // The same folder on disk, used to check each server-side change directly.
        File tree = new File(WebDavPeer.root(), sp.strSiteRemoteDir);
        WDInet inet = behind(sp);
        // Fails if createInetEngine picked another engine class for the protocol.
        assertEquals(kind, inet.getClass());
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetConnect());

        // Out-parameters reused by every listing below; objs[0] is read after each call.
        ArrayList<String>[] names = new ArrayList[1];
        ArrayList<WDFileSystemObject>[] objs = new ArrayList[1];
        // An empty path lists the site's remote dir itself.
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDirectory("", names, objs));
        // Exactly the two entries that site wrote.
        assertEquals(2, objs[0].size());
        WDFileSystemObject a = find(objs[0], "a file.txt");
        assertEquals(11, a.fileSize);
        assertFalse(a.isFolder());
        assertNotNull(a.dictAttributes.get("SRT_NSFileModificationDate"));
        assertTrue(find(objs[0], "docs").isFolder());
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDirectory("/docs", names, objs));
        assertEquals(1234, find(objs[0], "b.bin").fileSize);

        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetCreateDirectory("/new folder"));
        assertTrue(new File(tree, "new folder").isDirectory());

        byte[] data = new byte[200000];
        new Random(7).nextBytes(data);
        // The local file sits in the site's cache path; mkdirs is called because that folder may
        // not exist yet.
        File local = new File(sp.GetSiteCachePath(), "up load.bin");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), data);
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetUpload("/new folder/up load.bin", local.getPath()));
        // Checked on the server's disk rather than only through a download, so a wrong upload
        // cannot pass by being read back the same wrong way.
        assertArrayEquals(data, Files.readAllBytes(new File(tree, "new folder/up load.bin").toPath()));
        File back = new File(sp.GetSiteCachePath(), "back.bin");
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDownload("/new folder/up load.bin", back.getPath()));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        // A rename in place comes first, then a move across folders; after the move the old name
        // must be gone.
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetRename("/a file.txt", "/renamed file.txt"));
        assertTrue(new File(tree, "renamed file.txt").isFile());
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetRename("/renamed file.txt", "/docs/renamed file.txt"));
        assertTrue(new File(tree, "docs/renamed file.txt").isFile());
        assertFalse(new File(tree, "renamed file.txt").exists());

        WDFileSystemObject[] props = new WDFileSystemObject[1];
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetGetProperties("/docs/renamed file.txt", props));
        assertNotNull(props[0]);
        // Still 11 bytes, so the moved file is the one site wrote.
        assertEquals(11, props[0].fileSize);
        assertNotNull(props[0].dictAttributes.get("SRT_NSFileModificationDate"));

        // Deleting the upload first leaves new folder empty before it is removed.
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDeleteFile("/new folder/up load.bin"));
        assertFalse(new File(tree, "new folder/up load.bin").exists());
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetRemoveDirectory("/new folder"));
        assertFalse(new File(tree, "new folder").exists());

        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetDisconnect());
        assertFalse(inet.inetIsConnectedEx());
    }

    private static WDFileSystemObject find(ArrayList<WDFileSystemObject> objs, String name) {
        for (WDFileSystemObject o : objs) {
            if (name.equals(o.strDisplayName)) return o;
        }
        // A missing name fails the test at once, unlike the S3 test's find, which returns null.
        throw new AssertionError(name + " not listed");
    }
}
