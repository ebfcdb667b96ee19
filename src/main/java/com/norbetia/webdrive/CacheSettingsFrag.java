/*
 * Lets the user edit cache options on a private copy of the host activity's site parameters, and
 * writes them back only when the screen is left through the done button. onCreate builds the copy,
 * either from the saved instance state or by a JSON round trip of workingParams. onCreateView
 * fills the widgets from the copy, and the checkbox and mode-dialog listeners write straight back
 * into it. onPause copies the fields into workingParams only when cancelling is false. The
 * cancelling flag is reset to true in each onResume, so any exit other than done discards the
 * edits.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;

public class CacheSettingsFrag extends Fragment
{
    /**
     * The host activity's parameter object; this screen writes to it only in onPause after done.
     */
    WDSiteParams workingParams;
    /**
     * Editable copy that all widget listeners change; it is kept across recreation as JSON under
     * "localparams".
     */
    WDSiteParams localParams;

    EditText fileTimeout;
    EditText folderTimeout;
    /**
     * Holds both timeout fields; visible only while the cache mode is 2.
     */
    LinearLayout llTimeouts;

    /**
     * Kept in a field so the list's click listener can dismiss the dialog that contains it.
     */
    AlertDialog cacheModeDialog;

    /**
     * True unless the done button was pressed since the last onResume; onPause commits only when
     * it is false.
     */
    boolean cancelling = true;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.e("cache_settings_frag", "onCreate()");
        super.onCreate(savedInstanceState);

        // The cast needs the host to be MainActivity, or it throws ClassCastException.
        workingParams = ((MainActivity) getActivity()).workingParams;

        // Restoring the saved copy keeps unsaved edits through a recreation instead of reloading
        // the committed values.
        if (savedInstanceState != null)
        {
            String json = savedInstanceState.getString("localparams");
            if (json != null)
                localParams = new WDSiteParams().initWithJSON(json);
        }
        // Serialising to JSON and parsing into a new object gives a separate instance, so edits to
        // its fields leave workingParams unchanged until commit.
        if (localParams == null)
        {
            localParams = new WDSiteParams().initWithJSON(workingParams.toJSON());
        }
    }

    @Override
    public void onResume()
    {
        Log.e("cache_settings_frag", "onResume()");
        super.onResume();
        // Each return to the screen needs a fresh press of done before a later pause will commit.
        cancelling = true;

        // Repeats the visibility rule from onCreateView so the timeout block matches the mode held
        // in the copy.
        if(localParams.iInetCacheMode != 2)
            llTimeouts.setVisibility(View.GONE);
        else
            llTimeouts.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        Log.e("cache_settings_frag", "onPause() - Finish = " + Boolean.toString(cancelling));
        super.onPause();
        // Done sets cancelling to false and pops the back stack, and that pop is what brings the
        // fragment here.
        if (!cancelling)
        {
            workingParams.iInetCacheMode = localParams.iInetCacheMode;
            workingParams.bInetCachePurgeAtMount = localParams.bInetCachePurgeAtMount;
            workingParams.bInetCachePurgeAtUnmount = localParams.bInetCachePurgeAtUnmount;

            // Empty or non-numeric text in either field keeps the timeout held in the local copy.
            int fileInt = localParams.iInetCacheFileTimeout;
            int folderInt = localParams.iInetCacheFolderTimeout;
            // Integer.valueOf throws on empty, non-numeric or out-of-range text such as "abc" or
            // "99999999999", so the copy's value stays; "-5" parses and is kept.
            try { fileInt = Integer.valueOf(fileTimeout.getEditableText().toString()); }
            catch (NumberFormatException e) { }
            try { folderInt = Integer.valueOf(folderTimeout.getEditableText().toString()); }
            catch (NumberFormatException e) { }

            // Only mode 2 takes the typed timeouts; typing "30" in the file field commits 30.
            if(localParams.iInetCacheMode == 2)
            {
                workingParams.iInetCacheFileTimeout = fileInt;
                workingParams.iInetCacheFolderTimeout = folderInt;
            }
            else
            {
                // Any other mode writes 10 to both timeouts in workingParams, whatever the copy or
                // the fields hold.
                workingParams.iInetCacheFolderTimeout = 10;
                workingParams.iInetCacheFileTimeout   = 10;
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onCreate reads this back in place of making a new copy from workingParams.
        outState.putString("localparams", localParams.toJSON());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cache_settings_fragment, container, false);
        View ll = view.findViewById(R.id.layoutSettings);

        ll.setOnTouchListener(new View.OnTouchListener()  //Do nothing on touch event.  Absorb touches from lower level.
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        // Must be found here, because onResume, which runs after this method, sets its visibility.
        llTimeouts = (LinearLayout)view.findViewById(R.id.layoutTimeouts);

        Button doneButton = (Button)view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before the pop so the onPause it causes commits the copy.
                cancelling = false;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button cancel = (Button)view.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set explicitly so a pop from this button never commits, even after an earlier
                // press of done in the same resume.
                cancelling = true;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        fileTimeout = (EditText)view.findViewById(R.id.fileTimeout);
        // The timeout text is read back only in onPause; typing does not change localParams.
        fileTimeout.setText(Integer.toString(localParams.iInetCacheFileTimeout));

        folderTimeout = (EditText)view.findViewById(R.id.folderTimeout);
        folderTimeout.setText(Integer.toString(localParams.iInetCacheFolderTimeout));

        CheckBox purgeConnect = (CheckBox)view.findViewById(R.id.checkBoxPurgeConnect);
        // The checked state is set before the listener is attached, so filling the box does not
        // fire the listener.
        purgeConnect.setChecked(localParams.bInetCachePurgeAtMount);
        purgeConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                                {
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                                    {
                                                        localParams.bInetCachePurgeAtMount = isChecked;
                                                    }
                                                }
        );

        CheckBox purgeDisconnect = (CheckBox)view.findViewById(R.id.checkBoxPurgeDisconnect);
        purgeDisconnect.setChecked(localParams.bInetCachePurgeAtUnmount);
        purgeDisconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                                   {
                                                       @Override
                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                                       {
                                                           localParams.bInetCachePurgeAtUnmount = isChecked;
                                                       }
                                                   }
        );

        final TextView cacheMode = (TextView)view.findViewById(R.id.cacheMode);
        // Modes 0 to 2 set the label and the timeout visibility; any other value leaves both as
        // the layout defines them.
        switch(localParams.iInetCacheMode)
        {
            case 0:
                cacheMode.setText(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_SINGLE", getActivity()));
                llTimeouts.setVisibility(View.GONE);
                break;

            case 1:
                cacheMode.setText(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_MULTI", getActivity()));
                llTimeouts.setVisibility(View.GONE);
                break;

            case 2:
                cacheMode.setText(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_CUSTOM", getActivity()));
                llTimeouts.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        // Tapping the label opens a single-choice list whose positions are the mode numbers.
        cacheMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Open a dialog with list of available cache modes
                final String modes[] = new String[]
                    {
                        WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_SINGLE", getActivity()),
                        WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_MULTI",  getActivity()),
                        WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_CUSTOM",  getActivity())
                    };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE", getActivity()));
                // The current mode is passed as the checked position, which works because the list
                // order 0, 1, 2 matches the mode values.
                builder.setSingleChoiceItems(modes, localParams.iInetCacheMode, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        switch(item)
                        {
                            case 0:
                                cacheMode.setText(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_SINGLE", getActivity()));
                                llTimeouts.setVisibility(View.GONE);
                                break;
                            case 1:
                                cacheMode.setText(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_MULTI", getActivity()));
                                llTimeouts.setVisibility(View.GONE);
                                break;
                            case 2:
                                cacheMode.setText(WDUtils.getStringResourceByName("SRT_LBL_CACHE_MODE_CUSTOM", getActivity()));
                                llTimeouts.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        // The chosen position is stored as the mode itself, so reordering the list
                        // would change the stored values.
                        localParams.iInetCacheMode = item;

                        // A single-choice list does not close when an item is picked, so it is
                        // dismissed here.
                        cacheModeDialog.dismiss();
                    }
                });
                cacheModeDialog = builder.create();
                cacheModeDialog.show();

            }
        });

        return view;
    }
}
