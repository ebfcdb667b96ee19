package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDErrorHandler;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings pane (Twitter feed, logging on/off and level, View log), and the options
 * menu's five items.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Before
    @After
    public void fresh() throws Exception {
        freshProcess();
    }

    static String str(String name) {
        return WDUtils.WDUTIL_LoadString(name);
    }

    static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void twitterFeedLoggingAndLevelPersistAndViewLogOpensTheLog() throws Exception {
        MainActivity main = AppStart.start();
        menu(main, R.id.menu_settings);
        assertEquals(View.VISIBLE, shown(main, R.id.frag_settings));
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("settings_frag");
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home_frag");

        // The feed is on by default; its label toggles it, and the home pane follows at once.
        assertEquals(View.VISIBLE, view(home, R.id.homeFeed).getVisibility());
        click(settings, R.id.textShowTwitter);
        assertFalse(WDSystemParams.GetShowTwitterFeed());
        assertEquals(View.GONE, view(home, R.id.homeFeed).getVisibility());

        // Logging, off by default, takes effect as soon as it is ticked, at the level picked.
        WDErrorHandler log = WDErrorHandler.GetErrorHandler();
        log.WDLogMsgError("before %s", "enabling");
        click(settings, R.id.checkBoxEnableLogging);
        assertTrue(WDSystemParams.GetLoggingEnabled());
        click(settings, R.id.loggingMode);
        choose(2);
        assertEquals(str("SRT_LBL_LOGGING_MODE_DEBUG"), ((TextView) view(settings, R.id.loggingMode)).getText().toString());
        assertEquals(2, WDSystemParams.GetLoggingLevel());
        log.WDLogMsgDebug("debug %s", "line");

        click(settings, R.id.btnViewLogFile);
        Intent viewLog = shadowOf(main).getNextStartedActivity();
        assertEquals(FileEditActivity.class.getName(), viewLog.getComponent().getClassName());
        FileEditActivity editor = Robolectric.buildActivity(FileEditActivity.class, viewLog).setup().get();
        String shown = ((EditText) editor.findViewById(R.id.textEdit)).getText().toString();
        assertTrue(shown, shown.contains("debug line"));
        assertFalse(shown, shown.contains("before enabling"));
        assertFalse(editor.findViewById(R.id.textEdit).isFocusable()); // read-only

        // A new start of the app (a new process) shows the settings as they were left.
        freshProcess();
        main = AppStart.start();
        settings = main.getSupportFragmentManager().findFragmentByTag("settings_frag");
        assertFalse(((CheckBox) view(settings, R.id.checkBoxShowTwitter)).isChecked());
        assertTrue(((CheckBox) view(settings, R.id.checkBoxEnableLogging)).isChecked());
        assertEquals(str("SRT_LBL_LOGGING_MODE_DEBUG"), ((TextView) view(settings, R.id.loggingMode)).getText().toString());
        home = main.getSupportFragmentManager().findFragmentByTag("home_frag");
        assertEquals(View.GONE, view(home, R.id.homeFeed).getVisibility());
    }

    @Test
    public void optionsMenuItemsAct() throws Exception {
        MainActivity main = AppStart.start();
        assertEquals(5, optionsMenu(main).size());

        menu(main, R.id.menu_sites);
        assertEquals(View.GONE, shown(main, R.id.frag_home));
        assertEquals(View.GONE, shown(main, R.id.frag_settings));
        assertTrue(top(main) instanceof SitesFrag);

        menu(main, R.id.menu_settings);
        assertEquals(View.VISIBLE, shown(main, R.id.frag_settings));

        menu(main, R.id.menu_home);
        assertEquals(View.VISIBLE, shown(main, R.id.frag_home));
        assertEquals(View.GONE, shown(main, R.id.frag_settings));

        menu(main, R.id.menu_web);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.product.example", web.getDataString());

        menu(main, R.id.menu_help);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://helpdesk.example/", help.getDataString());
    }
}
