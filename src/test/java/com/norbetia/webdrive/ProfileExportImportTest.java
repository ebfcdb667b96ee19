package com.norbetia.webdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * A site profile exported by ExportActivity (a .wdsp file) and imported by MainActivity,
 * through the screens' own code. From the start both stop at the licence check; the tests with
 * {@code @Config(shadows = CheckedComponents...)} run behind it (every Aes and Netcode the app
 * creates is marked checked).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileExportImportTest {

    static WDSiteParams site(String name, String host, String password) {
        WDSiteParams p = new WDSiteParams();
        p.strSiteName = name;
        p.strSiteHostNameOrIP = host;
        p.strSitePort = "2121";
        p.strSiteServerType = "0";
        p.strSiteUsername = "user-" + name;
        p.strSiteRemoteDir = "/pub";
        p.bSiteUseDefPort = false;
        p.bSiteSavePassword = password != null;
        if (password != null) p.SetSitePassword(password);
        p.saveParams();
        return p;
    }

    /** Opens ExportActivity as the site editor does, fills its fields and taps Export. */
    static ExportActivity export(WDSiteParams p, String email, String password) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class).putExtra("siteparams", p);
        ExportActivity a = Robolectric.buildActivity(ExportActivity.class, i).setup().get();
        Button export = (Button) a.findViewById(R.id.exportButton);
        ((EditText) a.findViewById(R.id.exportEmail)).setText(email);
        assertFalse("Export waits for both fields", export.isEnabled());
        ((EditText) a.findViewById(R.id.exportPassword)).setText(password);
        assertTrue(export.isEnabled());
        export.performClick();
        return a;
    }

    static File downloads() {
        File d = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        d.mkdirs();
        return d;
    }

    /** Hands a file to the app as another app would (VIEW of a file: URI) and brings up MainActivity. */
    static MainActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashActivity hands the file to MainActivity", next);
        ShadowAlertDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog is shown", d);
        return d;
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static EditText entry(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = entry(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types into the dialog's text field (when text is given) and taps one of its buttons. */
    static void answer(AlertDialog d, String text, int button) {
        if (text != null) entry(d.getWindow().getDecorView()).setText(text);
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(String name) {
        return WDUtils.getStringResourceByName(name, RuntimeEnvironment.getApplication());
    }

    /** A saved profile as the app reads it back: its settings and its password in clear. */
    static HashMap<String, Object> profile(String name) {
        for (WDSiteParams p : WDSiteParams.enumSiteProfiles()) {
            if (p.strSiteName.equals(name)) {
                HashMap<String, Object> m = p.hashmapFromSiteParams();
                m.remove("SiteUID");
                m.remove("SiteProfileCreateTime");
                m.remove("SiteProfileModifiedTime");
                m.put("password", p.GetSitePassword());
                return m;
            }
        }
        return null;
    }

    static void delete(File f) {
        File[] c = f.listFiles();
        if (c != null) for (File x : c) delete(x);
        f.delete();
    }

    /** What a fresh install has: no profiles, no settings (so a new install GUID). */
    static void freshInstall() {
        delete(RuntimeEnvironment.getApplication().getFilesDir());
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).edit().clear().commit();
    }

    static File exported(WDSiteParams p, String password) {
        ExportActivity a = export(p, "someone@example.com", password);
        assertTrue(a.isFinishing());
        return new File(downloads(), p.strSiteName + ".wdsp");
    }

    static void importWith(File wdsp, String password) {
        open(wdsp);
        AlertDialog prompt = dialog();
        assertEquals(string("SRT_LBL_IMPORT_PROFILE_PROMPT"), message(prompt));
        answer(prompt, password, AlertDialog.BUTTON_POSITIVE);
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) if (l.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void fromTheStartExportAndImportStopAtTheLicenceCheck() throws Exception {
        WDSiteParams p = site("Alpha", "ftp.example", "s3cret");
        downloads();
        try {
            export(p, "someone@example.com", "Passw0rd!");
            fail("the export goes on past a refused licence");
        } catch (RuntimeException crash) {
            // WDSiteParams.toJSON logs the refusal and gives null; exportSiteProfile ends on it.
        }
        assertTrue(logged("IP*Works! Encrypt V9", "runtime license of Aes"));
        assertFalse(new File(downloads(), "Alpha.wdsp").exists());

        File wdsp = new File(downloads(), "Beta.wdsp");
        Files.write(wdsp.toPath(), Base64.getMimeEncoder().encode(new byte[] {1, 1, 1, 0, 0, 0, 0, 0}));
        open(wdsp);
        assertTrue(logged("IP*Works! V9", "runtime license of Netcode"));
        assertNull("no password prompt", ShadowAlertDialog.getLatestAlertDialog());
        assertFalse("the file is dropped", wdsp.exists());
        assertEquals(1, WDSiteParams.enumSiteProfiles().size());
    }

    /** Two sites, one with a saved password, exported and imported into a fresh install. */
    @Test
    @Config(shadows = {CheckedComponents.AesShadow.class, CheckedComponents.NetcodeShadow.class},
            instrumentedPackages = {"braravik", "teltetix"})
    public void exportedSitesImportIntoAFreshInstall() throws Exception {
        WDSiteParams alpha = site("Alpha", "ftp.example", "s3cret");
        WDSiteParams beta = site("Beta", "dav.example", null);
        File blocked = new File(downloads(), "Alpha.wdsp");
        assertTrue(blocked.mkdir());
        assertFalse(export(alpha, "someone@example.com", "Passw0rd!").isFinishing());
        assertEquals("The site profile could not be saved to " + blocked, ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.delete());
        ExportActivity a = export(alpha, "someone@example.com", "Passw0rd!");
        assertTrue(a.isFinishing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File alphaFile = new File(downloads(), "Alpha.wdsp");
        assertEquals(Uri.fromFile(alphaFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[] {"someone@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        byte[] raw = Base64.getMimeDecoder().decode(Files.readAllBytes(alphaFile.toPath()));
        assertArrayEquals(new byte[] {1, 1, 1, 0}, Arrays.copyOf(raw, 4));
        assertEquals(raw.length - 8, (raw[4] & 0xff) | (raw[5] & 0xff) << 8 | (raw[6] & 0xff) << 16 | raw[7] << 24);
        File betaFile = exported(beta, "Other#Pass1");

        HashMap<String, Object> alphaBefore = profile("Alpha"), betaBefore = profile("Beta");
        assertEquals("s3cret", alphaBefore.get("password"));
        freshInstall();
        importWith(alphaFile, "Passw0rd!");
        importWith(betaFile, "Other#Pass1");
        assertEquals(alphaBefore, profile("Alpha"));
        assertEquals(betaBefore, profile("Beta"));
        assertFalse(alphaFile.exists());
    }

    /** The import's answers to a wrong password and to a file that is not a version-1 profile. */
    @Test
    @Config(shadows = {CheckedComponents.AesShadow.class, CheckedComponents.NetcodeShadow.class},
            instrumentedPackages = {"braravik", "teltetix"})
    public void importRefusesAWrongPasswordAndAnotherHeader() throws Exception {
        File wdsp = exported(site("Alpha", "ftp.example", "s3cret"), "Passw0rd!");
        freshInstall();
        importWith(wdsp, "Passw0rd?");
        assertEquals(string("SRT_TXT_PROFILE_IMPORT_CHECK_PASSWORD"), message(dialog()));
        assertEquals(0, WDSiteParams.enumSiteProfiles().size());
        assertFalse(wdsp.exists());

        Files.write(wdsp.toPath(), Base64.getMimeEncoder().encode(new byte[] {2, 1, 1, 0, 0, 0, 0, 0}));
        open(wdsp);
        assertNull("no password prompt", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, WDSiteParams.enumSiteProfiles().size());
    }

    /** A name already taken: Cancel keeps the old site, Rename offers name_copy, Overwrite replaces. */
    @Test
    @Config(shadows = {CheckedComponents.AesShadow.class, CheckedComponents.NetcodeShadow.class},
            instrumentedPackages = {"braravik", "teltetix"})
    public void nameTakenOffersOverwriteRenameOrCancel() throws Exception {
        File wdsp = exported(site("Alpha", "new.example", "s3cret"), "Passw0rd!");
        byte[] file = Files.readAllBytes(wdsp.toPath());
        freshInstall();
        site("Alpha", "old.example", "old");

        int[] answers = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE};
        for (int button : answers) {
            Files.write(wdsp.toPath(), file);
            importWith(wdsp, "Passw0rd!");
            AlertDialog clash = dialog();
            assertEquals(String.format(string("SRT_LBL_IMPORT_PROFILE_EXISTS"), "Alpha"), message(clash));
            answer(clash, null, button);
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                assertEquals("old.example", profile("Alpha").get("HostNameOrIP"));
                assertEquals(1, WDSiteParams.enumSiteProfiles().size());
            } else if (button == AlertDialog.BUTTON_NEUTRAL) {
                AlertDialog rename = dialog();
                assertEquals(string("SRT_LBL_IMPORT_RENAME_PROMPT"), message(rename));
                assertEquals("Alpha_copy", entry(rename.getWindow().getDecorView()).getText().toString());
                answer(rename, null, AlertDialog.BUTTON_POSITIVE);
                assertEquals("new.example", profile("Alpha_copy").get("HostNameOrIP"));
                assertEquals("s3cret", profile("Alpha_copy").get("password"));
                assertEquals("old.example", profile("Alpha").get("HostNameOrIP"));
            } else {
                assertEquals("new.example", profile("Alpha").get("HostNameOrIP"));
                assertEquals("s3cret", profile("Alpha").get("password"));
                assertEquals(2, WDSiteParams.enumSiteProfiles().size());
            }
        }
    }

    /** The export's checks on the e-mail and the password, each with its message and no file. */
    @Test
    public void exportRefusesABadEmailAndAWeakPassword() {
        WDSiteParams p = site("Alpha", "ftp.example", "s3cret");
        String[][] cases = {
            {"someone@example", "Passw0rd!", "Email is not a valid email address"},
            {"someone@example.com", "Pa0rd!", "Password must be at least 8 characters long"},
            {"someone@example.com", "passw0rd!", "Password must contain at least one capital letter and one special character"},
            {"someone@example.com", "Passw0rd 1", "Password must contain at least one capital letter and one special character"},
        };
        for (String[] c : cases) {
            ExportActivity a = export(p, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            assertFalse(new File(downloads(), "Alpha.wdsp").exists());
        }
    }
}
