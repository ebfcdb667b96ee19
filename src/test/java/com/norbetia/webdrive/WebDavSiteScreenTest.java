/*
 * Saves three DAV-family sites directly through WDSiteParams, then taps each one in the sites list
 * and waits for its DirectoryFrag to settle. This test installs no licence shadow, so each connect
 * must end with WD_E_MEMORY and a sub-error text containing "licen", and nothing is listed. It
 * also checks that each protocol name creates its own engine class.
 */
package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norbetia.webdrive.wdinet.WDInetCornerstone;
import com.norbetia.webdrive.wdinet.WDInetDAV;
import com.norbetia.webdrive.wdinet.WDInetDAVS;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the start: a saved WebDAV, Cornerstone and WebDAVS site opens in DirectoryFrag, whose
 * connect stops at the component's licence check; the app keeps the refusal as its error and
 * lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavSiteScreenTest {

    @Before
    @After
    public void fresh() throws Exception {
        freshProcess();
    }

    @Test
    public void davSitesStopAtTheLicenceCheck() throws Exception {
        Object[][] sites = {
            {"WebDAV", "dav site", WDInetDAV.class},
            {"Cornerstone", "cornerstone site", WDInetCornerstone.class},
            {"WebDAVS", "davs site", WDInetDAVS.class},
        };
        // System params are loaded first, before any site params are built and saved below.
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        for (Object[] s : sites) {
            WDSiteParams sp = new WDSiteParams((String) s[0]);
            sp.strSiteName = (String) s[1];
            sp.strSiteHostNameOrIP = "localhost/basic";
            // The port follows the SSL mode the protocol's params start with: a nonzero mode picks
            // 18543 and zero picks 18180.
            sp.strSitePort = sp.iHttpSslMode != 0 ? "18543" : "18180";
            sp.strSiteUsername = "tester";
            sp.SetSitePassword("secret");
            assertEquals(WD_RETCODE.WD_SUCCESS, sp.saveParams());
        }
        MainActivity main = AppStart.start();
        for (Object[] s : sites) {
            tapRow((ListView) main.findViewById(R.id.sitesList), (String) s[1]);
            final DirectoryFrag dir = (DirectoryFrag) main.getSupportFragmentManager().findFragmentByTag("directory_frag");
            // Waits for an engine, an error other than success and no open dialog, so the
            // assertions read the final state rather than a connect that is still in progress.
            until(() -> dir.engine != null && dir.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS && dir.dialog == null);
            assertEquals(s[2], dir.engine.getClass());
            assertEquals(WD_RETCODE.WD_E_MEMORY, dir.engine.m_srSRLastError);
            assertTrue(dir.engine.m_strSRLastSubErrorStr, dir.engine.m_strSRLastSubErrorStr.contains("licen"));
            assertNull(dir.objs);
            // Popping back and idling leaves the sites list on top for the next row tap.
            main.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }
}
