/*
 * Runs a connection test for a site inside the support wizard and streams the engine's protocol
 * log onto the screen. On resume, unless a test has already run or is running, ConnectTask
 * connects in the background with tracing on and this fragment registered as the global error
 * handler's logging callback. On success it chains to GetDirectoryTask, which lists "/" and then
 * disconnects. Both tasks share one progress dialog, and orientation stays locked until the chain
 * ends. At that point the callback is cleared and a success or failure status is shown. The log
 * text, status, parameters and testRan flag are saved, so rotation shows the result instead of
 * running the test again.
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
import com.norbetia.webdrive.wdinet.WDFileSystemObject;
import com.norbetia.webdrive.wdinet.WDInet;
import com.norbetia.webdrive.wdinet.WDLogEntry;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.util.ArrayList;

public class GetFileListFrag extends Fragment
	implements LoggingCallback
{
	Context context;
	EditText log;
	ScrollView  scroll;
	WDInet engine;
	ProgressDialog dialog;
	TextView statusText;
	LoggingCallback lCB;
	public String logText;
	WDSiteParams workingParams;
	/**
	 * Set once a test finishes, whether it succeeded or failed, so onResume does not start it
	 * again.
	 */
	boolean testRan = false;
	/** True while the connect or listing task is in progress. */
	boolean testRunning = false;
	/**
	 * Must be called before the fragment resumes, because the tasks read these parameters.
	 */
	public void setSiteParams(WDSiteParams params)
	{
		Log.e("support_tc_frag", "setSiteParams()");
		workingParams = params;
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
		if(savedInstanceState != null)
			workingParams = savedInstanceState.getParcelable("params");
		// Kept as a field so the background task can register this fragment with the error
		// handler.
		lCB = (LoggingCallback)this;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.support_tc_frag,container,false);
		
		String status = null;
		
		log = (EditText)view.findViewById(R.id.textViewLog);
		// The view starts empty and is refilled from logText. That field holds the text whether it
		// came from the saved bundle or stayed in place while the fragment sat on the back stack.
		log.setText("");
		if(savedInstanceState != null)
		{
			logText = savedInstanceState.getString("logtext");
			status = savedInstanceState.getString("status");
			testRan = savedInstanceState.getBoolean("testran");
		}
		
		if(logText != null)
			log.append(logText);
		
		scroll = (ScrollView)view.findViewById(R.id.logContainer);
		
		statusText = (TextView)view.findViewById(R.id.textViewStatus);
		// The default testing status is replaced by the saved one after recreation.
		statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_GF_TESTING_STATUS",context));
		if(status != null)
			statusText.setText(status);
		
		Button contactSupportButton = (Button)view.findViewById(R.id.contactSupportButton);
		contactSupportButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing testRan makes the test run again when the user comes back to this
				// fragment from the contact screen. The current log is handed to the new fragment.
				testRan = false;
				ContactSupportFrag newFrag = new ContactSupportFrag();
				newFrag.setSiteParams(workingParams);
				newFrag.logText = log.getEditableText().toString();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frag_content,newFrag,"support_contact_frag").addToBackStack(getTag());
				transaction.commit();
			}
		});
		
		Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MainActivity main = (MainActivity)getActivity();
				// Pops every entry down to and including the wizard's starting entry, leaving the
				// wizard entirely.
				main.getSupportFragmentManager().popBackStack(main.supportWizardCancelId, 
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
			}
		});

		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// testRunning stops a second task chain from starting if the fragment resumes while one is
		// still working.
		if(!testRan && !testRunning)
		{
			testRunning = true;
			MainActivity ma = (MainActivity)getActivity();
			// Orientation stays locked until the chain ends, which happens in either task's
			// onPostExecute.
			ma.lockOrientation();
			new ConnectTask().execute();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("params", workingParams);
		outState.putString("logtext", logText);
		if(statusText != null)
			outState.putString("status", statusText.getText().toString());
		outState.putBoolean("testran", testRan);
	}
	
	/**
	 * Log entries may arrive on a background thread, so the append is posted to the log view. The
	 * inner post runs on a later pass of the UI queue, copies the whole text into logText for
	 * saving and scrolls to the bottom. Returns null.
	 */
	@Override
	public WD_RETCODE onLoggingCallback(Object pContext, final WDLogEntry pEntry)
	{

		final WDLogEntry le = pEntry;
		log.post(new Runnable()
		{

			@Override
			public void run()
			{

				log.append(le.m_strMsg.trim()+"\n");
				log.post(new Runnable()
				{

					@Override
					public void run()
					{

						logText = log.getEditableText().toString();
						if(scroll != null)
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
				
		});
		
		
		return null;
	}
	
	private class ConnectTask extends AsyncTask<Void,Void,Void>
	{
		/**
		 * Starts as success and is overwritten by inetConnect's result; onPostExecute reads it on
		 * the UI thread.
		 */
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Created only if no dialog is showing yet. GetDirectoryTask checks the same way, so
			// this task's dialog stays up through the listing.
			if(dialog == null)
				dialog = ProgressDialog.show(context, "", WDUtils.WDUTIL_LoadString("SRT_TXT_PLEASE_WAIT"), true);
			
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// Turn on protocol tracing and route the log output to this fragment
			
			workingParams.bInetTraceProtocol = true;
			// Tracing is set before createInetEngine, and the callback before inetConnect, so the
			// connect's log reaches this fragment.
			engine = (WDInet)workingParams.createInetEngine();
			
			WDErrorHandler err = WDErrorHandler.GetErrorHandler();
			err.m_pCB = lCB;
			rc = engine.inetConnect();
			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// On success, the dialog, the orientation lock and the callback are left in place for
			// the listing task, which clears them.
			if(rc == WD_RETCODE.WD_SUCCESS)
				new GetDirectoryTask().execute();
			else
			{
				testRan = true;
				testRunning = false;
				WDErrorHandler.GetErrorHandler().m_pCB = null;
				((MainActivity)getActivity()).unlockOrientation();
				if(dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
				statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_TC_FAIL_STATUS",context));
			}
		}
		
	}
	private class GetDirectoryTask extends AsyncTask<Void,Void,WD_RETCODE>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			//Progress dialog
			if(dialog == null)
				dialog = ProgressDialog.show(context, "", "Loading...", true);
			
		}

		@Override
		protected WD_RETCODE doInBackground(Void... params)
		{
			WD_RETCODE retcode = WD_RETCODE.WD_SUCCESS;
			// The one-element arrays act as out-parameters for inetDirectory. The listing itself
			// is discarded, and only the return code decides the status.
			ArrayList<String>[] arrayOfEntries = new ArrayList[1];
			ArrayList<WDFileSystemObject>[] arrayOfObjs = new ArrayList[1];
			retcode = engine.inetDirectory("/",arrayOfEntries, arrayOfObjs);
			
			return retcode;
		}
		
		@Override
		protected void onPostExecute(WD_RETCODE result)
		{
			super.onPostExecute(result);
			testRan = true;
			if(dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			MainActivity ma = (MainActivity)getActivity();
			ma.unlockOrientation();
			// The engine is disconnected on both outcomes, since the connect succeeded before this
			// task ran.
			engine.inetDisconnect();
			testRunning = false;
			WDErrorHandler.GetErrorHandler().m_pCB = null;
			if(result == WD_RETCODE.WD_SUCCESS)
				statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_GF_SUCCESS_STATUS",context));
			else
				statusText.setText(WDUtils.getStringResourceByName("SRT_TXT_GF_FAIL_STATUS",context));
			
		}

	}

}
