/*
 * Lets the user pick a destination folder for a move. A DirectoryFrag in chooser mode browses the
 * site given by the "siteparams" extra, and the activity returns the chosen folder to its caller.
 * Move finishes with RESULT_OK and the folder under "destfolder". Cancel disconnects the
 * fragment's engine and finishes with the default cancelled result.
 */
package com.norbetia.webdrive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norbetia.webdrive.wdinet.WDSiteParams;

public class MoveActivity extends WebDriveActivity 
{
	WDSiteParams siteParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.SRT_TXT_MOVE_TO);
		setContentView(R.layout.move);
	
		// Set first so that leaving by any path other than the Move button, including Back,
		// reports cancellation.
		setResult(RESULT_CANCELED);
		
    	siteParams = (WDSiteParams) getIntent().getExtras().getParcelable("siteparams");
    	

		DirectoryFrag newFrag = new DirectoryFrag();

		newFrag.setSiteParams(siteParams);
		// Directory chooser mode
		newFrag.mode = 1;
		FragmentTransaction transaction = getSupportFragmentManager().
				beginTransaction();
		transaction.replace(R.id.frag_content, newFrag, "directory_frag");
		transaction.commit();

		Button moveButton = (Button) findViewById(R.id.moveButton);
		moveButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				MoveActivity activity = MoveActivity.this;
				
				// Takes whatever fragment currently sits in frag_content, cast to DirectoryFrag,
				// so the folder it shows at click time is the one returned.
				DirectoryFrag top = (DirectoryFrag)activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
				
			    Intent output = new Intent();

			    output.putExtra("destfolder", top.thisFolder);
			    
			    MoveActivity.this.setResult(RESULT_OK, output);
			    MoveActivity.this.finish();
			}
		});
		
		Button cancel = (Button) findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				MoveActivity activity = MoveActivity.this;
				
				DirectoryFrag top = (DirectoryFrag)activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
				
				// A failed disconnect is only logged; the activity still finishes.
				try
				{
					top.engine.inetDisconnect();
				}
				catch(Exception ex)
				{
					Log.e("WebDrive MoveTo...", "Disconnect Fail...");
					ex.printStackTrace();
				}
			    MoveActivity.this.finish();
			}
		});
		
		return;
	}
}
