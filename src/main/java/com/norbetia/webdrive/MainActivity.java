/*
 * Hosts the app's main screen and arranges the sites, home and settings fragments in different
 * containers depending on screen size. It keeps show/hide flags, the pending upload file and the
 * working site parameters across recreation through the saved-state bundle. A launch or new intent
 * can carry a file path: a "wdsp" file becomes a profile import, and any other file becomes a
 * pending upload. onResume acts on these. It clears the user cache once more than a day has
 * passed, asks about uploads, and decodes and decrypts an imported profile before
 * completeImportProfile saves it, settling name clashes by overwrite or rename. Back and menu
 * handlers toggle frame visibility and site edit mode, and a background task reports a one-time
 * conversion over HTTP.
 */
package com.norbetia.webdrive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import teltetix.Netcode;

import braravik.Aes;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends WebDriveActivity
        implements DirectoryFrag.OnWDSiteDisconnectListener, SettingsFrag.OnSettingsChangedListener, SiteParamsFrag.AdvancedSettings, SitesFrag.OnWDSiteChosenListener {
    /**
     * File waiting to be uploaded, set from the intent extra or restored from saved state; while
     * it is non-null, onResume skips the daily cache clear.
     */
    public File fileToUpload;
    /**
     * Profile file waiting for onResume to decode and import; every import path deletes the file
     * and sets this back to null.
     */
    public File profileToImport;
    /**
     * Stops onResume from showing the upload dialog more than once per pending file; onCreate sets
     * it to true when it restores a saved upload, so recreation does not prompt again.
     */
    public boolean userToldAboutUpload;
    /**
     * onResume imports only while this is false; handleNewIntent resets it whenever a new profile
     * arrives.
     */
    public boolean userToldAboutImport;
    /**
     * Visibility of the small-screen home overlay frame, saved across recreation and applied in
     * onResume.
     */
    public boolean homeShowing;
    /**
     * Back-stack entry id that onBackPressed pops back to when a SupportResultFrag is on top;
     * saved across recreation.
     */
    public int supportWizardCancelId;
    /**
     * Serialized to JSON in onSaveInstanceState and rebuilt from that JSON in onCreate.
     */
    public WDSiteParams workingParams;
    /**
     * Set to this activity in onCreate; the dialogs and the background conversion task use it.
     */
    Context context;
    FrameLayout settingsFrame;
    FrameLayout homeFrame;
    SitesFrag sitesFragment;
    HomeFrag homeFrag;
    /**
     * Visibility of the sites panel in the large-portrait layout; it is not saved, so it starts
     * false after recreation.
     */
    boolean sitesShowing;
    boolean settingsShowing;
    /**
     * When true, the home menu action clears it and asks the home fragment to re-run
     * checkShowTwitter.
     */
    boolean settingsChanged;

    /**
     * Format string with one %s placeholder, which RegisterConversionTask fills with the device's
     * ANDROID_ID.
     */
    public static String conversionURLForm =  "http://a.jumptap.com/a/conversion?hid=%s&app=com.norbetia.webdrive&event=Purchase&amount=4.95&currency=USD&units=1";

    public MainActivity() {
        sitesShowing = false;
        settingsShowing = false;
        homeShowing = false;
        settingsChanged = false;
        userToldAboutUpload = false;
        userToldAboutImport = false;
    }

    /**
     * Depth-first delete: children are removed before their parent, because File.delete does not
     * remove a directory that still has entries.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Creates the HomeFrag lazily so that every transaction reuses the same instance; onCreate
     * swaps in the restored instance after recreation.
     */
    private HomeFrag sharedHomeFrag() {
        if(homeFrag == null) {
            homeFrag = new HomeFrag();
        }
        return homeFrag;
    }

    /**
     * Falls back to looking up the fragment tagged "sites_frag" and caches it; returns null if no
     * such fragment is attached yet, so callers check for null.
     */
    private SitesFrag sharedSitesFrag() {
        if(sitesFragment == null) {
            sitesFragment = (SitesFrag) getSupportFragmentManager().findFragmentByTag("sites_frag");
        }
        return sitesFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Main", "onCreate()");

        // Fields are restored before super.onCreate, so they are already set when the fragment
        // manager recreates the fragments.
        if (savedInstanceState != null) {
            this.supportWizardCancelId = savedInstanceState.getInt("supportcancelid");
            String json = savedInstanceState.getString("workingparams");
            if (json != null) {
                workingParams = new WDSiteParams();
                workingParams.initWithJSON(json);
            }
            String upPath = savedInstanceState.getString("filetoupload");
            // A restored upload was already announced before recreation, so the flag is set to
            // keep onResume from prompting again.
            if (upPath != null && upPath.length() > 0) {
                fileToUpload = new File(upPath);
                userToldAboutUpload = true;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = this;

        // handleNewIntent only sets fields; the dialogs they trigger run later in onResume, after
        // the views below exist.
        Intent intent = getIntent();
        if (intent != null) {
            handleNewIntent(intent);
        }

        homeFrame = (FrameLayout) findViewById(R.id.frag_home);
        settingsFrame = (FrameLayout) findViewById(R.id.frag_settings);

        sharedHomeFrag();

        // First launch. On large screens the sites list gets its own panel and home fills
        // frag_content. On small screens the sites list fills frag_content and home sits in the
        // frag_home overlay, which is shown or hidden by visibility. Every fragment is tagged so
        // later lookups by tag find it.
        if (savedInstanceState == null) {
            sitesFragment = new SitesFrag();
            Fragment settingsFragment = new SettingsFrag();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (WDUtils.isLargeScreen((Context) this)) {
                transaction.replace(R.id.frag_sites, sitesFragment, "sites_frag");
                transaction.replace(R.id.frag_content, homeFrag, "home_frag");
                transaction.replace(R.id.frag_settings, settingsFragment, "settings_frag");
            } else {
                transaction.replace(R.id.frag_content, sitesFragment, "sites_frag");
                transaction.replace(R.id.frag_home, homeFrag, "home_frag");
                transaction.replace(R.id.frag_settings, settingsFragment, "settings_frag");
            }
            transaction.commit();

            // Makes onResume show the home overlay on small screens at first launch.
            homeShowing = true;
        } else {
            // The fragment manager re-creates the fragments itself; only the reference stored by
            // putFragment is fetched. sitesFragment stays null so that sharedSitesFrag finds it by
            // tag.
            homeFrag = (HomeFrag) getSupportFragmentManager().getFragment(savedInstanceState, HomeFrag.class.getName());
            homeShowing = savedInstanceState.getBoolean("homeshowing");
            settingsShowing = savedInstanceState.getBoolean("settingsshowing");
        }

        // Runs on every onCreate; the task sends nothing once the conversion has been recorded as
        // reported.
        RegisterConversionTask regConv = new RegisterConversionTask();
        regConv.execute();
    }

    /**
     * The keys written here must match the ones onCreate reads. A pending upload is saved as an
     * absolute path and rebuilt into a File.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
        if (workingParams != null) {
            outstate.putString("workingparams", workingParams.toJSON());
        }
        outstate.putBoolean("homeshowing", homeShowing);
        outstate.putBoolean("settingsshowing", settingsShowing);
        outstate.putInt("supportcancelid", supportWizardCancelId);

        getSupportFragmentManager().putFragment(outstate, HomeFrag.class.getName(), homeFrag);

        if (fileToUpload != null) {
            outstate.putString("filetoupload", fileToUpload.getAbsolutePath());
        }
    }

    /**
     * Reads the "pathtoimport" extra. A path with the extension "wdsp" moves from fileToUpload to
     * profileToImport and clears the import flag; any other path stays as a pending upload. Errors
     * are only logged.
     */
    public void handleNewIntent(Intent intent) {
        try {
            Log.e("Main", "onNewIntent()");
            if (intent != null) {
                String pathToImport = intent.getStringExtra("pathtoimport");
                if (pathToImport != null) {
                    fileToUpload = new File(pathToImport);
                    if(WDUtils.WDUTIL_PathExtension(fileToUpload.getAbsolutePath()).equals("wdsp")) {
                        Log.d("Main", "Import Profile: " + WDUtils.WDUTIL_LastPathComponent(fileToUpload.getAbsolutePath()));
                        profileToImport = fileToUpload;
                        fileToUpload = null;
                        userToldAboutImport = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.e("Main", "onResume()");

        super.onResume();

        long lastClear = WDSystemParams.GetLastCacheClear();
        long now = System.currentTimeMillis();

        // 86400000 ms is 24 hours. For example, with the last clear at 0 and now at 90,000,000,
        // the difference exceeds the limit and the cache is cleared. The clear is skipped while an
        // upload or an import is pending.
        if (((now - lastClear) > 86400000) && (fileToUpload == null && profileToImport == null)) {
            File cache = WDSystemParams.GetSystemParams().GetUserCachePath();
            File[] cacheContent = cache.listFiles();
            if (cacheContent != null) {
                for (int i = 0; i < cacheContent.length; i++) {
                    File f = cacheContent[i];
                    DeleteRecursive(f);
                }
                // The timestamp is updated only when listFiles returned a list, so a missing or
                // unreadable cache directory is tried again on the next resume.
                WDSystemParams.SetLastCacheClear(now);
            }
        }

        // Asks once per pending file. OK hides the overlays through startUploadProcess; the other
        // button cancels the dialog and drops the pending file through cancelUploadProcess.
        if (fileToUpload != null && userToldAboutUpload == false) {
            userToldAboutUpload = true;

            WDUtils.WDUTIL_DisplayModalAlert(context,
                    WDUtils.getStringResourceByName("SRT_BTN_UPLOAD", context),
                    WDUtils.getStringResourceByName("SRT_TXT_UPLOAD_INTRO", context),
                    WDUtils.getStringResourceByName("SRT_BTN_OK", context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startUploadProcess();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            cancelUploadProcess();
                        }
                    }
            );
        }

        // Reads the whole profile file through a read-only memory mapping into an array sized to
        // the file length, then passes it through the Netcode decoder with format 1.
        if(profileToImport != null && !userToldAboutImport) {
            try {
                FileInputStream inputStream =
                        new FileInputStream(profileToImport);

                FileChannel fileChannel = inputStream.getChannel();

                MappedByteBuffer mappedByteBuffer;
                mappedByteBuffer = fileChannel
                        .map(FileChannel.MapMode.READ_ONLY, 0,profileToImport.length());

                byte[] fileData = new byte[(int)profileToImport.length()];

                Log.d("GFXUnpack", "Starting to read");
                mappedByteBuffer.position(0);
                mappedByteBuffer.get(fileData, 0, (int)profileToImport.length());
                Log.d("GFXUnpack", "Ended to read");

                fileChannel.close();
                inputStream.close();

                Netcode decoder = new Netcode("315047395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300004556594747304D30324E39550000");
                decoder.setFormat(1);
                decoder.setEncodedData(fileData);
                decoder.decode();
                byte[] dec = decoder.getDecodedData();

                // The decoded data has a version in byte 0, which must be 1, and an encryption
                // flag in byte 2; the payload starts at byte 8. For example, 108 decoded bytes
                // leave a 100-byte payload.
                char version = (char)dec[0];
                if(version == 1) {
                    char profileEncryption = (char)dec[2];
                    final byte[] profileData = Arrays.copyOfRange(dec, 8, dec.length);

                    // Only flag 1 leads to the password prompt; any other flag discards the file
                    // without importing it.
                    if(profileEncryption == 1) {
                        final EditText input = new EditText(context);
                        input.setHint(WDUtils.getStringResourceByName("SRT_TXT_PASSWORD_PROMPT", context));
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        // Fixes the current orientation while the password dialog is open, so that
                        // rotation does not recreate the activity under it. Every exit path below
                        // calls unlockOrientation.
                        lockOrientation();

                        WDUtils.WDUTIL_DisplayModalTextEntry(context,
                                WDUtils.getStringResourceByName("SRT_LBL_IMPORT_PROFILE", context),
                                WDUtils.getStringResourceByName("SRT_LBL_IMPORT_PROFILE_PROMPT", context),
                                input,
                                WDUtils.getStringResourceByName("SRT_BTN_OK", context),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // getCurrentFocus() can return null, so failure to hide
                                        // the keyboard is logged and ignored.
                                        try {
                                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Gives the payload and the typed password to Aes,
                                        // decrypts, and reads the output as UTF-8 JSON. The JSON
                                        // and the password go on to completeImportProfile. Any
                                        // exception shows the check-password message instead.
                                        try {
                                            byte[] bs = profileData;
                                            String pass = input.getEditableText().toString();
                                            Aes aes = new Aes("314547395641315355425241454E5450424A44433439323400000000000000000000000000000000473958413843354A000047464553355A4D384E474A430000");
                                            aes.reset();

                                            aes.setInputMessage(profileData);
                                            aes.setKeyPassword(pass);
                                            aes.decrypt();
                                            byte[] decryptedJsonB = aes.getOutputMessage();
                                            String json = new String(decryptedJsonB, "UTF-8");
                                            completeImportProfile(json, pass);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            WDUtils.WDUTIL_DisplayMessage(context,
                                                    WDUtils.getStringResourceByName("SRT_TXT_PROFILE_IMPORT_CHECK_PASSWORD", context));
                                            return;
                                        } finally {
                                            // finally runs after the return in the catch too, so
                                            // the file is deleted, the field cleared and the
                                            // orientation released on both success and failure.
                                            profileToImport.delete();
                                            profileToImport = null;
                                            unlockOrientation();
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Cancel does the same cleanup as OK but imports nothing.
                                        try {
                                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        dialog.cancel();
                                        profileToImport.delete();
                                        profileToImport = null;
                                        unlockOrientation();
                                    }
                                }
                        );
                    } else {
                        profileToImport.delete();
                        profileToImport = null;
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or decoding discards the profile file and releases the
                // orientation lock.
                e.printStackTrace();
                unlockOrientation();
                profileToImport.delete();
                profileToImport = null;
            }
        }

        // Only small screens use the home overlay; on large screens home lives in frag_content.
        // The settings frame follows settingsShowing on every screen size.
        if (WDUtils.isLargeScreen((Context) this) == false) {
            if (homeShowing) {
                homeFrame.setVisibility(View.VISIBLE);
            } else {
                homeFrame.setVisibility(View.GONE);
            }
        }

        if (settingsShowing) {
            settingsFrame.setVisibility(View.VISIBLE);
        } else {
            settingsFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Back is handled in a fixed order. Open settings close first. Then, in the large-portrait
     * layout, the sites panel leaves edit mode or is hidden. Elsewhere, a sites list in edit mode
     * leaves edit mode. Only after that does normal back navigation run. Any exception finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            Log.e("MAIN", "onBack()");

            // largePortLayout is present only in the large-portrait layout, so a non-null view
            // marks that case.
            View port = findViewById(R.id.largePortLayout);

            if (settingsShowing) {
                settingsShowing = false;
                settingsFrame.setVisibility(View.GONE);
            } else {
                if (WDUtils.isLargeScreen((Context) this) == true) {
                    if (port != null) {
                        View v = findViewById(R.id.frag_sites);
                        // While the panel is flagged as showing, back is always consumed here,
                        // even when the fragment or the panel view cannot be found.
                        if (sitesShowing) {
                            SitesFrag sf = (SitesFrag) getSupportFragmentManager().findFragmentByTag("sites_frag");
                            if (sf != null) {
                                if (sf.editing == true) {
                                    sf.toggleEditMode();
                                    return;
                                } else if (v != null) {
                                    v.setVisibility(View.INVISIBLE);
                                    sitesShowing = false;
                                    return;
                                }
                            }
                            return;
                        }
                    } else {
                        Fragment hf = getSupportFragmentManager().findFragmentById(R.id.frag_content);
                        // When site parameters or advanced settings are in frag_content, back goes
                        // straight to normal navigation and edit mode is left alone.
                        if (hf instanceof SiteParamsFrag == true || hf instanceof AdvancedSettingsFrag == true) {
                        } else {
                            SitesFrag sf = (SitesFrag) getSupportFragmentManager().findFragmentByTag("sites_frag");
                            if(sf != null && sf.editing == true)
                            {
                                sf.toggleEditMode();
                                return;
                            }
                        }
                    }
                }
                else
                {
                    Fragment hf = getSupportFragmentManager().findFragmentById(R.id.frag_content);
                    if(hf instanceof SitesFrag)
                    {
                        SitesFrag sf = (SitesFrag)hf;
                        if(sf != null && sf.editing == true) {
                            sf.toggleEditMode();
                            return;
                        }
                    }
                }
                // From a support result screen, pops back to the saved wizard entry; flag 0 keeps
                // that entry itself on the stack.
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.frag_content);
                if (top instanceof SupportResultFrag) {
                    getSupportFragmentManager().popBackStack(supportWizardCancelId, 0);
                }
                AdvancedSettingsFrag asf = (AdvancedSettingsFrag) getSupportFragmentManager().findFragmentByTag("adv_settings_frag");
                if (asf != null) {
                    // Resets the advanced settings fragment's cancelling flag before normal back
                    // handling.
                    asf.cancelling = false;
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rc = false;

        // Home: on small screens shows the overlay, hides settings, and refreshes home if settings
        // changed; on large screens puts the shared HomeFrag into frag_content.
        if (item.getItemId() == R.id.menu_home) {

            if (WDUtils.isLargeScreen((Context) this) == false) {
                if (homeFrame != null && settingsFrame != null) {
                    homeFrame.setVisibility(View.VISIBLE);
                    homeShowing = true;
                    settingsFrame.setVisibility(View.GONE);
                    settingsShowing = false;
                    if (settingsChanged == true) {
                        settingsChanged = false;
                        HomeFrag hf = (HomeFrag) getSupportFragmentManager().findFragmentById(R.id.frag_home);
                        if (hf != null) {
                            hf.checkShowTwitter();
                        }
                    }
                }
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frag_content, sharedHomeFrag());
                transaction.commit();
            }
            rc = true;
        } else if (item.getItemId() == R.id.menu_sites) {
            View port = findViewById(R.id.largePortLayout);
            // Large portrait toggles the sites panel and hides settings first. Other layouts hide
            // both overlays so that frag_content, which holds the sites list on small screens,
            // shows.
            if (WDUtils.isLargeScreen((Context) this) == true && port != null) {
                if (settingsShowing) { //hide settings
                    if (settingsFrame != null) {
                        settingsFrame.setVisibility(View.GONE);
                    }
                    settingsShowing = false;
                }

                View v = findViewById(R.id.frag_sites);
                if (sitesShowing == false) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                        sitesShowing = true;
                    }
                } else {
                    if (v != null) {
                        v.setVisibility(View.INVISIBLE);
                        sitesShowing = false;
                    }
                }
            } else {
                if (homeFrame != null && settingsFrame != null) {
                    homeFrame.setVisibility(View.GONE);
                    homeShowing = false;
                    settingsFrame.setVisibility(View.GONE);
                    settingsShowing = false;
                }
            }
            rc = true;
        } else if (item.getItemId() == R.id.menu_settings) {
            if (homeFrame != null) {
            }
            if (settingsFrame != null) {
                settingsFrame.setVisibility(View.VISIBLE);
                settingsShowing = true;
            }
            rc = true;
        } else if (item.getItemId() == R.id.menu_web) {
            String url = "http://www.product.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            rc = true;
        } else if (item.getItemId() == R.id.menu_help) {
            String url = "http://helpdesk.example/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            rc = true;
        } else {
            //this item's event handler wasn't found in class, send it up to parent view.
            rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    /**
     * On small screens puts the sites list back into frag_content, reusing the tagged instance or
     * creating a new one. On large screens the list has its own panel, so frag_content goes back
     * to home.
     */
    @Override
    public void onWDSiteDisconnect() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (WDUtils.isLargeScreen((Context) this) == false) {
            Fragment sitesFragment = sharedSitesFrag();
            if (sitesFragment == null) {
                sitesFragment = new SitesFrag();
            }
            transaction.replace(R.id.frag_content, sitesFragment, "sites_frag");
        } else {
            transaction.replace(R.id.frag_content, sharedHomeFrag(), "home_frag");
        }
        transaction.commit();
    }

    /**
     * In large portrait, hides the sites panel so the chosen site's content is visible; the
     * settings overlay is hidden on every screen size.
     */
    @Override
    public void onSiteChosen() {
        View port = findViewById(R.id.largePortLayout);
        if (WDUtils.isLargeScreen((Context) this) == true && port != null) {
            View v = findViewById(R.id.frag_sites);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
                sitesShowing = false;
            }
        }
        if (settingsFrame != null) {
            settingsFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the home fragment where it lives for this screen size: frag_home on small screens, or
     * frag_content on large screens, but only if that container currently holds a HomeFrag.
     */
    @Override public void onSettingsChanged() {
        if (WDUtils.isLargeScreen((Context) this) == false) {
            HomeFrag hf = (HomeFrag) getSupportFragmentManager().findFragmentById(R.id.frag_home);
            if (hf != null) {
                hf.checkShowTwitter();
            }
        } else {
            Fragment hf = getSupportFragmentManager().findFragmentById(R.id.frag_content);
            if (hf instanceof HomeFrag == true) {
                HomeFrag homeFragment = (HomeFrag)hf;
                if (homeFragment != null) {
                    homeFragment.checkShowTwitter();
                }
            }
        }
    }

    /**
     * Combines the configured orientation with the display rotation to choose a fixed orientation.
     * For example, landscape at ROTATION_270 gives REVERSE_LANDSCAPE, and portrait at ROTATION_180
     * gives REVERSE_PORTRAIT. An undefined orientation falls back to LANDSCAPE.
     */
    public void lockOrientation() {
        int orientation;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        int tempOrientation = getResources().getConfiguration().orientation;

        switch (tempOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        }
        setRequestedOrientation(orientation);
    }

    /**
     * UNSPECIFIED hands orientation control back to the system.
     */
    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Only hides the overlays when an upload is pending, so the content underneath can be reached;
     * the upload itself is not started here.
     */
    public void startUploadProcess() {
        if (fileToUpload != null) {
            if (homeFrame != null) {
                homeFrame.setVisibility(View.GONE);
            }
            if (settingsFrame != null) {
                settingsFrame.setVisibility(View.GONE);
            }
            homeShowing = false;
            settingsShowing = false;
        }
    }

    /**
     * If a DirectoryFrag is in frag_content, it is told to cancel. The pending file and flag are
     * then cleared so that a later file prompts again.
     */
    public void cancelUploadProcess() {
        Fragment hf = getSupportFragmentManager().findFragmentById(R.id.frag_content);
        if (hf instanceof DirectoryFrag == true) {
            DirectoryFrag df = (DirectoryFrag) hf;
            df.cancelUpload();
        }
        fileToUpload = null;
        userToldAboutUpload = false;
    }

    /**
     * Fills the parameters from the decrypted JSON using the password; anything other than
     * WD_SUCCESS shows the check-password message. Names are compared case-insensitively, so
     * "Office" clashes with "office", and dup keeps the spelling of the existing profile.
     */
    public void completeImportProfile(String json, String password) {
        Log.d("Main", "finish import");
        WDSiteParams p = new WDSiteParams();
        WD_RETCODE rc = p.fillFromJSON(json, password);
        if (rc == WD_RETCODE.WD_SUCCESS) {
            ArrayList<WDSiteParams> profiles = WDSiteParams.enumSiteProfiles();
            String dup = null;
            for (int i = 0; i < profiles.size(); i++) {
                WDSiteParams tmp = profiles.get(i);
                if(tmp.strSiteName.toLowerCase().equals(p.strSiteName.toLowerCase())) {
                    dup = tmp.strSiteName;
                    break;
                }
            }
            // With no clash the profile is saved, the sites list is told about it, and the
            // overlays are hidden so the list shows.
            if(dup == null) {
                p.saveParams();

                if(sharedSitesFrag() != null) {
                    sharedSitesFrag().siteCreationCompleted(p);
                }

                if (homeFrame != null) {
                    homeFrame.setVisibility(View.GONE);
                }
                if (settingsFrame != null) {
                    settingsFrame.setVisibility(View.GONE);
                }
                homeShowing = false;
                settingsShowing = false;
            } else {
                // On a clash the user chooses: overwrite saves under the same name, rename picks a
                // new one, and cancel drops the import.
                final WDSiteParams tmpParams = p;
                final String dupName = dup;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(WDUtils.getStringResourceByName("SRT_LBL_IMPORT_PROFILE", context));
                builder.setMessage(String.format(WDUtils.getStringResourceByName("SRT_LBL_IMPORT_PROFILE_EXISTS", context), dup));
                builder.setPositiveButton(WDUtils.getStringResourceByName("SRT_BTN_OVERWRITE", context),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {
                                tmpParams.saveParams();

                                if(sharedSitesFrag() != null) {
                                    sharedSitesFrag().siteCreationCompleted(tmpParams);
                                }

                                if (homeFrame != null) {
                                    homeFrame.setVisibility(View.GONE);
                                    homeShowing = false;
                                }
                                if (settingsFrame != null) {
                                    settingsFrame.setVisibility(View.GONE);
                                    settingsShowing = false;
                                }
                                dialog.cancel();
                            }
                        });

                builder.setNeutralButton(WDUtils.getStringResourceByName("SRT_BTN_RENAME", context),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {
                                renameImportedProfile(tmpParams, dupName);
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(WDUtils.getStringResourceByName("SRT_BTN_CANCEL", context),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        } else {
            WDUtils.WDUTIL_DisplayMessage(context,
                    WDUtils.getStringResourceByName("SRT_TXT_PROFILE_IMPORT_CHECK_PASSWORD", context));
        }
    }

    /**
     * Suggests a free name by appending "_copy" and restarting the scan each time (i = -1 becomes
     * 0 after the increment). For example, if "Office" and "Office_copy" both exist, the
     * suggestion is "Office_copy_copy". Whatever the user enters becomes the saved name.
     */
    public void renameImportedProfile(WDSiteParams profile, String dupName) {
        final WDSiteParams newProfile = profile;

        ArrayList<WDSiteParams> profiles = WDSiteParams.enumSiteProfiles();
        String dup = new String(dupName);
        for (int i = 0; i < profiles.size(); i++) {
            WDSiteParams tmp = profiles.get(i);
            if(tmp.strSiteName.toLowerCase().equals(dup.toLowerCase())) {
                dup = dup + "_copy";
                i = -1;
            }
        }
        String tmpName = dup;

        final EditText input = new EditText(context);
        input.setText(tmpName);
        input.selectAll();
        WDUtils.WDUTIL_DisplayModalTextEntry(context,
                WDUtils.getStringResourceByName("SRT_LBL_IMPORT_PROFILE", context),
                WDUtils.getStringResourceByName("SRT_LBL_IMPORT_RENAME_PROMPT", context),
                input,
                WDUtils.getStringResourceByName("SRT_BTN_OK", context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            String newName = input.getEditableText().toString();
                            newProfile.strSiteName = newName;
                            newProfile.saveParams();

                            if(sharedSitesFrag() != null) {
                                sharedSitesFrag().siteCreationCompleted(newProfile);
                            }

                            if (homeFrame != null) {
                                homeFrame.setVisibility(View.GONE);
                            }
                            if (settingsFrame != null) {
                                settingsFrame.setVisibility(View.GONE);
                            }

                            MainActivity.this.homeShowing = false;
                            MainActivity.this.settingsShowing = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
        });
    }

    /**
     * Sends the conversion request off the UI thread, since it needs the network.
     */
    private class RegisterConversionTask extends AsyncTask<Void, Void, Void> {
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without an ANDROID_ID nothing is sent.
            String androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if(androidDeviceId != null) {
                url = String.format(conversionURLForm, androidDeviceId);

                boolean reported = WDSystemParams.GetConversionReported();

                if(reported == false) {
                    try {
                        HttpPost request = new HttpPost(url);
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(request);
                        BasicResponseHandler myHandler = new BasicResponseHandler();
                        myHandler.handleResponse(response);

                        // Set only after the request completes and BasicResponseHandler accepts
                        // the response, which it does not for status codes of 300 and above. A
                        // failed attempt is therefore retried on the next onCreate.
                        WDSystemParams.SetConversionReported(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
