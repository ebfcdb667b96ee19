package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sites list, adding a site of each protocol through the protocol picker and the site
 * editor, editing, renaming, deleting with the confirm, and the re-sign-in prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    /** Picker label and the server type the saved profile must carry, in the picker's order. */
    static final Object[][] PROTOCOLS = {
        {"SRT_LBL_CORNERSTONE", "13"}, {"SRT_LBL_FTP", "0"}, {"SRT_LBL_SECURE_FTP", "2"},
        {"SRT_LBL_SFTP", "4"}, {"SRT_LBL_WEBDAV", "1"}, {"SRT_LBL_SECURE_WEBDAV", "6"},
        {"SRT_LBL_AMAZON", "5"}, {"SRT_LBL_GOOGLE", "7"}, {"SRT_LBL_DROPBOX", "9"},
        {"SRT_LBL_BOX", "12"}, {"SRT_LBL_SKYDRIVE", "10"}, {"SRT_LBL_SKYDRIVEPRO", "11"},
    };

    MainActivity main;
    boolean host, port; // which rows the editor showed

    @Before
    @After
    public void fresh() throws Exception {
        freshProcess();
    }

    static String str(String name) {
        return WDUtils.WDUTIL_LoadString(name);
    }

    static boolean shown(android.support.v4.app.Fragment f, int id) {
        return view(f, id).getVisibility() == View.VISIBLE;
    }

    static JSONObject profile(String name) throws Exception {
        File f = new File(WDSystemParams.GetSystemParams().GetUserSiteProfilesPath(), name + ".json");
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : null;
    }

    /** Adds a site through Add → protocol picker → site editor → Save; returns the editor. */
    SiteParamsFrag addSite(String label, String name, int n) throws Exception {
        click(top(main), R.id.addButton);
        tapRow(view(top(main), R.id.protocolList), str(label));
        SiteParamsFrag ed = (SiteParamsFrag) top(main);
        type(ed, R.id.siteName, name);
        host = shown(ed, R.id.siteHostRow);
        port = shown(ed, R.id.sitePortRow);
        if (host) type(ed, R.id.siteHost, "host" + n + ".example");
        if (port) type(ed, R.id.sitePort, String.valueOf(2000 + n));
        if (shown(ed, R.id.siteUserRow)) type(ed, R.id.siteUser, "user" + n);
        if (shown(ed, R.id.sitePasswordRow)) type(ed, R.id.sitePassword, "pw" + n);
        type(ed, R.id.siteRemoteDir, "/dir" + n);
        reset();
        click(ed, R.id.saveButton);
        return ed;
    }

    @Test
    public void addEditRenameDeleteASiteOfEachProtocol() throws Exception {
        main = AppStart.start();
        menu(main, R.id.menu_sites);
        assertEquals(View.GONE, main.findViewById(R.id.frag_home).getVisibility());

        for (int n = 0; n < PROTOCOLS.length; n++) {
            String name = "site" + n;
            SiteParamsFrag ed = addSite((String) PROTOCOLS[n][0], name, n);
            boolean cloud = ed.isCloud();
            if (cloud) {
                // A new cloud site signs in before its first save; from the screen the sign-in
                // stops at the library's licence check, with the app's error, and nothing is saved.
                until(() -> dialog() != null && message(dialog()).equals(str("SRT_MSG_SP_SIGNIN_FAILED")));
                assertNull(profile(name));
                ed.bAuthSuccess = true; // as a successful sign-in leaves it
                click(ed, R.id.saveButton);
            }
            assertTrue(top(main) instanceof SitesFrag);
            JSONObject json = profile(name);
            assertNotNull(name, json);
            assertEquals(PROTOCOLS[n][1], json.getString("ServerType"));
            assertEquals("/dir" + n, json.getString("RemoteDir"));
            assertEquals(host ? "host" + n + ".example" : "", json.getString("HostNameOrIP"));
            if (port) {
                assertEquals(String.valueOf(2000 + n), json.getString("Port"));
                assertFalse(json.getBoolean("UseDefaultPort"));
            }
            if (!cloud) {
                assertEquals("user" + n, json.getString("Username"));
                assertEquals("pw" + n, new WDSiteParams().initWithFile(name).GetSitePassword());
            }
            assertNotNull(siteRow(view(top(main), R.id.sitesList), name));
        }
        // The name is the profile's key: a second site of that name is refused.
        addSite("SRT_LBL_FTP", "SITE1", 99);
        assertEquals(String.format(str("SRT_MSG_SP_NAME_EXISTS"), "site1"), message(dialog()));
        click(top(main), R.id.cancelButton);
        assertTrue(top(main) instanceof SitesFrag);

        // Edit mode: a row opens the editor on its profile; renaming drops the old profile.
        SitesFrag sites = (SitesFrag) top(main);
        click(sites, R.id.editButton);
        assertEquals(View.INVISIBLE, view(sites, R.id.addButton).getVisibility());
        siteRow(view(sites, R.id.sitesList), "site1").performClick();
        idle();
        SiteParamsFrag ed = (SiteParamsFrag) top(main);
        assertEquals("host1.example", ((android.widget.TextView) view(ed, R.id.siteHost)).getText().toString());
        assertEquals("pw1", ((android.widget.TextView) view(ed, R.id.sitePassword)).getText().toString());
        type(ed, R.id.siteName, "renamed");
        type(ed, R.id.siteUser, "other");
        click(ed, R.id.saveButton);
        assertNull(profile("site1"));
        assertEquals("other", profile("renamed").getString("Username"));
        assertEquals("pw1", new WDSiteParams().initWithFile("renamed").GetSitePassword());
        ListView list = view(top(main), R.id.sitesList);
        assertNull(siteRow(list, "site1"));

        // Delete asks first.
        siteRow(list, "renamed").findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = dialog();
        assertEquals(str("SRT_MSG_CONFIRM_DELETE"), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(profile("renamed"));
        assertNull(siteRow(list, "renamed"));
        assertEquals(PROTOCOLS.length - 1, list.getAdapter().getCount());

        // Re-sign-in prompt for a site that came in with an unusable sign-in (as after an import):
        // Box always asks; OK opens its editor as an edit of that profile.
        reset();
        sites = (SitesFrag) top(main);
        WDSiteParams box = new WDSiteParams().initWithFile("site9");
        WDSiteParams dropbox = new WDSiteParams().initWithFile("site8");
        dropbox.strSiteUsername = "token|secret";
        sites.siteCreationCompleted(dropbox);
        idle();
        assertNull(dialog());
        sites.siteCreationCompleted(box);
        idle();
        assertEquals(str("SRT_MSG_REAUTH"), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // its only button, OK
        idle();
        ed = (SiteParamsFrag) top(main);
        assertEquals("site9", ed.oldSiteName);
        assertTrue(ed.bAuthSuccess);
        assertTrue(shown(ed, R.id.signInButton));
        click(ed, R.id.cancelButton);
        assertTrue(top(main) instanceof SitesFrag);
    }
}
