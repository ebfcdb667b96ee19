/*
 * Settings screen that reads current values from WDSystemParams and the shared WDErrorHandler, and
 * writes each change back as it happens rather than on a save step. Changing the feed checkbox
 * also notifies the host activity through OnSettingsChangedListener. Logging changes update both
 * the stored setting and the live error handler. The log-level picker is an AlertDialog kept in a
 * field so its item click can dismiss it, and the view-log button opens the log file read-only in
 * FileEditActivity.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDErrorHandler;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.io.File;

public class SettingsFrag extends Fragment
{
	OnSettingsChangedListener listener;
	/**
	 * Held so the dialog's own click handler can dismiss it; it is reassigned each time the picker
	 * opens.
	 */
	AlertDialog loggingModeDialog;
	
	// Container Activity must implement this interface
    public interface OnSettingsChangedListener {
        public void onSettingsChanged();
    }
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time if the host activity does not
		// implement the interface.
		listener = (OnSettingsChangedListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view;
		
		view = inflater.inflate(R.layout.settings_fragment, container, false);
		
		View ll = view.findViewById(R.id.layoutSettings);
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
			
		final CheckBox showTwitter = 
				(CheckBox)view.findViewById(R.id.checkBoxShowTwitter);
		
		// Set before the listener is attached, so loading the stored value neither writes it back
		// nor notifies the activity.
		showTwitter.setChecked(WDSystemParams.GetShowTwitterFeed());
		
		showTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, 
					boolean isChecked) 
			{
				WDSystemParams.SetShowTwitterFeed(isChecked);
				listener.onSettingsChanged();
			}
		});
		
		TextView tv = (TextView)view.findViewById(R.id.textShowTwitter);
		tv.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Toggling the checkbox fires its listener, so tapping the label saves and
				// notifies just like tapping the box.
				showTwitter.setChecked(!showTwitter.isChecked());
			}
		});
		
		Button doneButton = (Button) view.findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
			}
		});

		
		CheckBox enableLogging = 
				(CheckBox)view.findViewById(R.id.checkBoxEnableLogging);
		
		enableLogging.setChecked(WDSystemParams.GetLoggingEnabled());
		
		
		enableLogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, 
					boolean isChecked) 
			{
				WDSystemParams.SetLoggingEnabled(isChecked);
				// Sets the error handler's flag directly, so the running handler follows the new
				// setting and not only the stored value.
				WDErrorHandler.GetErrorHandler().m_bLoggingEnabled = isChecked;
			}
		});
		
		final TextView loggingMode = (TextView) view.findViewById(R.id.loggingMode);

		// Levels 0, 1 and 2 map to standard, verbose and debug; any other value is shown as
		// standard.
		switch(WDErrorHandler.GetErrorHandler().m_iLoggingLevel)
		{
		case 1:
			loggingMode.setText(WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_VERBOSE", getActivity()));
			break;
		case 2:
			loggingMode.setText(WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_DEBUG", getActivity()));
			break;
		default:
			loggingMode.setText(WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_STANDARD", getActivity()));
		};

		loggingMode.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Item order must match the level numbers, because the current m_iLoggingLevel is
				// used as the checked index and the clicked index is mapped back to a level. For
				// example, picking the third item, debug, gives item 2 and level 2.
				final CharSequence[] items = {WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_STANDARD", getActivity()), 
						WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_VERBOSE", getActivity()), 
						WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_DEBUG", getActivity()) };
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(WDUtils.getStringResourceByName("SRT_LBL_SELECT_LOGGING_LEVEL", getActivity()));
				builder.setSingleChoiceItems(items, WDErrorHandler.GetErrorHandler().m_iLoggingLevel,
						new DialogInterface.OnClickListener() 
				        {
				            @Override
							public void onClick(DialogInterface dialog, int item) 
				            {
	                			switch(item)
								{
	                			case 1:
	        						loggingMode.setText(WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_VERBOSE", getActivity()));
	        						WDErrorHandler.GetErrorHandler().m_iLoggingLevel = 1;
									break;
	                			case 2:
	        						loggingMode.setText(WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_DEBUG", getActivity()));
	        						WDErrorHandler.GetErrorHandler().m_iLoggingLevel = 2;
									break;
								// Any other index, including 0, sets the level to 0 (standard).
								default:
	        						loggingMode.setText(WDUtils.getStringResourceByName("SRT_LBL_LOGGING_MODE_STANDARD", getActivity()));
	        						WDErrorHandler.GetErrorHandler().m_iLoggingLevel = 0;
									break;									
								};
								// Persists the new level, then dismisses the dialog through the
								// field set when it was created.
								WDSystemParams.SetLoggingLevel(WDErrorHandler.GetErrorHandler().m_iLoggingLevel);
								SettingsFrag.this.loggingModeDialog.dismiss();
				            }
				        });
				loggingModeDialog = builder.create();
				loggingModeDialog.show();
			}
		});

		Button viewLog = (Button) view.findViewById(R.id.btnViewLogFile);
		viewLog.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				File logsFolder = WDSystemParams.GetSystemParams().GetLogsFolder();
				// Builds <logs folder>/<short company name>/WebDriveLog.txt; if that file does not
				// exist, the tap does nothing.
				File logFolder = new File(logsFolder, WDSystemParams.GetCompanyNameShort());
				File logFile = new File(logFolder, "WebDriveLog.txt");
				if(logFile.exists())
				{
					Intent editIntent = 
							new Intent(getActivity(), FileEditActivity.class);
		    	
					editIntent.putExtra("filename", logFile.getAbsolutePath());
					editIntent.putExtra("readonly", true);
		    
					startActivity(editIntent);
				}
			}
		});

		return view;
	}
}
