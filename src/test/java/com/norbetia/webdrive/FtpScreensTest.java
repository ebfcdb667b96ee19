package com.norbetia.webdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.norbetia.webdrive.wdinet.WDErrorHandler;
import com.norbetia.webdrive.wdinet.WDFileSystemObject;
import com.norbetia.webdrive.wdinet.WDInetFTP;
import com.norbetia.webdrive.wdinet.WDInetFTPS;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WD_RETCODE;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * FTP and FTPS sites through the screens: from the start up to the licence check, then (with
 * every engine the app creates marked as checked by {@link CheckedEngines}) the browse and file
 * jobs in DirectoryFrag, FileEditActivity, MoveActivity and FileInfoActivity against Apache
 * FtpServer; and the daily cache purge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FtpScreensTest.CheckedEngines.class, instrumentedPackages = "com.norbetia.webdrive.wdinet")
public class FtpScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FtpPeer peer;

    /**
     * Test code only: while {@link #on}, each engine the app makes through
     * WDSiteParams.createInetEngine (DirectoryFrag's own, and those of its rename, upload and
     * download tasks) has its component marked as checked before the app uses it.
     */
    @Implements(WDSiteParams.class)
    public static class CheckedEngines {
        static boolean on;
        @RealObject
        WDSiteParams real;

        @Implementation
        protected Object createInetEngine() {
            Object inet = reflector(Made.class, real).createInetEngine();
            if (on && inet != null) {
                try {
                    Field f = inet.getClass().getDeclaredField("engine");
                    f.setAccessible(true);
                    Behind.check(f.get(inet));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            return inet;
        }
    }

    @ForType(WDSiteParams.class)
    interface Made {
        @Direct
        Object createInetEngine();
    }

    @Before
    @After
    public void freshProcess() throws Exception {
        CheckedEngines.on = false;
        Field f = WDSystemParams.class.getDeclaredField("glb_systemParams");
        f.setAccessible(true);
        f.set(null, null);
        WDErrorHandler.glb_srErrorHandler = null;
        if (peer != null) peer.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(String what, BooleanSupplier cond) throws InterruptedException {
        until(what, cond, () -> "");
    }

    static void until(String what, BooleanSupplier cond, java.util.function.Supplier<String> state)
            throws InterruptedException {
        // Waits until cond holds with no task of the app running or queued (real waits, up to 30 s).
        java.util.concurrent.CountDownLatch never = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < 1200; i++) {
            idle();
            if (quiet() && cond.getAsBoolean()) return;
            never.await(25, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out: " + what + " " + state.get());
    }

    /** Waits until cond holds while the app's tasks still run (real waits, up to 30 s). */
    static void during(String what, BooleanSupplier cond) throws InterruptedException {
        java.util.concurrent.CountDownLatch never = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < 1200; i++) {
            idle();
            if (cond.getAsBoolean()) return;
            never.await(25, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** No AsyncTask of this sandbox running in the background and nothing queued on the main looper. */
    static boolean quiet() {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getContextClassLoader() != sandbox) continue;
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("android.os.AsyncTask$")) return false;
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    static WDSiteParams saved(String name, String type, int sslMode, int port) {
        WDSiteParams p = new WDSiteParams(type.equals("0") ? "ftp" : "ftps");
        p.strSiteServerType = type;
        p.iSiteFtpSslMode = sslMode;
        p.strSiteName = name;
        p.strSiteHostNameOrIP = "127.0.0.1";
        p.strSitePort = String.valueOf(port);
        p.strSiteUsername = FtpPeer.USER;
        p.SetSitePassword(FtpPeer.PASSWORD);
        assertEquals(WD_RETCODE.WD_SUCCESS, p.saveParams());
        return p;
    }

    /** Taps the site's row in the sites list. */
    static DirectoryFrag open(MainActivity main, String site) {
        ListView list = (ListView) main.findViewById(R.id.sitesList);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (site.contentEquals(((TextView) row.findViewById(R.id.siteName)).getText())) {
                assertTrue(row.performClick());
                idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.frag_content) instanceof DirectoryFrag ? top(main) : null;
            }
        }
        throw new AssertionError("no site " + site);
    }

    static DirectoryFrag top(android.support.v4.app.FragmentActivity a) {
        return (DirectoryFrag) a.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    static DirectoryFrag listed(android.support.v4.app.FragmentActivity a, String folder) throws InterruptedException {
        until("listing of " + folder, () -> top(a) != null && folder.equals(top(a).thisFolder)
                && top(a).objs != null && top(a).dialog == null,
                () -> top(a) == null ? "no folder shown" : top(a).thisFolder + " " + top(a).objs + " "
                        + top(a).dialog + " " + (top(a).engine == null ? "" : top(a).engine.m_srSRLastError
                        + " " + top(a).engine.m_strSRLastSubErrorStr));
        return top(a);
    }

    static List<String> names(DirectoryFrag dir) {
        List<String> out = new ArrayList<>();
        for (WDFileSystemObject o : dir.objs) out.add(o.strDisplayName);
        return out;
    }

    static int index(DirectoryFrag dir, String name) {
        int i = names(dir).indexOf(name);
        assertTrue(name + " in " + names(dir), i >= 0);
        return i;
    }

    static View row(DirectoryFrag dir, String name) {
        return dir.adapter.getView(index(dir, name), null, dir.contentList);
    }

    static void tap(DirectoryFrag dir, String name) {
        View row = row(dir, name);
        dir.contentList.performItemClick(row, index(dir, name), 0);
        idle();
    }

    /** Picks an entry of the row's menu (the pencil). */
    static void menu(DirectoryFrag dir, String name, int item) {
        assertTrue(row(dir, name).findViewById(R.id.folderAction).performClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types into the shown text-entry dialog (if text is not null) and presses its OK button. */
    static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) editText(d.getWindow().getDecorView()).setText(text);
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        idle();
    }

    /** The next activity the app started for a result, of that class (earlier ones, e.g. the splash's, are passed). */
    static ShadowActivity.IntentForResult started(Activity a, Class<?> cls) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = { null };
        until(cls.getSimpleName() + " started", () -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (cls.getName().equals(next.intent.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedFtpAndFtpsSitesStopAtTheLicenceCheck() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        saved("ftp site", "0", 0, peer.port);
        saved("ftps site", "2", 0, peer.port);
        MainActivity main = AppStart.start();
        for (String site : new String[] { "ftp site", "ftps site" }) {
            DirectoryFrag dir = open(main, site);
            until("the connect", () -> dir.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS && dir.dialog == null);
            assertEquals(site.startsWith("ftps") ? WDInetFTPS.class : WDInetFTP.class, dir.engine.getClass());
            assertEquals(WD_RETCODE.WD_E_INET_CONNECT, dir.engine.m_srSRLastError);
            assertEquals("Could not connect to the server.", dir.engine.GetLastErrorMessage());
            assertNull(dir.objs);
            assertEquals("the check stops it before the network", 0, peer.connections());
            main.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }

    @Test
    public void ftpSiteThroughTheScreens() throws Exception {
        CheckedEngines.on = true;
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        WDSiteParams site = saved("ftp site", "0", 0, peer.port);
        site.bSiteSavePassword = false;
        assertEquals(WD_RETCODE.WD_SUCCESS, site.saveParams());
        MainActivity main = AppStart.start();

        assertNull(open(main, "ftp site"));
        answer(FtpPeer.PASSWORD);
        DirectoryFrag root = listed(main, "");
        assertEquals(Arrays.asList("My Documents", "photos", "readme.txt"), names(root));
        assertEquals("10 B in 1 files, 2 folders", root.txtFolderStats.getText().toString());

        tap(root, "My Documents");
        DirectoryFrag docs = listed(main, "/My Documents");
        assertEquals(Arrays.asList("deep", "notes.txt"), names(docs));

        assertTrue(docs.btnNewFolder.performClick());
        answer("made here");
        until("the new folder", () -> names(docs).contains("made here") && docs.dialog == null);
        assertTrue(new File(peer.root, "My Documents/made here").isDirectory());
        // A taken name: the failure is reported.
        assertTrue(docs.btnNewFolder.performClick());
        answer("made here");
        until("the error", () -> docs.dialog == null && "/My Documents/made here".equals(Screens.message(Screens.dialog())));
        assertTrue(Screens.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick());

        // Open the text file: it is downloaded and shown in the editor, whose saved edit is uploaded.
        tap(docs, "notes.txt");
        ShadowActivity.IntentForResult edit = started(main, FileEditActivity.class);
        FileEditActivity editor = Robolectric.buildActivity(FileEditActivity.class, edit.intent).setup().get();
        assertEquals("first line\n", editor.editor.getText().toString());
        byte[] edited = "first line\nedited on the phone\n".getBytes(StandardCharsets.UTF_8);
        editor.editor.setText(new String(edited, StandardCharsets.UTF_8));
        assertTrue(editor.doneButton.performClick());
        answer(null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        File notes = new File(peer.root, "My Documents/notes.txt");
        until("the upload", () -> notes.length() == edited.length && docs.dialog == null && docs.objs != null,
                () -> notes.length() + " " + docs.dialog + " " + docs.objs);
        assertArrayEquals(edited, Files.readAllBytes(notes.toPath()));

        menu(docs, "notes.txt", R.id.menu_rename);
        answer("notes renamed.txt");
        until("the rename", () -> docs.objs != null && names(docs).contains("notes renamed.txt") && docs.dialog == null);
        assertTrue(new File(peer.root, "My Documents/notes renamed.txt").isFile());

        menu(docs, "notes renamed.txt", R.id.menu_info);
        Intent info = shadowOf(main).getNextStartedActivity();
        FileInfoActivity shown = Robolectric.buildActivity(FileInfoActivity.class, info).setup().get();
        assertEquals("notes renamed.txt", text(shown, R.id.txtFilename));
        assertEquals(String.valueOf(edited.length), text(shown, R.id.txtFileSize));
        assertEquals("/My Documents", text(shown, R.id.txtRemotePath));

        // Move it with MoveActivity: its folder list opens at the root, the user opens photos.
        menu(docs, "notes renamed.txt", R.id.menu_move);
        ShadowActivity.IntentForResult move = started(main, MoveActivity.class);
        Parcel crossing = Parcel.obtain(); // the system hands the intent on through a Parcel
        move.intent.writeToParcel(crossing, 0);
        crossing.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(crossing);
        handed.setExtrasClassLoader(MoveActivity.class.getClassLoader());
        MoveActivity mover = Robolectric.buildActivity(MoveActivity.class, handed).setup().get();
        DirectoryFrag pick = listed(mover, "/");
        assertEquals(Arrays.asList("My Documents", "photos"), names(pick));
        tap(pick, "photos");
        listed(mover, "/photos");
        assertTrue(mover.findViewById(R.id.moveButton).performClick());
        shadowOf(main).receiveResult(move.intent, Activity.RESULT_OK, shadowOf(mover).getResultIntent());
        until("the move", () -> !names(docs).contains("notes renamed.txt") && docs.dialog == null);
        assertTrue(new File(peer.root, "photos/notes renamed.txt").isFile());
        assertFalse(new File(peer.root, "My Documents/notes renamed.txt").exists());

        menu(docs, "made here", R.id.menu_delete);
        answer(null);
        until("the folder removed", () -> !names(docs).contains("made here") && docs.dialog == null);
        assertFalse(new File(peer.root, "My Documents/made here").exists());

        main.getSupportFragmentManager().popBackStackImmediate();
        tap(listed(main, ""), "photos");
        DirectoryFrag photos = listed(main, "/photos");
        assertEquals(Arrays.asList("a.bin", "notes renamed.txt"), names(photos));
        menu(photos, "notes renamed.txt", R.id.menu_delete);
        answer(null);
        until("the file deleted", () -> !names(photos).contains("notes renamed.txt") && photos.dialog == null);
        assertFalse(new File(peer.root, "photos/notes renamed.txt").exists());

        assertTrue(photos.btnDisconnect.performClick());
        answer(null);
        assertNull(photos.engine);
        until("the folder closed", () -> !(main.getSupportFragmentManager().findFragmentById(R.id.frag_content) instanceof DirectoryFrag));
    }

    @Test
    public void uploadOfAFileNamedAsOneThereAsksBeforeOverwriting() throws Exception {
        CheckedEngines.on = true;
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        saved("ftp site", "0", 0, peer.port);
        MainActivity main = AppStart.start();
        File local = new File(tmp.newFolder("shared"), "readme.txt");
        Files.write(local.toPath(), "new readme\n".getBytes(StandardCharsets.UTF_8));
        main.fileToUpload = local;
        open(main, "ftp site");
        DirectoryFrag root = listed(main, "");
        assertEquals(View.VISIBLE, root.btnUpload.getVisibility());

        assertTrue(root.btnUpload.performClick());
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("readme.txt already exists. Overwrite it?", shadowOf(prompt).getMessage().toString());
        answer(null);
        File remote = new File(peer.root, "readme.txt");
        until("the upload", () -> main.fileToUpload == null && root.objs != null && root.dialog == null);
        assertEquals("new readme\n", new String(Files.readAllBytes(remote.toPath()), StandardCharsets.UTF_8));
        assertEquals(View.GONE, root.btnUpload.getVisibility());
    }

    @Test
    public void cancelStopsADownloadAndDropsThePartFile() throws Exception {
        CheckedEngines.on = true;
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(peer.root, "photos/big.bin"), "rw")) {
            big.setLength(1L << 30);
        }
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        saved("ftp site", "0", 0, peer.port);
        MainActivity main = AppStart.start();
        open(main, "ftp site");
        tap(listed(main, ""), "photos");
        DirectoryFrag photos = listed(main, "/photos");
        File part = new File(photos.objs.get(index(photos, "big.bin")).strCachePathAndName);

        View row = row(photos, "big.bin");
        photos.contentList.performItemClick(row, index(photos, "big.bin"), 0);
        idle();
        during("the download running", () -> photos.transfers.size() == 1 && photos.transfers.get(0).connection.llCurrentBytes > 0);
        assertTrue(row.findViewById(R.id.folderAction).performClick());
        until("the download ended", () -> photos.transfers.isEmpty());
        assertFalse("the part file is dropped", part.exists());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPencil).getVisibility());
    }

    @Test
    public void cacheIsPurgedOnceADay() throws Exception {
        File cache = WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication()).GetUserCachePath();
        File old = new File(cache, "site/old.txt");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] { 1 });
        WDSystemParams.SetLastCacheClear(System.currentTimeMillis() - 25L * 3600 * 1000);
        AppStart.start();
        assertFalse(old.getParentFile().exists());

        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] { 1 });
        AppStart.start();
        assertTrue("purged only once a day", old.exists());
    }
}
