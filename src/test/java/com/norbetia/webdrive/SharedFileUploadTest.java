package com.norbetia.webdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDInet;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A file shared from another app into SplashActivity, handed to MainActivity, which offers
 * to upload it; the upload goes to the FTP peer (FtpPeer) the way the folder screen sends
 * it, behind the licence check. Paths inside the app's own data are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFileUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    FtpPeer peer;

    @After
    public void stop() {
        if (peer != null) peer.close();
    }

    /**
     * The other app: names the files of one folder under content://com.example.sharing/NAME; their
     * bytes are registered with the resolver in the test, since a ParcelFileDescriptor can't be
     * closed in this JVM without opening java.io to Robolectric.
     */
    public static class SharingApp extends ContentProvider {
        static File folder;

        File file(Uri uri) {
            return new File(folder, uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = OpenableColumns.SIZE.equals(projection[i]) ? (Object) file(uri).length() : file(uri).getName();
            }
            c.addRow(row);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts SplashActivity with the intent another app sends; gives the hand-over to MainActivity (or null). */
    static Intent share(Intent intent) {
        ShadowAlertDialog.reset();
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // A splash whose import was refused starts MainActivity plainly after its timer; only the
        // hand-over carries the file.
        Intent handedOver = null;
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.hasExtra("pathtoimport")) handedOver = next;
        }
        return handedOver;
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String string(String name) {
        return WDUtils.getStringResourceByName(name, RuntimeEnvironment.getApplication());
    }

    /** What the folder screen's Upload does with MainActivity.fileToUpload, behind the check. */
    static void upload(WDSiteParams site, String folder, File file) throws Exception {
        WDInet inet = (WDInet) site.createInetEngine();
        Field engine = inet.getClass().getDeclaredField("engine");
        engine.setAccessible(true);
        Behind.check(engine.get(inet));
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetConnect());
        String path = file.getAbsolutePath();
        assertEquals(WD_RETCODE.WD_SUCCESS, inet.inetUpload(
                WDUtils.WDUTIL_AddPathComponent(folder, WDUtils.WDUTIL_LastPathComponent(path)), path));
        inet.inetDisconnect();
    }

    /** A text file (SEND, content:) and an image (VIEW, file:) shared in and uploaded. */
    @Test
    public void sharedTextAndImageAreUploadedToAnFtpSite() throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp site"), FtpPeer.Tls.NONE);
        WDSiteParams site = new WDSiteParams();
        site.strSiteName = "Peer";
        site.strSiteHostNameOrIP = "127.0.0.1";
        site.strSitePort = String.valueOf(peer.port);
        site.bSiteUseDefPort = false;
        site.strSiteServerType = "0";
        site.strSiteUsername = FtpPeer.USER;
        site.SetSitePassword(FtpPeer.PASSWORD);
        site.saveParams();

        SharingApp.folder = tmp.newFolder("other app");
        byte[] text = "notes shared from another app\n".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(SharingApp.folder, "notes.txt").toPath(), text);
        Robolectric.setupContentProvider(SharingApp.class, "com.example.sharing");
        final File notes = new File(SharingApp.folder, "notes.txt");
        Uri notesUri = Uri.parse("content://com.example.sharing/notes.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(notesUri,
                () -> { try { return new java.io.FileInputStream(notes); } catch (FileNotFoundException e) { throw new AssertionError(e); } });
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
        File photo = new File(pictures, "photo.png");
        Files.write(photo.toPath(), image);

        Intent[] shared = {
            new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_STREAM, notesUri),
            new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo)),
        };
        byte[][] contents = {text, image};
        for (int i = 0; i < shared.length; i++) {
            Intent next = share(shared[i]);
            assertNotNull("handed to MainActivity: " + i, next);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(contents[i], Files.readAllBytes(main.fileToUpload.toPath()));
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(string("SRT_TXT_UPLOAD_INTRO"), message(prompt));
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, main.findViewById(R.id.frag_home).getVisibility());

            File onPeer = new File(peer.root, "My Documents/" + main.fileToUpload.getName());
            assertNotEquals("from the start the upload stops at the licence check",
                    WD_RETCODE.WD_SUCCESS, ((WDInet) site.createInetEngine()).inetConnect());
            upload(site, "/My Documents", main.fileToUpload);
            assertArrayEquals(contents[i], Files.readAllBytes(onPeer.toPath()));
        }
        File imported = new File(RuntimeEnvironment.getApplication().getFilesDir(), "import/notes.txt");
        assertArrayEquals("a content: file is copied into the import folder", text, Files.readAllBytes(imported.toPath()));
    }

    /** A path inside the app's own data is refused with the app's message, however it is written. */
    @Test
    public void pathsInsideTheAppDataAreRefused() throws Exception {
        File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        File profile = new File(data, "files/profiles/Peer.json");
        profile.getParentFile().mkdirs();
        Files.write(profile.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        File outside = new File(data.getPath() + "2/notes.txt");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        File sd = Environment.getExternalStorageDirectory();

        Intent[] refused = {
            new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(profile)),
            new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sd, "../../../../../../../../" + profile.getPath()))),
            new Intent(Intent.ACTION_VIEW, Uri.fromFile(data)),
        };
        for (Intent i : refused) {
            assertNull(i.toString(), share(i));
            assertEquals(string("SRT_MSG_IMPORT_SECURITY_ISSUE"), message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
        }
        Intent next = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outside)));
        assertEquals(outside.getCanonicalPath(), next.getStringExtra("pathtoimport"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
