package com.norbetia.webdrive;

import static com.norbetia.webdrive.FtpScreensTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.norbetia.webdrive.wdinet.S3Peer;
import com.norbetia.webdrive.wdinet.WDInet;
import com.norbetia.webdrive.wdinet.WDInetS3;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the start: a saved Amazon S3 site opens in DirectoryFrag, whose connect stops at the S3
 * component's licence check; the app keeps the refusal as its error and lists nothing. Behind the
 * check (FtpScreensTest.CheckedEngines), an S3 site added through the site editor as it saves it
 * (https) does every browse and file job against s3rver's TLS front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FtpScreensTest.CheckedEngines.class, instrumentedPackages = "com.norbetia.webdrive.wdinet")
public class S3SiteScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void fresh() throws Exception {
        CheckedEngines.on = false;
        Screens.freshProcess();
    }

    @Test
    public void s3SiteStopsAtTheLicenceCheck() throws Exception {
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        WDSiteParams sp = new WDSiteParams("Amazon S3");
        sp.strSiteName = "s3 site";
        sp.strSiteUsername = "S3RVER";
        sp.SetSitePassword("S3RVER");
        assertEquals(WD_RETCODE.WD_SUCCESS, sp.saveParams());

        MainActivity main = AppStart.start();
        Screens.tapRow((ListView) main.findViewById(R.id.sitesList), "s3 site");
        final DirectoryFrag dir = (DirectoryFrag) main.getSupportFragmentManager().findFragmentByTag("directory_frag");
        Screens.until(() -> dir.engine != null && dir.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS && dir.dialog == null);
        assertEquals(WDInetS3.class, dir.engine.getClass());
        assertEquals(WD_RETCODE.WD_E_MEMORY, dir.engine.m_srSRLastError);
        assertTrue(dir.engine.m_strSRLastSubErrorStr, dir.engine.m_strSRLastSubErrorStr.contains("The runtime license of S3"));
        assertNull(dir.objs);
    }

    /** Sites → Add → Amazon S3 → the site editor → Save. */
    static void addSite(MainActivity main, String name, String secret) {
        Screens.menu(main, R.id.menu_sites);
        Screens.click(Screens.newSite(main, "SRT_LBL_AMAZON", name, S3Peer.ACCESS_KEY, secret), R.id.saveButton);
    }

    /** Lets the main looper's clock pass the 1.5 s that DirectoryFrag waits after an S3 rename or move. */
    static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return true;
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void s3SiteAddedInTheEditorThroughTheScreens() throws Exception {
        S3Peer.ensure();
        CheckedEngines.on = true;
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        // The app starts from a file another app shares; the user takes the upload offer.
        File shared = new File(tmp.newFolder("other app"), "shared.txt");
        Files.write(shared.toPath(), utf8("shared from another app\n"));
        Intent next = SharedFileUploadTest.share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        answer(null);

        addSite(main, "s3 site", S3Peer.SECRET_KEY);
        addSite(main, "s3 wrong key", "not the secret");
        WDSiteParams site = new WDSiteParams().initWithFile("s3 site");
        assertEquals(1, site.iHttpSslMode);
        String b = "wdscreens-" + UUID.randomUUID().toString().substring(0, 8);
        WDInet seed = (WDInet) site.createInetEngine();
        assertEquals(WD_RETCODE.WD_SUCCESS, seed.inetCreateDirectory("/" + b));
        File f = tmp.newFile();
        Files.write(f.toPath(), utf8("first line\n"));
        assertEquals(WD_RETCODE.WD_SUCCESS, seed.inetUpload("/" + b + "/readme.txt", f.getPath()));
        assertEquals(WD_RETCODE.WD_SUCCESS, seed.inetUpload("/" + b + "/docs/notes.txt", f.getPath()));

        open(main, "s3 site");
        assertTrue(names(listed(main, "")).contains(b));
        tap(top(main), b);
        DirectoryFrag bucket = listed(main, "/" + b);
        assertEquals(Arrays.asList("docs", "readme.txt"), names(bucket));
        assertTrue(bucket.btnUpload.performClick());
        until("the upload", () -> main.fileToUpload == null && bucket.dialog == null);
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(S3Peer.object(b, "shared.txt").toPath()));

        assertTrue(bucket.btnNewFolder.performClick());
        answer("made by vd");
        until("the new folder", () -> names(bucket).contains("made by vd") && bucket.dialog == null);

        tap(bucket, "docs");
        DirectoryFrag docs = listed(main, "/" + b + "/docs");
        tap(docs, "notes.txt");
        ShadowActivity.IntentForResult edit = started(main, FileEditActivity.class);
        FileEditActivity editor = Robolectric.buildActivity(FileEditActivity.class, edit.intent).setup().get();
        assertEquals("first line\n", editor.editor.getText().toString());
        byte[] edited = utf8("first line\nedited on the phone\n");
        editor.editor.setText(new String(edited, StandardCharsets.UTF_8));
        assertTrue(editor.doneButton.performClick());
        answer(null);
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        File notes = S3Peer.object(b, "docs/notes.txt");
        until("the save", () -> notes.length() == edited.length && docs.dialog == null && docs.objs != null);
        assertArrayEquals(edited, Files.readAllBytes(notes.toPath()));

        menu(docs, "notes.txt", R.id.menu_rename);
        answer("renamed.txt");
        until("the rename", () -> later() && docs.objs != null && names(docs).contains("renamed.txt") && docs.dialog == null);
        assertTrue(S3Peer.object(b, "docs/renamed.txt").isFile());

        menu(docs, "renamed.txt", R.id.menu_info);
        FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("renamed.txt", text(info, R.id.txtFilename));
        assertEquals(String.valueOf(edited.length), text(info, R.id.txtFileSize));

        menu(docs, "renamed.txt", R.id.menu_move);
        ShadowActivity.IntentForResult move = started(main, MoveActivity.class);
        MoveActivity mover = Robolectric.buildActivity(MoveActivity.class, move.intent).setup().get();
        tap(listed(mover, "/"), b);
        listed(mover, "/" + b);
        assertTrue(mover.findViewById(R.id.moveButton).performClick());
        shadowOf(main).receiveResult(move.intent, Activity.RESULT_OK, shadowOf(mover).getResultIntent());
        until("the move", () -> later() && !names(docs).contains("renamed.txt") && docs.dialog == null);
        assertTrue(S3Peer.object(b, "renamed.txt").isFile());
        assertFalse(S3Peer.object(b, "docs/renamed.txt").exists());

        main.getSupportFragmentManager().popBackStackImmediate();
        listed(main, "/" + b);
        menu(bucket, "readme.txt", R.id.menu_delete);
        answer(null);
        until("the file deleted", () -> !names(bucket).contains("readme.txt") && bucket.dialog == null);
        assertFalse(S3Peer.object(b, "readme.txt").exists());
        menu(bucket, "made by vd", R.id.menu_delete);
        answer(null);
        until("the folder deleted", () -> !names(bucket).contains("made by vd") && bucket.dialog == null);
        assertFalse(S3Peer.object(b, "made by vd/").exists());

        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        DirectoryFrag wrong = open(main, "s3 wrong key");
        until("the refused connect", () -> wrong.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS && wrong.dialog == null);
        assertEquals(WD_RETCODE.WD_E_INET_CONNECT, wrong.engine.m_srSRLastError);
        assertNull(wrong.objs);
    }
}
