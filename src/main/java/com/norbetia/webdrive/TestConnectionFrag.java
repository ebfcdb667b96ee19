/*
 * Runs a one-time connection test for a set of site parameters and shows the outcome. onResume
 * starts ConnectTask, which builds an engine, registers this fragment as the global error
 * handler's logging callback and calls inetConnect off the main thread. Log entries are appended
 * to the on-screen log and mirrored into logText, and a success or failure status is shown when
 * the task ends. The params, log text, status and testRan flag are saved and restored, so a
 * recreated fragment keeps its result instead of testing again. The two forward buttons pass the
 * log text on to the next wizard fragment.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.LoggingCallback;
import com.norbetia.webdrive.wdinet.WDErrorHandler;
import com.norbetia.webdrive.wdinet.WDInet;
import com.norbetia.webdrive.wdinet.WDLogEntry;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

public class TestConnectionFrag extends Fragment implements LoggingCallback {

    /**
     * Set in onAttach; used for string resource lookups and as the owner of the progress dialog.
     */
    Context context;
    /**
     * Must be set through setSiteParams or restored from saved state before onResume, because
     * doInBackground dereferences it.
     */
    WDSiteParams workingParams;
    /**
     * Copy of the log view's text, refreshed after each appended entry, so it can be saved to the
     * bundle and handed to the next fragment.
     */
    String logText = "";
    WDInet engine;
    /**
     * Shared with ConnectTask, which shows it only when null and nulls it again after dismissing
     * it.
     */
    ProgressDialog dialog;
    EditText log;
    ScrollView scroll;
    Button getFileListButton;
    TextView statusText;
    /**
     * Always this fragment; onDestroyView compares the handler's callback against it by identity.
     */
    LoggingCallback loggingCallback;
    /**
     * Set when a run finishes and cleared before moving to another wizard step, so coming back
     * through the back stack runs the test again.
     */
    boolean testRan = false;
    /** True while ConnectTask is in progress. */
    boolean testRunning = false;

    public void setSiteParams(WDSiteParams params)
    {
        Log.e("support_tc_frag", "setSiteParams()");
        workingParams = params;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation a restored testRan of true stops onResume from starting another run.
        if(savedInstanceState != null){
            workingParams = savedInstanceState.getParcelable("params");
            testRan = savedInstanceState.getBoolean("testran");
            logText = savedInstanceState.getString("logtext");
        }
        loggingCallback = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =	inflater.inflate(R.layout.support_tc_frag, container, false);

        log = (EditText) view.findViewById(R.id.textViewLog);
        log.setText("");
        // The restored value can be null if the bundle had no log text, hence the check.
        if(logText != null)log.append(logText);

        scroll = (ScrollView)view.findViewById(R.id.logContainer);
        getFileListButton = (Button) view.findViewById(R.id.getFileListButton);
        getFileListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so this test runs again when the user comes back to this step.
                testRan = false;
                GetFileListFrag newFrag = new GetFileListFrag();
                newFrag.setSiteParams(workingParams);
                newFrag.logText = log.getEditableText().toString();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The back stack entry is named with this fragment's own tag.
                transaction.replace(R.id.frag_content, newFrag, "support_tc_frag").addToBackStack(getTag());
                transaction.commit();
            }
        });

        statusText = (TextView) view.findViewById(R.id.textViewStatus);
        // Default text; a status saved before recreation replaces it just below.
        statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_TC_TESTING_STATUS", context));

        if(savedInstanceState != null) {
            String status = savedInstanceState.getString("status");
            if (status != null) {
                statusText.setText(status);
                // Visibility is not saved, so the button is shown again when the restored status
                // equals the localized success string.
                if (status.equals(WDUtils.getStringResourceByName("SRT_TXT_TC_SUCCESS_STATUS", context))) {
                    getFileListButton.setVisibility(View.VISIBLE);
                }
            }
        }

        Button contactSupportButton = (Button) view.findViewById(R.id.contactSupportButton);
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testRan = false;
                ContactSupportFrag newFrag = new ContactSupportFrag();
                newFrag.setSiteParams(workingParams);
                newFrag.logText = log.getEditableText().toString();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frag_content, newFrag, "support_contact_frag").addToBackStack(getTag());
                transaction.commit();
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity main = ((MainActivity)getActivity());
                // Pops every entry down to and including the one named by supportWizardCancelId,
                // leaving the whole wizard.
                main.getSupportFragmentManager().popBackStack(main.supportWizardCancelId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts at most one run: testRunning blocks a second task while one is active, and
        // testRan blocks a rerun after one finished; onPostExecute unlocks the orientation locked
        // here.
        if(!testRan && !testRunning) {
            testRunning = true;
            MainActivity ma = (MainActivity) getActivity();
            ma.lockOrientation();
            new ConnectTask().execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("params", workingParams);
        outState.putString("logtext", logText);
        // statusText is null if the view was never created, so no status is saved then.
        if(statusText != null)outState.putString("status", statusText.getText().toString());
        outState.putBoolean("testran", testRan);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The error handler is global, so its callback is dropped once this view is gone.
        WDErrorHandler err = WDErrorHandler.GetErrorHandler();
        // The identity check leaves a callback registered by some other owner in place.
        if(err.m_pCB == loggingCallback) err.m_pCB = null;
    }

    @Override
    public WD_RETCODE onLoggingCallback(Object pContext, final WDLogEntry pEntry)
    {
        final WDLogEntry le = pEntry;
        log.post(new Runnable(){
            @Override
            public void run(){
                log.append(le.m_strMsg.trim()+"\n");
                // Posted as a later message so the logText snapshot and the scroll to the bottom
                // run after the append has been applied.
                log.post(new Runnable(){
                    @Override
                    public void run(){
                        logText = log.getEditableText().toString();
                        if(scroll != null)scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        return null;
    }

    private class ConnectTask extends AsyncTask<Void, Void, Void> {

        /**
         * Starts as success and is overwritten by the result of inetConnect.
         */
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog already showing instead of stacking a second one.
            if(dialog == null)dialog = ProgressDialog.show(context, "",
                    WDUtils.WDUTIL_LoadString("SRT_TXT_PLEASE_WAIT"), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set on the params before createInetEngine, so the engine built from them has it
            // enabled.
            workingParams.bInetTraceProtocol = true;
            engine = (WDInet)workingParams.createInetEngine();
            WDErrorHandler err = WDErrorHandler.GetErrorHandler();
            // Registered before connecting so every entry produced during inetConnect reaches
            // onLoggingCallback.
            err.m_pCB = loggingCallback;
            rc = engine.inetConnect();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both flags are updated before the UI so a later onResume neither reruns nor sees a
            // run as still active.
            testRan = true;
            testRunning = false;
            // Both branches dismiss the dialog; only success reveals the file list button.
            if(rc == WD_RETCODE.WD_SUCCESS) {
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_TC_SUCCESS_STATUS", context));
                getFileListButton.setVisibility(View.VISIBLE);
            } else {
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_TC_FAIL_STATUS", context));
            }
            MainActivity ma = (MainActivity)getActivity();
            ma.unlockOrientation();
        }
    }
}
