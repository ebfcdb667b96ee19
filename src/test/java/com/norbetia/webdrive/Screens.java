package com.norbetia.webdrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDErrorHandler;
import com.norbetia.webdrive.wdinet.WDSystemParams;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test code only: drives the app's screens the way a user does, for the sites and settings tests.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Each test is a fresh app process: Robolectric keeps static fields between tests, so the
     * app-wide singletons (settings and the log handler) are dropped before and after.
     */
    static void freshProcess() throws Exception {
        Field f = WDSystemParams.class.getDeclaredField("glb_systemParams");
        f.setAccessible(true);
        f.set(null, null);
        WDErrorHandler.glb_srErrorHandler = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (background tasks post their results there). */
    static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        if (!cond.getAsBoolean()) throw new AssertionError("timed out");
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    static <T extends View> T view(Fragment f, int id) {
        T v = f.getView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + f);
        return v;
    }

    static void click(Fragment f, int id) {
        View v = view(f, id);
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) throw new AssertionError("click not handled " + id);
        idle();
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) view(f, id)).setText(text);
    }

    /** Taps the list row that shows text, through the list's own item click. */
    static void tapRow(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.protocolName);
            if (t == null) t = row.findViewById(R.id.siteName);
            if (t != null && text.contentEquals(t.getText())) {
                if (!list.performItemClick(row, i, list.getAdapter().getItemId(i))) {
                    row.performClick();
                }
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Sites list's Add → the protocol labelled label → the site editor, name, user and password typed, not saved. */
    static SiteParamsFrag newSite(MainActivity main, String label, String name, String user, String password) {
        click(top(main), R.id.addButton);
        tapRow(view(top(main), R.id.protocolList), SitesTest.str(label));
        SiteParamsFrag ed = (SiteParamsFrag) top(main);
        type(ed, R.id.siteName, name);
        type(ed, R.id.siteUser, user);
        type(ed, R.id.sitePassword, password);
        return ed;
    }

    /** The shown row view of the sites list for a site name. */
    static View siteRow(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.siteName);
            if (name.contentEquals(t.getText())) return row;
        }
        return null;
    }

    /** The options menu as the window builds it (through the activity's menu callbacks). */
    static android.view.Menu optionsMenu(MainActivity main) {
        android.view.Menu m = new org.robolectric.fakes.RoboMenu(main);
        main.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
        main.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, m);
        return m;
    }

    /** Picks an item of the options menu as the user does. */
    static void menu(MainActivity main, int id) {
        android.view.MenuItem item = optionsMenu(main).findItem(id);
        if (item == null) throw new AssertionError("no menu item " + id);
        if (!main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item)) {
            throw new AssertionError("menu item not handled " + id);
        }
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Picks an item of the latest single-choice dialog. */
    static void choose(int item) {
        AlertDialog d = dialog();
        ListView lv = d.getListView();
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(item), item, item);
        idle();
    }

    static void reset() {
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }
}
