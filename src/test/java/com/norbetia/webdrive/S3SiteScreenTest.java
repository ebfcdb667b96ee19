package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norbetia.webdrive.wdinet.WDInetS3;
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
 * From the start: a saved Amazon S3 site opens in DirectoryFrag, whose connect stops at the S3
 * component's licence check; the app keeps the refusal as its error and lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class S3SiteScreenTest {

    @Before
    @After
    public void fresh() throws Exception {
        freshProcess();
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
        tapRow((ListView) main.findViewById(R.id.sitesList), "s3 site");
        final DirectoryFrag dir = (DirectoryFrag) main.getSupportFragmentManager().findFragmentByTag("directory_frag");
        until(() -> dir.engine != null && dir.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS && dir.dialog == null);
        assertEquals(WDInetS3.class, dir.engine.getClass());
        assertEquals(WD_RETCODE.WD_E_MEMORY, dir.engine.m_srSRLastError);
        assertTrue(dir.engine.m_strSRLastSubErrorStr, dir.engine.m_strSRLastSubErrorStr.contains("The runtime license of S3"));
        assertNull(dir.objs);
    }
}
