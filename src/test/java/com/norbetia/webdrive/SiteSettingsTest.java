package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A site's advanced settings (every protocol), the SFTP cipher and MAC lists and the cache
 * settings, opened from the site editor, saved into the profile, and shown again on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteSettingsTest {

    static final String[] KEYS = {"Cornerstone", "ftp", "ftps", "sftp", "WebDAV", "WebDAVS",
        "Amazon S3", "GoogleDrive", "DropBox", "Box", "SkyDrive", "SkyDrivePro"};

    MainActivity main;

    @Before
    @After
    public void fresh() throws Exception {
        freshProcess();
    }

    static String str(String name) {
        return WDUtils.WDUTIL_LoadString(name);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** The system's rotation: the activity's state saved, a new one made from it. */
    static MainActivity rotate(MainActivity old) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(old, state);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, old.getIntent()).setup(state).get();
        idle();
        return main;
    }

    /** Opens a site of the list in the editor (edit mode). */
    SiteParamsFrag edit(String name) {
        SitesFrag sites = (SitesFrag) top(main);
        if (!sites.editing) click(sites, R.id.editButton);
        siteRow(view(sites, R.id.sitesList), name).performClick();
        idle();
        return (SiteParamsFrag) top(main);
    }

    /** Leaves the SFTP list screen with its first entry switched off. */
    void untickFirst(int button) {
        click(top(main), button);
        SftpListSettingsFrag list = (SftpListSettingsFrag) top(main);
        ListView lv = view(list, R.id.itemListView);
        org.robolectric.Shadows.shadowOf(lv).populateItems();
        lv.getChildAt(0).findViewById(R.id.chkSelected).performClick();
        main.onBackPressed();
        idle();
    }

    boolean firstTicked(int button) {
        click(top(main), button);
        ListView lv = view(top(main), R.id.itemListView);
        org.robolectric.Shadows.shadowOf(lv).populateItems();
        boolean on = ((CheckBox) lv.getChildAt(0).findViewById(R.id.chkSelected)).isChecked();
        click(top(main), R.id.cancelButton);
        return on;
    }

    @Test
    public void advancedSftpListsAndCacheSettingsSaveAndComeBack() throws Exception {
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        for (int n = 0; n < KEYS.length; n++) {
            WDSiteParams p = new WDSiteParams(KEYS[n]);
            p.strSiteName = "s" + n;
            p.strSiteHostNameOrIP = "h" + n;
            p.saveParams();
        }
        main = AppStart.start();
        menu(main, R.id.menu_sites);

        for (int n = 0; n < KEYS.length; n++) {
            String name = "s" + n, timeout = String.valueOf(40 + n);
            SiteParamsFrag ed = edit(name);
            boolean sftp = ed.siteType() == 4, dav = ed.siteType() == 1 || ed.siteType() == 13;

            click(ed, R.id.advancedButton);
            AdvancedSettingsFrag adv = (AdvancedSettingsFrag) main.getSupportFragmentManager().findFragmentByTag("adv_settings_frag");
            assertTrue(top(main) == adv);
            if (sftp) {
                untickFirst(R.id.btnClipherList);
                untickFirst(R.id.btnMACList);
            }
            type(top(main), R.id.timeout, timeout);
            if (dav) click(top(main), R.id.useHTTPS);
            if (!ed.isCloud()) {
                // Typed values survive a rotation (the cloud screens keep none, by design).
                main = rotate(main);
            }
            click(top(main), R.id.saveButton);

            ed = (SiteParamsFrag) top(main);
            click(ed, R.id.cacheButton);
            CacheSettingsFrag cache = (CacheSettingsFrag) top(main);
            click(cache, R.id.cacheMode);
            choose(2);
            assertEquals(str("SRT_LBL_CACHE_MODE_CUSTOM"), text(cache, R.id.cacheMode));
            type(cache, R.id.fileTimeout, "7");
            type(cache, R.id.folderTimeout, "8");
            click(cache, R.id.checkBoxPurgeConnect);
            click(cache, R.id.doneButton);

            click(top(main), R.id.saveButton);
            assertTrue(top(main) instanceof SitesFrag);
            JSONObject json = SitesTest.profile(name);
            assertEquals(timeout, json.getString("InetCmdTimeout"));
            assertEquals(2, json.getInt("InetCacheMode"));
            assertEquals(7, json.getInt("InetCacheFileTimeout"));
            assertEquals(8, json.getInt("InetCacheFolderTimeout"));
            assertTrue(json.getBoolean("InetCachePurgeAtMount"));
            if (dav) assertEquals("443", json.getString("Port"));
            if (sftp) {
                assertTrue(json.getString("SftpCipherList").startsWith("aes128-ctr_junk,aes256-ctr,"));
                assertTrue(json.getString("SftpMACList").startsWith("hmac-sha1_junk,hmac-md5,"));
            }

            // Reopened, the screens show what was saved.
            ed = edit(name);
            click(ed, R.id.advancedButton);
            assertEquals(timeout, text(top(main), R.id.timeout));
            if (sftp) {
                assertFalse(firstTicked(R.id.btnClipherList));
                assertFalse(firstTicked(R.id.btnMACList));
            }
            click(top(main), R.id.cancelButton);
            click(top(main), R.id.cacheButton);
            assertEquals(str("SRT_LBL_CACHE_MODE_CUSTOM"), text(top(main), R.id.cacheMode));
            assertEquals("7", text(top(main), R.id.fileTimeout));
            click(top(main), R.id.cancelButton);
            click(top(main), R.id.cancelButton);
            assertTrue(top(main) instanceof SitesFrag);
        }
    }
}
