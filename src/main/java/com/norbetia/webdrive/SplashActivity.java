/*
 * Shows the splash screen with the app version for 1.5 seconds, then starts MainActivity. When it
 * is launched by another app's VIEW or SEND intent, it turns the shared file into a local path and
 * hands it to MainActivity under "pathtoimport" at once, finishing without the timer. Content URIs
 * are copied into the user import folder under their display name. File URIs are resolved to a
 * canonical path and refused when they point inside the app's own data directory. The pending
 * timer is cancelled in onDestroy so it cannot start MainActivity after the splash is gone.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String versionName = ""; 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		context = this;
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, versionName stays empty and the version label is blank.
			versionName = String.format("Version %s", pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tv = (TextView) findViewById(R.id.textViewVersion);
		tv.setText(versionName);
		
		boolean startTimer = true;
		Intent intent = getIntent();
		if (intent != null) {
			// The system params are given this context before handleNewIntent runs, because the
			// import code later calls the no-argument GetSystemParams().
			WDSystemParams.GetSystemParams(this);
			startTimer = handleNewIntent(intent);
		}
		
		if (startTimer) {
		
			myTimer = new Timer(); 
			myTimer.schedule(new TimerTask() {         
				@Override 
				public void run() {
					TimerMethod();
				} 
			}, 1500); // milliseconds
			
		}
		else {
			// Reached only when an import was handed to MainActivity, so the splash closes without
			// waiting.
			finish();
		}
	}
	
	Timer myTimer; 
	
	@Override
	protected void onDestroy() {
		if (myTimer != null) {
			myTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the Timer's own thread, not the UI thread, 1500 ms after onCreate.
	 */
	void TimerMethod() {
		Intent dayIntent = new Intent(context, MainActivity.class);
		startActivity(dayIntent);
		finish();
	}
	
	/**
	 * Copies a content URI's data into the user import folder and returns the copy's path. The
	 * name comes from DISPLAY_NAME, falling back to the TITLE column, and the data is copied in
	 * 2048-byte chunks. Returns null when no name column is found or when any step throws.
	 */
	public String getImagePath(Uri imageUri) {
		
		String ret = null; 
		final String[] ATTACHMENT_META_COLUMNS = {
			OpenableColumns.DISPLAY_NAME,
			OpenableColumns.SIZE,
			MediaStore.Images.ImageColumns.TITLE
		};
		
		try {
		
			String displayName = null;
			
			Cursor cursor = getContentResolver().query(imageUri, ATTACHMENT_META_COLUMNS, null, null, null);
			try {
				cursor.moveToFirst();
				int colIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				// getColumnIndex returns -1 for a missing column, which triggers the TITLE
				// fallback; a second -1 leaves displayName null and nothing is copied.
				if (colIdx == -1) {
					colIdx = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
				}
				if (colIdx >= 0) {
					displayName = cursor.getString(colIdx);
				}
			}
			finally {
				cursor.close();
			}
			
			if (displayName != null) {
				// keep only the last path segment so the name cannot leave the import folder
				displayName = new File(displayName).getName();
				InputStream input = getContentResolver().openInputStream(imageUri);
				try {
					File f = WDSystemParams.GetSystemParams().GetUserImportPath();
					f.mkdirs();
					OutputStream output = new FileOutputStream(WDUtils.WDUTIL_AddPathComponent(f.getAbsolutePath(), displayName));
					try {
						byte[] buffer = new byte[2048];
						for (int n = 0; (n = input.read(buffer)) != -1; ) {
							output.write(buffer, 0, n);
						}
					}
					finally {
						output.close();
					}
				}
				finally {
					input.close();
				}
				// Rebuilds the same path used for the output file, so the returned value names the
				// copy just written.
				ret = WDUtils.WDUTIL_AddPathComponent(WDSystemParams.GetSystemParams().GetUserImportPath().getAbsolutePath(), displayName);
			}
			
		}
		catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * Returns the canonical form of path, or null if path is null, cannot be resolved, or is the
	 * app data directory or inside it. The check appends a separator so that, with a data
	 * directory of /d/app, a path of /d/app2/f is accepted while /d/app/x/../f resolves to
	 * /d/app/f and is rejected.
	 */
	private String getImportableFilePath(String path) {
		if (path == null) {
			return null;
		}
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
				return null;
			}
			return canonical;
		}
		catch (IOException e) {
			return null;
		}
	}
	
	public boolean handleNewIntent(Intent intent) {
		boolean startTimer = true;
		try {
			Log.e("Import", "onNewIntent()");
			if(intent != null) {
				String action 		= intent.getAction();
				String scheme 		= intent.getScheme();
				String type 		= intent.getType();
				Log.e("Import", "action = " + action);
				Log.e("Import", "scheme = " + scheme);
				Log.e("Import", "type = " + type);
					
				if(action != null) {
					
					// handle "file import" request from outside world (another app)...
								
					String file = null; 
					boolean ourAction = false; 
					
					if(action.equals(Intent.ACTION_VIEW)) {

						Log.d("Import", "intent.getDataString() = " + intent.getDataString());
						
						if(scheme.equals(ContentResolver.SCHEME_CONTENT)) {
							file = getImagePath(intent.getData());
							Log.d("Import", "Import File = " + file); 
						}
						else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
							file = intent.getDataString();
							if (file.startsWith("file:")) {
								file = getImportableFilePath(Uri.parse(file).getPath());
							}
						}
						
						// Every VIEW intent counts as an import attempt, so an unsupported scheme
						// leaves file null and shows the security message below.
						ourAction = true;
					}
					else if (action.equals("android.intent.action.SEND")) {
						
						Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (imageUri != null) {
							
							file = imageUri.toString();
							if (file.startsWith("content:")) {
								file = getImagePath(imageUri);
								ourAction = true;
							}
							else if (file.startsWith("file:")) {
								if (file.startsWith("file:///")) {
									file = getImportableFilePath(Uri.parse(file).getPath());
									ourAction = true;
								}
							}
							
						}
						
					}
					
					if (ourAction) { 
						if (file != null) {
							startTimer = false;
							Intent dayIntent = new Intent(context, MainActivity.class);
							// REORDER_TO_FRONT brings an existing MainActivity instance forward
							// instead of stacking a new one on top.
							dayIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							dayIntent.putExtra("pathtoimport", file);
							startActivity(dayIntent);
						}
						else {
							// A null file here means the copy failed or the path was refused, and
							// the timer still starts afterwards.
							WDUtils.WDUTIL_DisplayMessage(context, WDUtils.WDUTIL_LoadString("SRT_MSG_IMPORT_SECURITY_ISSUE"));
						}
					}
					
				}
				
			}
		}
		catch(Exception e) 
			{ 
			// Exceptions are only logged, and the method returns the startTimer value reached so
			// far.
			e.printStackTrace();
		}
		return startTimer;
	}
	
}
