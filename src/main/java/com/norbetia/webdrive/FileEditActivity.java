/*
 * Shows a text file in an editor and can write edits back. onCreate loads either the cached copy
 * of a remote file object or a log file named in the intent. The watcher is attached only after
 * the text is loaded, so only user edits set changed. Leaving through the done button or back
 * opens promptToSave when there are unsaved edits. Saving writes the text to the object's cache
 * path and returns the object with RESULT_OK. The edited text, both flags and the object survive
 * recreation through the instance state bundle.
 */
package com.norbetia.webdrive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDFileSystemObject;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileEditActivity extends WebDriveActivity
{
	EditText editor;
	Button doneButton;
	/**
	 * Set by any text change after loading; it decides whether leaving needs the save prompt.
	 */
	boolean changed = false;
	String fname;
	/**
	 * When true, the editor takes no focus or clicks, and the done button closes without asking.
	 */
	boolean readonly = false;
	WDFileSystemObject obj;
	
	TextWatcher txtWatch = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			changed = true;
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_edit);
		setResult(RESULT_CANCELED);
		doneButton = (Button)findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				if(readonly || !changed)
					finish();
				else
					promptToSave();					
			}
		});
		TextView fileName = (TextView)findViewById(R.id.textTitle);
		editor = (EditText)findViewById(R.id.textEdit);
		File path = null;
		// Fresh start: load the file passed in the intent
		if(savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();
			obj = extras.getParcelable("fileobject");
			fname = extras.getString("filename");
			// A file object takes precedence over a plain filename. With neither one, the activity
			// closes at once.
			if(obj != null)
			{
				fileName.setText(obj.strDisplayName);
				path = new File(obj.strCachePathAndName);
			}
			else if(fname != null)
			{
				fileName.setText("WebDrive Log");
				path = new File(fname);
			}
			if(path == null)
			{
				finish();
				return;
			}	
			// The whole file is read into one buffer sized from its length, then decoded with the
			// platform default charset. A read failure is only logged and leaves the editor empty.
			int len = (int)path.length();
			byte[] buffer = new byte[len];
			try
			{
				FileInputStream is = new FileInputStream(path);
				try
				{
					is.read(buffer);
				}
				finally
				{
					is.close();
				}
				editor.setText(new String(buffer));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// On a fresh start, read-only comes from the intent; after recreation it comes from
			// the saved bundle.
			readonly = extras.getBoolean("readonly");
		}
		else
		{
			// On recreation the file is not read again: the unsaved text and the changed flag come
			// back from the bundle, so edits survive rotation.
			readonly = savedInstanceState.getBoolean("readonly");
			changed  = savedInstanceState.getBoolean("changed");	
			obj = savedInstanceState.getParcelable("fileobj");
			editor.setText(savedInstanceState.getString("edittext"));
		}
		
		if(readonly)
		{
			editor.setFocusable(false);
			editor.setClickable(false);
		}
		// Attached after setText, so loading or restoring the text does not mark the file as
		// changed.
		editor.addTextChangedListener(txtWatch);
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("edittext", editor.getText().toString());
		outState.putBoolean("changed", changed);
		outState.putBoolean("readonly", readonly);
		outState.putParcelable("fileobj", obj);
	}
	
	@Override
	public void onBackPressed()
	{
		// With no edits, the normal back handling closes the activity.
		if(changed)
			promptToSave();
		else
			super.onBackPressed();
	}
	
	void promptToSave()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(WDUtils.getStringResourceByName("SRT_TXT_PROMPT_SAVE",this));
		// Not cancelable, so the dialog closes only through Save, Discard or Cancel.
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(WDUtils.getStringResourceByName("SRT_BTN_SAVE",this),new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				File path;
				try
				{
					// The text is written back to the object's cache path in the platform default
					// charset, replacing the file's content.
					path = new File(obj.strCachePathAndName);
					FileOutputStream os = new FileOutputStream(path);
					try
					{
						os.write(editor.getText().toString().getBytes());
					}
					finally
					{
						os.close();
					}
				}
				catch (Exception e)
				{
					// A write failure is logged and the editor stays open without reporting RESULT_OK.
					e.printStackTrace();
					dialog.cancel();
					return;
				}
				dialog.cancel();
				Intent retIntent = new Intent();
				retIntent.putExtra("fileobj", obj);
				// When embedded in a parent activity, the result is set on the parent instead; the
				// returned intent carries the object under "fileobj".
				if(getParent() == null)
					setResult(RESULT_OK,retIntent);
				else
					getParent().setResult(RESULT_OK,retIntent);					
				finish();
			}
		})
		.setNegativeButton(WDUtils.getStringResourceByName("SRT_BTN_DISCARD",this),new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				dialog.cancel();
				// Discard closes without writing, leaving the result cancelled.
				finish();
			}
		})
		.setNeutralButton(WDUtils.getStringResourceByName("SRT_BTN_CANCEL",this),new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				// Cancel only closes the dialog, and editing continues.
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();		
	}
}
