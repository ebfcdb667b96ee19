/*
 * Drives the app's screens from start to finish for WebDAV sites that use NTLM or Negotiate. Two
 * sites pointing at one new server folder are saved through the editor: one with the peer's
 * password and one with a wrong password. The licence shadow is switched on only after both sites
 * are saved. The good site must then list, make a folder and rename a file, and each step is
 * checked on screen and on the disk behind the server. The bad site must end with a logon failure
 * and no listed objects.
 */
package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WD_RETCODE;
import com.norbetia.webdrive.wdinet.WebDavPeer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * WebDAV sites with Security NTLM or Negotiate, from the start: added through the site editor and
 * its advanced settings, opened from the sites list behind the licence check (FtpScreensTest's
 * CheckedEngines) on apache's /ntlm and /negotiate (WebDavPeer). The folder is listed, a folder
 * made and a file renamed; with a wrong password nothing is listed.
 */
@RunWith(AppStart.Runner.class)
@Config(shadows = FtpScreensTest.CheckedEngines.class, instrumentedPackages = "com.norbetia.webdrive.wdinet")
public class WebDavAuthScreensTest {

    @Before
    @After
    public void fresh() throws Exception {
        // The flag is static and shared with FtpScreensTest, so it is cleared before and after
        // each test; otherwise one test's setting would carry into the next.
        FtpScreensTest.CheckedEngines.on = false;
        freshProcess();
    }

    @Test
    public void ntlmSite() throws Exception {
        throughTheScreens("ntlm", 2);
    }

    @Test
    public void negotiateSite() throws Exception {
        throughTheScreens("negotiate", 3);
    }

    /** Adds a WebDAV site on localhost with the Security dialog's choice (2 NTLM, 3 Negotiate). */
    static void add(MainActivity main, String name, String folder, int security, String password) {
        SiteParamsFrag ed = newSite(main, "SRT_LBL_WEBDAV", name, WebDavPeer.USER, password);
        type(ed, R.id.siteHost, "localhost");
        type(ed, R.id.sitePort, String.valueOf(WebDavPeer.HTTP_PORT));
        type(ed, R.id.siteRemoteDir, folder);
        // The Security choice is made on the screen opened by the advanced button. Save is then
        // pressed twice on whichever screen is on top, so the advanced settings and then the
        // editor beneath them are each saved.
        click(ed, R.id.advancedButton);
        click(top(main), R.id.authScheme);
        choose(security);
        click(top(main), R.id.saveButton);
        click(top(main), R.id.saveButton);
    }

    void throughTheScreens(String location, int security) throws Exception {
        // System.nanoTime makes a new folder under the peer's root on each run, for example
        // ntlm-123456789. The site's remote dir then becomes location plus that name, which places
        // it under the server's /ntlm or /negotiate area.
        File tree = WebDavPeer.folder(WebDavPeer.root(), location + "-" + System.nanoTime());
        Files.write(new File(tree, "a file.txt").toPath(), "hello, dav\n".getBytes(StandardCharsets.UTF_8));
        WebDavPeer.folder(tree, "docs");
        MainActivity main = AppStart.start();
        menu(main, R.id.menu_sites);
        add(main, "good", location + "/" + tree.getName(), security, WebDavPeer.PASSWORD);
        add(main, "bad", location + "/" + tree.getName(), security, "wrong");
        // Reads the saved site back from storage, so the Security choice is confirmed before any
        // connection is tried.
        assertEquals(security, new WDSiteParams().initWithFile("good").iHttpAuthScheme);
        FtpScreensTest.CheckedEngines.on = true;

        FtpScreensTest.open(main, "good");
        DirectoryFrag dir = FtpScreensTest.listed(main, "");
        // The folder is expected before the file, in this exact order.
        assertEquals(Arrays.asList("docs", "a file.txt"), FtpScreensTest.names(dir));
        assertTrue(dir.btnNewFolder.performClick());
        FtpScreensTest.answer("made here");
        // The wait also requires the dialog to be gone, so the disk check runs only after the
        // new-folder job has finished.
        FtpScreensTest.until("the new folder", () -> FtpScreensTest.names(dir).contains("made here") && dir.dialog == null);
        assertTrue(new File(tree, "made here").isDirectory());
        FtpScreensTest.menu(dir, "a file.txt", R.id.menu_rename);
        FtpScreensTest.answer("renamed.txt");
        FtpScreensTest.until("the rename", () -> FtpScreensTest.names(dir).contains("renamed.txt") && dir.dialog == null);
        assertTrue(new File(tree, "renamed.txt").isFile());

        // Pops the directory screen so that the sites list is on top again before the second site
        // is opened.
        main.getSupportFragmentManager().popBackStackImmediate();
        DirectoryFrag bad = FtpScreensTest.open(main, "bad");
        // Waits until an engine exists and its last error is no longer success. The bad password
        // must show up as a logon failure, with objs left null.
        FtpScreensTest.until("the refused login", () -> bad.engine != null && bad.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS);
        assertEquals(WD_RETCODE.WD_W_INET_LOGONFAILED, bad.engine.m_srSRLastError);
        assertNull(bad.objs);
    }
}
