package com.norbetia.webdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOverToMainWithSitesHomeAndSettings() throws Exception {
        MainActivity main = AppStart.start();
        ListView sites = (ListView) main.findViewById(R.id.sitesList);
        assertNotNull("sites list", sites);
        assertEquals(0, sites.getAdapter() == null ? 0 : sites.getAdapter().getCount());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home_frag"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("settings_frag"));
        assertTrue(main.findViewById(R.id.frag_home).getVisibility() == View.VISIBLE);
    }
}
