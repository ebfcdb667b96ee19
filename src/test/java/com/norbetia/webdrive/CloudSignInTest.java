package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbetia.webdrive.wdinet.WDInet;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.CloudStandIn;

/**
 * From the start, a site of each cloud protocol is added and signed in through the site editor,
 * behind the licence check (every Oauth, Https and Jsons the app makes is marked checked), against
 * the sign-in stand-ins of stubs/java/standin: the browser step follows the URL the editor hands
 * to the browser, and Save keeps the tokens where the drive engines read them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-ins' TLS server runs on the JDK's own provider
@Config(shadows = {CheckedComponents.OauthShadow.class, CheckedComponents.HttpsShadow.class,
        CheckedComponents.JsonsShadow.class}, instrumentedPackages = {"elvovo"})
public class CloudSignInTest {
    MainActivity main;

    @Before
    public void start() throws Exception {
        freshProcess();
        CloudStandIn.start(Files.createTempDirectory("cloud drive"));
    }

    @After
    public void stop() throws Exception {
        CloudStandIn.stop();
        freshProcess();
    }

    /** The browser: waits for the page the editor opens, opens it and follows its redirect. */
    Thread browser() throws Exception {
        Intent[] view = { null };
        until(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) view[0] = next;
            return view[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        String url = view[0].getDataString();
        Thread user = new Thread(() -> {
            try {
                HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
                page.setInstanceFollowRedirects(false);
                if (page.getResponseCode() == 302) {
                    ((HttpURLConnection) new URL(page.getHeaderField("Location")).openConnection()).getResponseCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        user.start();
        return user;
    }

    @Test
    public void eachCloudSiteSignsInAndKeepsItsTokens() throws Exception {
        main = AppStart.start();
        menu(main, R.id.menu_sites);
        String[] labels = { "SRT_LBL_GOOGLE", "SRT_LBL_DROPBOX", "SRT_LBL_BOX", "SRT_LBL_SKYDRIVE", "SRT_LBL_SKYDRIVEPRO" };
        for (String label : labels) {
            click(top(main), R.id.addButton);
            tapRow(view(top(main), R.id.protocolList), WDUtils.WDUTIL_LoadString(label));
            SiteParamsFrag ed = (SiteParamsFrag) top(main);
            type(ed, R.id.siteName, label);
            if (ed.usesHost()) type(ed, R.id.siteHost, "example-my.sharepoint.com");
            reset();
            click(ed, R.id.saveButton); // a new cloud site signs in before its first save
            Thread user = browser();
            if (ed.workingParams.isServerDropBox()) {
                // OAuth 1: the user approves the request token in the browser, then signs in again.
                user.join();
                until(() -> dialog() != null && message(dialog()).equals(WDUtils.WDUTIL_LoadString("SRT_MSG_SP_SIGNIN_BROWSER")));
                click(ed, R.id.saveButton);
            }
            until(() -> top(main) instanceof SitesFrag);
            assertNotNull(label, siteRow(view(top(main), R.id.sitesList), label));

            WDSiteParams saved = new WDSiteParams().initWithFile(label);
            if (saved.isServerDropBox()) {
                String[] token = saved.strSiteUsername.split("\\|");
                assertEquals(SiteParamsFrag.dropboxAuthorization(token[0], token[1]), saved.GetSitePassword());
            } else {
                assertTrue(label, CloudStandIn.valid(saved.GetSitePassword()));
                assertNotNull(label, CloudStandIn.refresh(saved.GetSiteCertPassword()));
            }
            WDInet inet = (WDInet) saved.createInetEngine();
            assertEquals(label, WD_RETCODE.WD_SUCCESS, inet.inetConnect());
            inet.inetDisconnect();
        }
    }
}
