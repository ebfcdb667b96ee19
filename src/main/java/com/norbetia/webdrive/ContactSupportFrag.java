/*
 * Shows a support-ticket form that collects a name, an email address and a description and checks
 * the first two. On submit it stores the name and email in shared preferences and runs ConnectTask
 * to send the ticket. The task attaches the files found in the logs folder. Afterwards it replaces
 * this screen with SupportResultFrag, which shows the success or failure messages built in the
 * background. The site parameters come from setSiteParams and are parcelled across recreation.
 * Cancel pops the back stack to the entry named by MainActivity.supportWizardCancelId.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.norbetia.webdrive.wdinet.LoggingCallback;
import com.norbetia.webdrive.wdinet.WDErrorHandler;
import com.norbetia.webdrive.wdinet.WDKayako;
import com.norbetia.webdrive.wdinet.WDKayakoDepartments;
import com.norbetia.webdrive.wdinet.WDLogEntry;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactSupportFrag extends Fragment implements LoggingCallback
{
    /**
     * Set by setSiteParams or restored in onCreate, then handed to the ticket generator and to the
     * result fragment.
     */
    WDSiteParams workingParams;

    /**
     * Shared progress dialog; null whenever none is showing.
     */
    ProgressDialog dialog;

    EditText log;
    public String logText;

    /**
     * The activity given at attach; used for messages and the progress dialog.
     */
    Context context;

    EditText editEmailAddress;
    EditText editUsersName;
    EditText editShortDescription;
    Button   submitTicketButton;


    /**
     * A first creation has no saved state, so workingParams stays null unless this is called.
     */
    public void setSiteParams(WDSiteParams sParms)
    {
        Log.e("support_contact_frag", "setSiteParams()");
        workingParams = sParms;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the params parcelled in onSaveInstanceState after a recreation.
        if(savedInstanceState != null)
            workingParams = savedInstanceState.getParcelable("params");
    }

    /**
     * The result comes only from the index checks below; null input throws.
     */
    public static boolean StringIsValidEmail(String checkString)
    {
        boolean bStrict = false;
        String strEmailStricter = "[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}";
        String strEmailLax = ".+@([A-Za-z0-9]+\\.)+[A-Za-z]{2}[A-Za-z]*";

        Pattern pattern = Pattern.compile(bStrict ? strEmailStricter: strEmailLax);
        Matcher matcher = pattern.matcher(checkString);

        matcher.matches();
        matcher.find();

        boolean bRC = false;
        int idx = checkString.indexOf("@");
        if(idx > 0)
        {
            int idxPeriod = checkString.lastIndexOf(".");
            if(idxPeriod > idx + 1 && idxPeriod < checkString.length() - 1)
                bRC = true;
        }

        return bRC;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.support_contact_frag, container, false);
        // Prefills the name and email last stored by a submit or a state save.
        SharedPreferences prefs = WDSystemParams.GetSystemParams().GetSharedPreferences();
        String strEmail        = prefs.getString("lastsupportemail", null);
        String strName         = prefs.getString("lastsupportname", null);

        editEmailAddress = (EditText)view.findViewById(R.id.editEmail);
        if(strEmail != null)
            editEmailAddress.setText(strEmail);
        editUsersName        = (EditText)view.findViewById(R.id.editName);
        if(strName != null)
            editUsersName.setText(strName);
        editShortDescription = (EditText)view.findViewById(R.id.editDescription);
        // The description is saved only when it is non-empty, so a missing key leaves the layout's
        // text.
        if(savedInstanceState != null)
        {
            String desc = savedInstanceState.getString("description");

            if(desc != null)
                editShortDescription.setText(desc);
        }

        submitTicketButton = (Button)view.findViewById(R.id.contactSupportButton);
        submitTicketButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String strDiagCustomerEmail       = editEmailAddress.getEditableText().toString();
                    String strDiagCustomerName        = editUsersName.getEditableText().toString();
                    String strDiagTicketDescription   = editShortDescription.getEditableText().toString();


                    // The name is checked before the email, and only the first failure is shown.
                    if(strDiagCustomerName.length() == 0)
                        WDUtils.WDUTIL_DisplayMessage(context, WDUtils.WDUTIL_LoadString ("SRT_TXT_NEED_NAME"));
                    else if (StringIsValidEmail(strDiagCustomerEmail) == false)
                        WDUtils.WDUTIL_DisplayMessage(context, WDUtils.WDUTIL_LoadString ("SRT_TXT_NEED_EMAIL"));
                    else
                    {
                        // Text equal to the description label string is replaced by a fixed
                        // phrase; an empty description is sent as empty.
                        if(strDiagTicketDescription.equals(WDUtils.WDUTIL_LoadString ("SRT_LBL_DESC")))
                            strDiagTicketDescription = "No description entered";

                        // Name and email are stored only after both checks pass; commit writes
                        // synchronously.
                        SharedPreferences.Editor prefEd = prefs.edit();
                        prefEd.putString("lastsupportemail", strDiagCustomerEmail);
                        prefEd.putString("lastsupportname", strDiagCustomerName);
                        prefEd.commit();

                        // doInBackground reads these by position, so the order name, email,
                        // description must stay the same.
                        String[] args = new String[3];
                        args[0] = strDiagCustomerName;
                        args[1] = strDiagCustomerEmail;
                        args[2] = strDiagTicketDescription;
                        new ConnectTask().execute(args);         //Do the network transaction
                    }
                }
                catch(Exception e)
                {
                    // Failures are only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        });

        Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                FragmentManager manager;

                                                MainActivity main = ((MainActivity) getActivity());
                                                manager = main.getSupportFragmentManager();
                                                // POP_BACK_STACK_INCLUSIVE also removes the entry
                                                // named by supportWizardCancelId.
                                                manager.popBackStack (main.supportWizardCancelId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }
                                        }
        );
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        try
        {
            // Also stores a non-empty name and email in preferences, so typed values survive
            // without a submit; an empty field keeps the earlier stored value. Any exception is
            // ignored.
            outState.putParcelable("params", workingParams);
            String desc = editShortDescription.getEditableText().toString();
            if (desc != null && desc.length() > 0)
                outState.putString("description", desc);

            SharedPreferences prefs = WDSystemParams.GetSystemParams().GetSharedPreferences();
            SharedPreferences.Editor prefEd = prefs.edit();

            String strDiagCustomerEmail = editEmailAddress.getEditableText().toString();
            String strDiagCustomerName  = editUsersName.getEditableText().toString();

            if (strDiagCustomerEmail != null && strDiagCustomerEmail.length() > 0)
                prefEd.putString("lastsupportemail", strDiagCustomerEmail);

            if (strDiagCustomerName != null && strDiagCustomerName.length() > 0)
                prefEd.putString("lastsupportname", strDiagCustomerName);

            prefEd.commit();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public WD_RETCODE onLoggingCallback(Object pContext, final WDLogEntry pEntry)
    {
        final WDLogEntry le = pEntry;
        // With no log view there is nothing to append to, so the call returns at once.
        if (log == null) return WD_RETCODE.WD_SUCCESS; // this page shows no log view
        // post runs the append on the view's UI thread, whichever thread delivers the entry.
        log.post(new Runnable()
        {
            @Override
            public void run()
            {
                log.append(le.m_strMsg.trim() + "\n");
            }
        });
        return null;
    }

    private class ConnectTask extends AsyncTask<String, Void, Boolean>
    {
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;

        String strDiagCustomerEmail;
        String strDiagCustomerName;
        String strDiagTicketDescription;
        /**
         * Built in the background and read in onPostExecute on the UI thread.
         */
        String msg1;
        String msg2;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // An existing dialog is reused, so a second task started before the first finishes
            // does not stack a second one.
            if (dialog == null)
            {
                dialog = ProgressDialog.show(context, "", WDUtils.WDUTIL_LoadString("SRT_TXT_PLEASE_WAIT"), true);
            }
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            strDiagCustomerName        = params[0];
            strDiagCustomerEmail       = params[1];
            strDiagTicketDescription   = params[2];

            WDKayako pKayako = new WDKayako();                                                                                      //The support ticket generator
            // The ticket generator works from the same site params as this screen.
            pKayako.siteParams = workingParams;
            String strDiagTicketSubject = String.format("WebDrive for Android Ticket - Autosubmitted");
            String[] arrLogFiles = null;
            File path = WDSystemParams.GetSystemParams().GetLogsFolder();
            File logFolder = new File(path, WDSystemParams.GetCompanyNameShort());

            // Each entry of the logs folder is turned into a full path; when the folder is missing
            // arrLogFiles stays null.
            if (logFolder.exists())
            {
                arrLogFiles = logFolder.list();
                for (int i = 0; i < arrLogFiles.length; i++)
                    arrLogFiles[i] = WDUtils.WDUTIL_AddPathComponent(logFolder.getAbsolutePath(), arrLogFiles[i]);
            }
            boolean bSuccess = pKayako.kayakoTicketSubmit(strDiagCustomerName, strDiagCustomerEmail, strDiagTicketSubject,
                                                          strDiagTicketDescription, WDKayakoDepartments.WD_KAYAKO_DEPARTMENTID_WDANDROID, arrLogFiles, true, "webdrive");
            // The returned flag decides which message pair the result screen shows.
            if(bSuccess)
            {
                msg1 = WDUtils.WDUTIL_LoadString("WDSTR_AUTOSUBMIT_SUCCESS_1");
                msg2 = WDUtils.WDUTIL_LoadString("WDSTR_AUTOSUBMIT_SUCCESS_2");
            }
            else
            {
                msg1 = WDUtils.WDUTIL_LoadString("WDSTR_AUTOSUBMIT_FAILED_1");
                // The failure text is formatted with the generator's last error message, its last
                // submission error string and the error log file name, in that order.
                msg2 = String.format(WDUtils.WDUTIL_LoadString("WDSTR_AUTOSUBMIT_FAILED_2"), pKayako.GetLastErrorMessage(), pKayako.m_strSRLastSubErrorStr, WDErrorHandler.GetErrorHandler().strWDEHLogFileName);
            }
            return(bSuccess);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Cleared to null so the next task's onPreExecute shows a new dialog.
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }

            // The fragment may be detached by the time the task ends; then no result screen is
            // shown.
            if (getActivity() == null)
                return;
            SupportResultFrag newFrag = new SupportResultFrag();
            newFrag.setSiteParams (workingParams);
            newFrag.msg1 = msg1;
            newFrag.msg2 = msg2;
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_content, newFrag, "support_result_frag");
            // The back stack entry takes this fragment's tag as its name.
            transaction.addToBackStack(getTag());
            transaction.commit();
        }
    }
}
