/*
 * Lists one remote folder of a WebDrive site and runs file operations on it through WDInet
 * engines, with all network work done in AsyncTasks whose results land on the UI thread. onCreate
 * restores saved state and makes an engine; connectToServer runs ConnectTask and then
 * GetDirectoryTask when no engine exists, or GetDirectoryTask alone, which fills objs for
 * ContentListAdapter to draw. Row and toolbar actions start rename, move, delete, create, upload
 * and download tasks that share objs, the engine and the single dialog field, and each task
 * dismisses and nulls that dialog when it finishes. Opening a folder pushes a new DirectoryFrag
 * onto the back stack. Child activities report back through onActivityResult codes 1, 1001 and
 * 1002, and a local "rename-destination" broadcast tells a destination folder's fragment to
 * reload.
 */
package com.norbetia.webdrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDDate;
import com.norbetia.webdrive.wdinet.WDFileSystemObject;
import com.norbetia.webdrive.wdinet.WDInet;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi") public class DirectoryFrag extends Fragment implements
		FragmentManager.OnBackStackChangedListener {
	/**
	 * Set in onAttach; used as the Context for dialogs and as the FragmentManager owner, so it is
	 * valid only while attached.
	 */
	WebDriveActivity context;
	String thisFolder = "/";
	/**
	 * Folders first, each group sorted by display name ignoring case; null means "not loaded",
	 * which forces a full reload in onResume, ConnectTask and GetDirectoryTask.
	 */
	ArrayList<WDFileSystemObject> objs;
	/**
	 * Filled in the server's order before objs is sorted, so its indices do not follow objs.
	 */
	ArrayList<String> names;
	WDSiteParams siteParams;
	ListView contentList;
	TextView txtFolderName;
	TextView txtFolderStats;
	Button btnDisconnect;
	Button btnNewFolder;
	Button btnCancel;
	ImageView btnRefresh;
	Button btnUpload;
	ContentListAdapter adapter;
	/**
	 * The one progress dialog shared by every task; code shows a new one only when this is null
	 * and always nulls it after dismissing, so overlapping tasks reuse the first dialog.
	 */
	ProgressDialog dialog;
	View touchEater;
	/**
	 * Bundle written by onSaveInstanceState and replayed in onResume when the fragment was kept
	 * rather than recreated.
	 */
	Bundle myState = null;
	/**
	 * Set when the listing is stale or a move targeted this folder; onBackStackChanged reloads
	 * only while it is true.
	 */
	boolean needRefresh = false;
	/**
	 * 0 is normal browsing; any other value hides disconnect and stats, lists only folders and
	 * loads on every resume.
	 */
	public int mode;
	// Keep track of file being moved so it can be removed from list to
	// reflect the absence.
	int movingObjectIndex;
	/**
	 * Set by the broadcast receiver so the next GetDirectoryTask skips the modification-date
	 * shortcut and shows its dialog; cleared by that task.
	 */
	boolean forceMoveRefresh = false;
	WDInet engine;
	/**
	 * Suppresses ConnectTask's dialog after the first successful connection or after a state
	 * restore.
	 */
	boolean firstConnection = true;
	String savedStats = null;
	/**
	 * MD5 of the file handed to an external viewer, compared in onActivityResult to see if it
	 * changed.
	 */
	String digest;
	String fileBeingEditted;
	/**
	 * Seconds since the epoch of the last completed GetDirectoryTask; 0 means never loaded or a
	 * reload was forced.
	 */
	long lastTimeCached;
	/**
	 * One entry per download in progress, each with its own connection; rows look themselves up
	 * here by display name.
	 */
	ArrayList<TransferContext> transfers;
	View selectedRow;

	@Override
	public void onAttach(Activity activity) {
		Log.e("directory_frag", "onAttach()");
		super.onAttach(activity);
		context = (WebDriveActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("directory_frag", "onCreate()");
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Must run before createInetEngine below; without a saved Bundle, setSiteParams or
			// setWDInetEngine has to have been called before the fragment is added, or siteParams
			// is null.
			rebuildState(savedInstanceState);
			firstConnection = false;
		}

		// Replaces any engine handed over through setWDInetEngine, so each fragment ends up with
		// its own connection built from the same siteParams.
		engine = (WDInet) siteParams.createInetEngine();

		adapter = new ContentListAdapter(context);
		transfers = new ArrayList<TransferContext>();

		// Paired with the unregister in onDestroy; the receiver marks this fragment for reload
		// when a move lands in its folder.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mMessageReceiver, new IntentFilter("rename-destination"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.directory_fragment, container, false);

		// Clicking outside the dialog ends up in the fragment below
		// so trap and ignore those touches.
		touchEater = view.findViewById(R.id.touchEater);
		// Returning true consumes every touch on the overlay so taps meant to dismiss a dialog
		// don't reach rows underneath.
		touchEater.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		txtFolderStats = (TextView) view.findViewById(R.id.textFolderStats);

		// Restores the stats text saved by onSaveInstanceState so it shows before the first reload
		// finishes.
		if (savedStats != null) {
			if (txtFolderStats != null)
				txtFolderStats.setText(savedStats);
		}
		txtFolderName = (TextView) view.findViewById(R.id.textFolderName);

		// The site's starting folder is titled with the site name; deeper folders use their last
		// path component.
		if (thisFolder.equals(siteParams.strInitialRemoteDir))
			txtFolderName.setText(siteParams.strSiteName);
		else
			txtFolderName.setText(WDUtils
					.WDUTIL_LastPathComponent(thisFolder));

		// allow folder creation

		btnNewFolder = (Button) view.findViewById(R.id.newButton);
		btnNewFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText input = new EditText(context);
				input.setHint(WDUtils.getStringResourceByName(
						"SRT_BTN_NEW_FOLDER", context));
				WDUtils.WDUTIL_DisplayModalTextEntry(context,
						WDUtils.getStringResourceByName(
								"SRT_TXT_CREATE_FOLDER_TITLE", context),
						WDUtils.getStringResourceByName(
								"SRT_TXT_CREATE_FOLDER_PROMPT", context),
						input, WDUtils.getStringResourceByName("SRT_BTN_OK",
								context),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (engine != null) {
									// The new folder's path is thisFolder with the typed name
									// appended; CreateFolderTask then inserts the entry without a
									// full reload.
									String newFolder = WDUtils
											.WDUTIL_AddPathComponent(
													thisFolder, input
															.getEditableText()
															.toString());
									String[] args = { newFolder };
									new CreateFolderTask().execute(args);
								}
							}
						});
			}
		});

		btnDisconnect = (Button) view.findViewById(R.id.disconnectButton);
		btnDisconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WDUtils.WDUTIL_DisplayModalAlert(context, WDUtils
						.getStringResourceByName("SRT_BTN_DISCONNECT",
								context), WDUtils.getStringResourceByName(
						"SRT_TXT_LOGOFF_CONFIRM", context), WDUtils
						.getStringResourceByName("SRT_BTN_DISCONNECT",
								context),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (engine != null) {
									engine.inetDisconnect();
									engine = null;
								}
								// The hosting activity must implement OnWDSiteDisconnectListener
								// or this cast throws.
								OnWDSiteDisconnectListener listener = (OnWDSiteDisconnectListener) getActivity();
								listener.onWDSiteDisconnect();
							}
						});

			}
		});

		btnRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = String.format("%s...",
						WDUtils.WDUTIL_LoadString("SRT_TXT_LOADING"));
				if (dialog == null)
					dialog = ProgressDialog.show(context, "", msg, true);
				// Nulling the list makes ConnectTask chain a GetDirectoryTask and stops
				// GetDirectoryTask from skipping the reload on an unchanged modification date.
				objs = null;
				connectToServer();
			}
		});

		btnCancel = (Button) view.findViewById(R.id.cancelButton);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelUpload();
			}
		});

		btnUpload = (Button) view.findViewById(R.id.uploadButton);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity main = (MainActivity) getActivity();
				String path = "";
				try {
					// If decoding throws, path stays empty and the upload goes ahead with an empty
					// local path.
					path = URLDecoder.decode(main.fileToUpload.getAbsolutePath(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Drops a leading "/file:" (6 characters) left when a file URI string is turned
				// into an absolute path.
				if (path.startsWith("/file:")) {
					path = path.substring(6);
				}
				final String localPath = path;
				// A name clash with any listed entry asks before overwriting; the return stops the
				// unconditional upload below.
				if (objs != null && objs.size() > 0) {
					for (int i = 0; i < objs.size(); i++) {
						WDFileSystemObject obj = objs.get(i);
						if (obj.strDisplayName.equals(WDUtils
								.WDUTIL_LastPathComponent(localPath))) {
							WDUtils.WDUTIL_DisplayModalAlert(
									context,
									WDUtils.getStringResourceByName(
											"WebDrive",
											context),
									String.format(
											WDUtils.getStringResourceByName(
													"SRT_TXT_OVERWRITE_PROMPT",
													context),
											obj.strDisplayName),
									WDUtils.getStringResourceByName(
											"SRT_BTN_OVERWRITE",
											context),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													confirmedUpload(localPath);
												}
											});
							return;
						}
					}
				}
				confirmedUpload(path);
			}
		});

		// In non-zero modes the fragment is a folder picker, so session and stats controls are
		// removed.
		if (mode != 0) {
			btnDisconnect.setVisibility(View.INVISIBLE);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.layoutStats);
			ll.setVisibility(View.GONE);
		}
		contentList = (ListView) view.findViewById(R.id.contentList);
		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openFileSystemObject(position, view);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		Log.e("directory_frag", "onResume()");
		super.onResume();
		context.getSupportFragmentManager().addOnBackStackChangedListener(this);
		if (myState != null) {
			rebuildState(myState);
			myState = null;
		}
		// Staleness check in seconds: e.g. cached at 1000 with a timeout of 300 and now at 1400
		// gives 400 > 300, so a reload is flagged.
		long now = System.currentTimeMillis() / 1000;
		if (objs == null
				|| lastTimeCached == 0
				|| (lastTimeCached > 0 && (now - lastTimeCached) > siteParams.iInetCacheFolderTimeout)) {
			needRefresh = true;
		}
		// Picker modes load on every resume; normal mode waits for onBackStackChanged to act on
		// needRefresh.
		if (mode != 0)
			connectToServer();
		else {			
			MainActivity main = (MainActivity) getActivity();
			// A file queued for upload by MainActivity switches the stats line for the upload and
			// cancel buttons until UploadTask or cancelUpload clears it.
			if (main.fileToUpload != null) {
				btnCancel.setVisibility(View.VISIBLE);
				btnUpload.setVisibility(View.VISIBLE);
				txtFolderStats.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		Log.e("directory_frag", "onPause()");
		super.onPause();
		// A dialog still attached to a paused activity would leak its window, and nulling it lets
		// the next task show a fresh one.
		if (dialog != null) {
			// to prevent window leaks
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onStart() {
		Log.e("directory_frag", "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("directory_frag", "onStop()");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		Log.e("directory_frag", "onDestroy()");

		// Unregistered here, matching onCreate, so the receiver does not outlive the fragment.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				mMessageReceiver);

		context.getSupportFragmentManager().removeOnBackStackChangedListener(
				this);

		// Closes the engine this fragment created in onCreate.
		if (engine != null) {
			engine.inetDisconnect();
			engine = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.e("directory_frag", "onDetach()");
		super.onDetach();
	}

	// save whatever the app state is
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e("directory_frag", "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// Keys must match those read in rebuildState; siteParams travels as JSON and the listing
		// as a parcelable list.
		outState.putString("siteparams", siteParams.toJSON());
		outState.putString("thisfolder", thisFolder);
		outState.putLong("lasttimecached", lastTimeCached);
		outState.putParcelableArrayList("content", objs);
		outState.putStringArrayList("names", names);
		if (txtFolderStats != null) {
			outState.putString("stats", txtFolderStats.getText().toString());
		}
		if (digest != null)
			outState.putString("digest", digest);
		if (fileBeingEditted != null)
			outState.putString("filebeingeditted", fileBeingEditted);

		// Kept so onResume can rebuild from it if the fragment instance survives.
		myState = outState;
	}

	// to be called whenever you come back from an activity you own.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from moveFile's MoveActivity with the chosen folder in "destfolder".
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String destFolder = data.getStringExtra("destfolder");
				// movingObjectIndex still points into objs from when moveFile was called, so the
				// list must not have been reloaded in between.
				WDFileSystemObject movingObject = objs
						.get(movingObjectIndex);
				if (destFolder != null) {
					String oldFileName = WDUtils.WDUTIL_LastPathComponent(movingObject.strVolumePathAndName);
					String newName = WDUtils.WDUTIL_AddPathComponent(destFolder, oldFileName);
					// Four arguments: the third marks a move and the fourth is broadcast so the
					// destination folder reloads.
					String[] args = { Integer.toString(movingObjectIndex),
							newName, "moving", destFolder };
					new RenameTask().execute(args);
				}
			}
			// Reset whatever the result so a stale index is not reused.
			movingObjectIndex = -1;
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				final WDFileSystemObject obj = (WDFileSystemObject) data
						.getParcelableExtra("fileobj");
				if (obj != null) {
					uploadLocalFile(obj);
				}
			}
		} else if (requestCode == 1002) {
			// was an edit done to a locally cached text file?
			if (digest != null && fileBeingEditted != null) {
				try {
					String currentDigest = getMD5Checksum(fileBeingEditted);
					if (!currentDigest.equals(digest)) {
						// they changed!
						if (objs != null) {
							// Every entry whose cache path matches the edited file gets its own
							// upload prompt.
							for (int i = 0; i < objs.size(); i++) {
								final WDFileSystemObject obj = objs.get(i);
								if (fileBeingEditted
										.equals(obj.strCachePathAndName)) {
									WDUtils.WDUTIL_DisplayModalAlert(
											context,
											WDUtils.getStringResourceByName(
													"WebDrive",
													context),
											String.format(
													WDUtils.getStringResourceByName(
															"SRT_TXT_CHANGED_PROMPT",
															context),
													obj.strDisplayName),
											WDUtils.getStringResourceByName(
													"SRT_BTN_UPLOAD",
													context),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													uploadLocalFile(obj);
												}
											});
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Locks orientation for the upload; UploadTask.onPostExecute releases it. The remote path is
	 * the current folder plus the local file's last path component, and the size comes from
	 * File.length at this moment.
	 */
	public void confirmedUpload(String pathOnDevice) {
		lockOrientation();
		WDFileSystemObject obj = new WDFileSystemObject();
		File f = new File(pathOnDevice);
		obj.fileSize = f.length();
		obj.strCachePathAndName = pathOnDevice;

		obj.strVolumePathAndName = WDUtils
				.WDUTIL_AddPathComponent(thisFolder,
						WDUtils.WDUTIL_LastPathComponent(pathOnDevice));

		uploadLocalFile(obj);
	}

	@Override
	public void onBackStackChanged() {
		Log.e("directory_frag", "onBackStackChanged()");
		if (needRefresh && isCurrentFolder()) {
			Log.e("directory_frag", "do conenct to server");
			connectToServer();
		}
	}

	public interface OnWDSiteDisconnectListener {
		public void onWDSiteDisconnect();
	}

	/**
	 * Missing keys yield null strings and lists and a 0 cache time, which makes the next resume
	 * reload.
	 */
	public void rebuildState(Bundle savedInstanceState) {
		String json = savedInstanceState.getString("siteparams");
		siteParams = new WDSiteParams();
		siteParams.initWithJSON(json);
		objs = savedInstanceState.getParcelableArrayList("content");
		names = savedInstanceState.getStringArrayList("names");
		thisFolder = savedInstanceState.getString("thisfolder");
		savedStats = savedInstanceState.getString("stats");

		lastTimeCached = savedInstanceState.getLong("lasttimecached");
		digest = savedInstanceState.getString("digest");
		fileBeingEditted = savedInstanceState.getString("filebeingeditted");
	}

	/**
	 * With no engine the connect task runs first and loads the folder itself only if objs is null;
	 * otherwise the listing task runs directly on the existing engine.
	 */
	public void connectToServer() {
		if (engine == null)
			new ConnectTask().execute();
		else
			new GetDirectoryTask().execute();
	}

	public void setSiteParams(WDSiteParams params) {
		Log.e("directory_frag", "setSiteParams()");
		siteParams = params;
	}

	public void setFolder(String folder) {
		thisFolder = folder;
	}

	/**
	 * Takes siteParams from the engine; onCreate later creates a new engine from those params.
	 */
	public void setWDInetEngine(WDInet engine) {
		this.engine = engine;
		this.siteParams = engine.siteParams;
	}

	/**
	 * Fixes the requested orientation to the current one so the activity is not recreated
	 * mid-transfer; e.g. landscape at ROTATION_270 becomes REVERSE_LANDSCAPE. An orientation
	 * outside both cases leaves 0, the value of SCREEN_ORIENTATION_LANDSCAPE.
	 */
	public void lockOrientation() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();

		int tempOrientation = getActivity().getResources().getConfiguration().orientation;
		int orientation = 0;

		switch (tempOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			break;
		default:
			break;
		}
		// Callers release this with SCREEN_ORIENTATION_UNSPECIFIED when their transfer ends.
		getActivity().setRequestedOrientation(orientation);
	}

	/**
	 * Loads the folder listing, can skip it when the server says the folder is unchanged, and
	 * hands results to the UI in onPostExecute. The Boolean result is false only for a skipped
	 * reload and is not read afterward.
	 */
	private class GetDirectoryTask extends AsyncTask<Void, Void, Boolean> {
		ArrayList<WDFileSystemObject> newObjs;
		ArrayList<String> newNames;
		Exception error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog shows only on a first load or a forced move refresh; later refreshes decide
			// in the background whether to show one.
			if (lastTimeCached == 0 || forceMoveRefresh) {
				String msg = String.format("%s...",
						WDUtils.WDUTIL_LoadString("SRT_TXT_LOADING"));
				if (dialog == null)
					dialog = ProgressDialog.show(context, "", msg, true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			WD_RETCODE rc;
			try {
				if (!forceMoveRefresh) {
					WDFileSystemObject[] fileObjs = { null };
					// Folder properties are fetched first so an unchanged folder can skip the full
					// listing.
					rc = engine.inetGetProperties(thisFolder, fileObjs);
					if (rc == WD_RETCODE.WD_SUCCESS && mode == 0) {
						WDFileSystemObject obj = fileObjs[0];
						WDDate modDate = (WDDate) obj.dictAttributes
								.get("SRT_NSFileModificationDate");
						// conditionally open dialog and do progress
						// here
						long modSec;
						if (modDate != null) {
							SimpleDateFormat sdf = new SimpleDateFormat();
							Log.e("directory_frag", sdf.format(modDate.getTime()));
							// Milliseconds become seconds to match lastTimeCached; a missing date
							// becomes Long.MAX_VALUE so delta is positive and the listing always
							// loads.
							modSec = modDate.getTimeInMillis() / 1000;
						} else {
							modSec = Long.MAX_VALUE;
						}
						long delta = modSec - lastTimeCached;
						Log.e("directory_frag", String.format("delta = %d", delta));
						// E.g. folder modified at 5000 s and cached at 6000 s gives delta -1000,
						// so the cached list stays and no listing is fetched; without a cached
						// list the listing is fetched anyway.
						if (delta < 0 && objs != null)
							return false;
					}

					// A reload of an already cached folder shows the dialog now; the post runs it
					// on the UI thread because this is the background thread.
					if (lastTimeCached > 0) {
						contentList.post(new Runnable() {
							@Override
							public void run() {
								String msg = String.format(
										"%s...",
										WDUtils.WDUTIL_LoadString("SRT_TXT_LOADING"));
								if (dialog == null)
									dialog = ProgressDialog.show(context, "", msg, true);
							}
						});
					}
				} else {
					// A forced refresh skips the date check and clears the flag here, so it
					// applies to one run only.
					forceMoveRefresh = false;
				}
				// One-element arrays act as out parameters filled by inetDirectory.
				@SuppressWarnings("unchecked")
				ArrayList<String>[] arrayOfEntries = new ArrayList[1];
				@SuppressWarnings("unchecked")
				ArrayList<WDFileSystemObject>[] arrayOfObjs = new ArrayList[1];

				rc = engine.inetDirectory(thisFolder, arrayOfEntries,
						arrayOfObjs);
				if (rc == WD_RETCODE.WD_SUCCESS) {
					newObjs = new ArrayList<WDFileSystemObject>();
					newNames = new ArrayList<String>();
					// outside normal mode only folders are listed
					int i;
					for (i = 0; i < arrayOfObjs[0].size(); i++) {
						WDFileSystemObject obj = arrayOfObjs[0].get(i);
						// Entries are filtered before sorting, so newNames keeps only the kept
						// entries in the server's order.
						if (mode == 0 || obj.isFolder()) {
							newObjs.add(obj);
							newNames.add(arrayOfEntries[0].get(i));
						}
					}
					// Case-insensitive sort by display name, then a pass that moves folders ahead
					// while each group keeps that order; e.g. [b.txt, A/, c/] sorts to [A/, b.txt,
					// c/] and ends as [A/, c/, b.txt].
					Collections.sort(newObjs,
							new Comparator<WDFileSystemObject>() {

								@Override
								public int compare(WDFileSystemObject lhs,
										WDFileSystemObject rhs) {
									return lhs.strDisplayName
											.compareToIgnoreCase(rhs.strDisplayName);
								}
							});
					// make a pass through the list and put the folders at the
					// top
					// while still maintaining sort order
					ArrayList<WDFileSystemObject> folders = new ArrayList<WDFileSystemObject>();
					ArrayList<WDFileSystemObject> files = new ArrayList<WDFileSystemObject>();
					for (i = 0; i < newObjs.size(); i++) {
						WDFileSystemObject o = newObjs.get(i);
						if (o.isFolder())
							folders.add(o);
						else
							files.add(o);
					}
					folders.addAll(files);
					newObjs = folders;
				}

			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}

			// Returns true even after an exception; the failure is reported through error instead.
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This is set on every completion without an exception, including a skipped reload
			// (result false) or a listing the server refused. Each such run therefore restarts
			// the timeout that onResume measures.
			if (error == null) {
				lastTimeCached = System.currentTimeMillis() / 1000;
				// newObjs is null when the listing call failed or was skipped, so the old list
				// remains.
				if (newObjs != null) {
					objs = newObjs;
					names = newNames;
				}
			}
			// Runs even after a skipped or failed load so the stats, dialog and list refresh;
			// exceptions from UI updates are swallowed.
			try {
				super.onPostExecute(result);

				updateFolderStats();

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				adapter.notifyDataSetChanged();
				if (error != null)
					WDUtils.WDUTIL_DisplayMessage(context, error.toString());

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Renames or moves one entry on a fresh connection of its own. Arguments are the index into
	 * objs, the new full path, and optionally a third element that marks a move and a fourth
	 * naming the destination folder.
	 */
	private class RenameTask extends AsyncTask<String, Void, WD_RETCODE> {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		String oldName;
		String newName;
		int oldIndex;
		boolean moving = false;
		WDInet localEngine;
		String destFolder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "",
						WDUtils.WDUTIL_LoadString("SRT_TXT_PLEASE_WAIT"),
						true);
			}
		}

		@Override
		protected WD_RETCODE doInBackground(String... params) {
			WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
			oldIndex = Integer.valueOf(params[0]);
			WDFileSystemObject oldObject = objs.get(oldIndex);
			oldName = oldObject.strVolumePathAndName;
			newName = params[1];
			// Any third argument marks a move; its text is not examined.
			if (params.length > 2)
				moving = true;
			if (params.length > 3)
				destFolder = params[3];

			// localEngine starts null on every new task, so a connection is always opened here and
			// closed in onPostExecute.
			if (localEngine == null) {
				localEngine = (WDInet) siteParams
						.createInetEngine();
				rc = localEngine.inetConnect();
			}
			if (rc == WD_RETCODE.WD_SUCCESS) {
				rc = localEngine.inetRename(oldName, newName);
			}
			return rc;
		}

		@Override
		protected void onPostExecute(WD_RETCODE result) {
			super.onPostExecute(result);
			if (result == WD_RETCODE.WD_SUCCESS) {
				// On S3 sites the follow-up runs on mHandler 1500 ms later instead of right away.
				if (siteParams.isServerS3()) {
					// After a delay, issue moving REFRESH on main thread
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (moving) {
								// A moved entry leaves this folder, so it is removed locally
								// instead of reloading.
								objs.remove(oldIndex);
								adapter.notifyDataSetChanged();
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
							}
							else { 
								// A zero cache time makes GetDirectoryTask show its dialog and
								// always reload; that task dismisses the dialog this task opened.
								lastTimeCached = 0;
								new GetDirectoryTask().execute();
							}
						}
					}, 1500);
				} else {
					if (moving) {
						objs.remove(oldIndex);
						adapter.notifyDataSetChanged();
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
					else {
						lastTimeCached = 0;
						new GetDirectoryTask().execute();
					}
				}
				// Tells the fragment for the destination folder, which may be on the back stack,
				// to force a reload when it returns to the top.
				if (destFolder != null) {
					Intent intent = new Intent("rename-destination");
					intent.putExtra("destfolder", destFolder);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (moving) {
					WDUtils.WDUTIL_DisplayModalMessage(
							context,
							"",
							String.format(
									WDUtils.getStringResourceByName(
											"SRT_MSG_MOVE_FAIL", context),
									localEngine.GetLastErrorMessage()));
				} else {
					WDUtils.WDUTIL_DisplayMessage(context,
							localEngine.GetLastErrorMessage());
				}
			}
			// Closes this task's private connection on success and failure alike.
			localEngine.inetDisconnect();
		}
	}

	/**
	 * Deletes one file on the shared engine and removes that same object from objs on success,
	 * without a reload.
	 */
	private class DeleteFileTask extends
			AsyncTask<WDFileSystemObject, Void, WD_RETCODE> {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		WDFileSystemObject deadObj;
		String fileName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "",
						WDUtils.WDUTIL_LoadString("SRT_TXT_PLEASE_WAIT"),
						true);
			}
		}

		@Override
		protected WD_RETCODE doInBackground(WDFileSystemObject... params) {
			deadObj = params[0];
			fileName = deadObj.strVolumePathAndName;
			return engine.inetDeleteFile(fileName);
		}

		@Override
		protected void onPostExecute(WD_RETCODE result) {
			super.onPostExecute(result);
			if (result == WD_RETCODE.WD_SUCCESS) {
				// need to reopen connection
				engine.inetDisconnect();
				objs.remove(deadObj);
				adapter.notifyDataSetChanged();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// The engine's last error message is used as the name of a string resource for the
				// alert text.
				WDUtils.WDUTIL_DisplayModalMessage(context, fileName,
						WDUtils.getStringResourceByName(
								engine.GetLastErrorMessage(), context));
			}
		}
	}

	/**
	 * Deletes one folder the same way DeleteFileTask deletes a file, but through
	 * inetRemoveDirectory and with a "deleting folder" message.
	 */
	private class DeleteFolderTask extends
			AsyncTask<WDFileSystemObject, Void, WD_RETCODE> {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		WDFileSystemObject deadObj;
		String fileName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg = String.format("%s...",
					WDUtils.WDUTIL_LoadString("SRT_TXT_DELETING_FOLDER"));
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "", msg, true);
			}
		}

		@Override
		protected WD_RETCODE doInBackground(WDFileSystemObject... params) {
			deadObj = params[0];
			fileName = deadObj.strVolumePathAndName;
			return engine.inetRemoveDirectory(fileName);
		}

		@Override
		protected void onPostExecute(WD_RETCODE result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == WD_RETCODE.WD_SUCCESS) {
				// need to reopen connection
				engine.inetDisconnect();
				objs.remove(deadObj);
				adapter.notifyDataSetChanged();
			} else {
				WDUtils.WDUTIL_DisplayModalMessage(context, fileName,
						WDUtils.getStringResourceByName(
								engine.GetLastErrorMessage(), context));
			}
		}
	}

	/**
	 * Creates a folder, then fetches its properties so the entry can be drawn without reloading
	 * the whole listing.
	 */
	private class CreateFolderTask extends AsyncTask<String, Void, WD_RETCODE> {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		String fileName;
		WDFileSystemObject newFile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg = String.format("%s...",
					WDUtils.WDUTIL_LoadString("SRT_TXT_CREATING_FOLDER"));
			if (dialog == null)
				dialog = ProgressDialog.show(context, "", msg, true);
		}

		@Override
		protected WD_RETCODE doInBackground(String... params) {
			fileName = params[0];
			WD_RETCODE result = engine.inetCreateDirectory(params[0]);
			if (result == WD_RETCODE.WD_SUCCESS) {
				// need to do more
				WDFileSystemObject[] pNew = { null };
				// If this lookup fails, newFile stays null and the folder only shows after a later
				// reload.
				WD_RETCODE rc = engine.inetGetProperties(fileName, pNew);
				if (rc == WD_RETCODE.WD_SUCCESS) {
					newFile = pNew[0];
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(WD_RETCODE result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == WD_RETCODE.WD_SUCCESS) {
				// insert in sort order
				if (newFile != null) {
					// Finds the first file or the first folder whose name is not below the new
					// one; e.g. [Alpha/, Delta/, file.txt] with "Beta" stops at index 1, keeping
					// folders first and sorted.
					if (objs.size() > 0) {
						int insertIdx;
						// find insertion point in sort order here
						for (insertIdx = 0; insertIdx < objs.size(); insertIdx++) {
							WDFileSystemObject obj = objs.get(insertIdx);
							if (!obj.isFolder() || newFile.strDisplayName
									.compareToIgnoreCase(obj.strDisplayName) <= 0)
								break;
						}
						objs.add(insertIdx, newFile);
					} else {
						objs.add(newFile);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				WDUtils.WDUTIL_DisplayModalMessage(context, "Error Deleting File", fileName);
			}
		}
	}

	/**
	 * Opens the connection and loads the listing only when none is cached; the dialog shows only
	 * for the top fragment's first connection.
	 */
	private class ConnectTask extends AsyncTask<Void, Void, Void> {
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String msg = String.format("%s...",
					WDUtils.WDUTIL_LoadString("SRT_TXT_LOADING"));
			if (dialog == null && isCurrentFolder() && firstConnection)
				dialog = ProgressDialog.show(context, "", msg, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Protocol tracing is switched on for every connection this task makes.
			siteParams.bInetTraceProtocol = true;
			if (engine == null)
				engine = (WDInet) siteParams.createInetEngine();

			rc = engine.inetConnect();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (rc == WD_RETCODE.WD_SUCCESS) {
				firstConnection = false;
				// An existing list is kept on reconnect; only a missing one is fetched.
				if (objs == null) {
					new GetDirectoryTask().execute();
				} else {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			} else {
				// A failed connect only closes the dialog; the user sees no message here.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

	}

	/**
	 * Draws rows straight from objs; getItem and getItemId are placeholders, so rows carry their
	 * data in view tags instead.
	 */
	public class ContentListAdapter extends BaseAdapter {
		public ContentListAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return objs == null ? 0 : objs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final WDFileSystemObject obj = objs.get(position);
			View v = convertView;
			// Recycled rows are reused, which is why every visibility and tag below is reset for
			// each bind.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.directory_item, null);
			}
			TextView title = (TextView) v.findViewById(R.id.textTitle);
			TextView detail = (TextView) v.findViewById(R.id.textDetail);
			title.setText(objs.get(position).strDisplayName);

			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy, hh:mm a");

			WDDate date = (WDDate) objs.get(position).dictAttributes
					.get("SRT_NSFileModificationDate");
			// Folders show only a date; files show a date and a decimal size. Without a
			// modification date the detail text is not set.
			if (date != null) {
				if (objs.get(position).isFolder())
					detail.setText(String.format(WDUtils.getStringResourceByName(
							"SRT_TXT_LAST_MODIFIED",
							context), sdf.format(date.getTime())));
				else
					detail.setText(String.format(WDUtils.getStringResourceByName(
							"SRT_TXT_LAST_MODIFIED_RANGE", context),
							sdf.format(date.getTime()),
							humanReadableByteCount(objs.get(position).fileSize,
									true)));
			}
			v.setTag(objs.get(position));
			ImageView icon = (ImageView) v.findViewById(R.id.imgIcon);
			// A failed icon lookup hides the icon instead of failing the row.
			try {
				icon.setImageResource(objs.get(position).GetIconResource(
						context));
			} catch (Exception e1) {
				icon.setVisibility(View.GONE);
			}

			// set defaults
			ProgressBar pbar = (ProgressBar) v.findViewById(R.id.progressDownload);
			pbar.setVisibility(View.GONE);
			v.findViewById(R.id.imgPencil).setVisibility(View.VISIBLE);
			v.findViewById(R.id.imgCancel).setVisibility(View.GONE);
			final int index = position;
			
			final ImageView pencil = (ImageView) v.findViewById(R.id.imgPencil);
			final ImageView cancel = (ImageView) v.findViewById(R.id.imgCancel);
			
			RelativeLayout folderAction = (RelativeLayout) v
					.findViewById(R.id.folderAction);
			// Only normal mode gets the per-row action button; picker modes hide it.
			if (mode == 0) {
				folderAction.setTag(objs.get(position));
	
				// Downloads are matched by display name, so a row that scrolls back into view
				// finds its running transfer.
				TransferContext tc = isDownloading(obj.strDisplayName);
				if (tc != null) {
					pencil.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					folderAction.setTag(tc);
					ProgressBar pbarSelected = (ProgressBar) v
							.findViewById(R.id.progressDownload);
					pbarSelected.setVisibility(View.VISIBLE);

					TextView txtSelectedProgress = (TextView) v
							.findViewById(R.id.textDetail);
					txtSelectedProgress
							.setText(String.format(WDUtils
									.getStringResourceByName(
											"SRT_TXT_TRANSFER_PROGRESS",
											context), 0, tc.connection.llTotalBytes));
					// The transfer now points at this recycled view, and its progress handler is
					// replaced to draw here.
					tc.selectedRow = v;
					
					if (tc.connection != null) {
						tc.connection.mProgressHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								long currentBytes;
								if (msg.what == 1001) {
									if (tc.selectedRow != null && tc.connection != null) {
										ProgressBar pbarSelected;
										TextView txtSelectedProgress;
										try {
											currentBytes = (Long) msg.obj;
											// Percent done is bytes so far times 100 over the
											// total, e.g. 250000 of 1000000 gives 25; a zero total
											// throws and is caught below.
											int prog = (int) (currentBytes * 100 / tc.connection.llTotalBytes);
											pbarSelected = (ProgressBar) tc.selectedRow
													.findViewById(R.id.progressDownload);
											pbarSelected.setProgress(prog);
		
											txtSelectedProgress = (TextView) tc.selectedRow
													.findViewById(R.id.textDetail);
											txtSelectedProgress
													.setText(String
															.format(WDUtils
																	.getStringResourceByName(
																			"SRT_TXT_TRANSFER_PROGRESS",
																			context),
																	currentBytes,
																	tc.connection.llTotalBytes));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						};
					}
	
				} else {
					// clear all references to this node
					for (int i = 0; i < transfers.size(); i++) {
						TransferContext t = transfers.get(i);
						if (t.selectedRow == v) {
							t.selectedRow = null;
						}
					}
				}
				folderAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The visible cancel icon decides between the action menu and cancelling
						// this row's download.
						if (cancel.getVisibility() != View.VISIBLE) {
							final WDFileSystemObject obj = (WDFileSystemObject) v
									.getTag();
							// PopupMenu needs API 14; older devices get a list dialog.
							if (Build.VERSION.SDK_INT >= 14) {
								PopupMenu m = new PopupMenu(context, v);
								m.inflate(R.menu.file_interaction);
	
								m.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										if (item.getItemId() == R.id.menu_rename) {
											// index is the row position captured at bind time, so
											// rename and move act on whatever objs holds there
											// when the menu is used.
											renameFile(index);
										}
										if (item.getItemId() == R.id.menu_move) {
											moveFile(index);
										}
										if (item.getItemId() == R.id.menu_delete) {
											deleteFile(obj);
										}
										if (item.getItemId() == R.id.menu_info) {
											getFileInfo(obj);
										}
										return false;
									}
								});
								m.show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								// Choices are Move, Rename, Delete, Info, so which values 0 to 3
								// map to those actions below.
								CharSequence[] choices = {
										WDUtils.getStringResourceByName(
												"SRT_BTN_MOVE",
												context),
										WDUtils.getStringResourceByName(
												"SRT_BTN_RENAME",
												context),
										WDUtils.getStringResourceByName(
												"SRT_BTN_DELETE",
												context),
										WDUtils.getStringResourceByName(
												"SRT_BTN_INFO",
												context) };
	
								builder.setItems(choices,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (which == 1) {
													renameFile(index);
												}
												if (which == 0) {
													moveFile(index);
												}
												if (which == 2) {
													deleteFile(obj);
												}
												if (which == 3) {
													getFileInfo(obj);
												}
											}
										});
								builder.create().show();
							}
						} else { // cancel case
							TransferContext tc = (TransferContext) v.getTag();
							if (tc.dtask != null) {
								// inetInterrupt breaks the blocked transfer;
								// DownloadTask.onCancelled then restores the row and drops the
								// transfer.
								tc.dtask.cancel(true);
								tc.connection.inetInterrupt();
							}
						}	
					}
				});
			} else {
				folderAction.setVisibility(View.GONE);
			}
			return v;
		}

	}

	/**
	 * Uploads one local file on a new engine and then reloads the folder. Progress arrives through
	 * mHandler as code 1002 in bytes against a dialog whose maximum is the file size.
	 */
	public class UploadTask extends AsyncTask<WDFileSystemObject, Void, Void> {
		WDFileSystemObject obj;
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		String errorMessage;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(WDFileSystemObject... params) {
			obj = params[0];
			// The dialog must be built on the UI thread, so it is posted from this background
			// thread.
			contentList.post(new Runnable() {
				@Override
				public void run() {
					if (dialog == null) {
						dialog = new ProgressDialog(context);
						dialog.setTitle("Uploading...");
						dialog.setMessage(obj.strDisplayName);
						dialog.setIndeterminate(false);
						dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						dialog.setMax((int) obj.fileSize);
						dialog.show();
					}
				}
			});
			WDInet engine = (WDInet) siteParams.createInetEngine();
			if (engine != null) {
				engine.mProgressHandler = mHandler;
				rc = engine.inetUpload(obj.strVolumePathAndName,
						obj.strCachePathAndName);
				if (rc != WD_RETCODE.WD_SUCCESS)
					errorMessage = engine.GetLastErrorMessage();
				engine.inetDisconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MainActivity main = (MainActivity) getActivity();
			// Clears MainActivity's pending upload and restores the stats line whatever the
			// result.
			main.fileToUpload = null;
			btnCancel.setVisibility(View.GONE);
			btnUpload.setVisibility(View.GONE);
			txtFolderStats.setVisibility(View.VISIBLE);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Releases the orientation lock taken in confirmedUpload.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if (rc != WD_RETCODE.WD_SUCCESS)
				WDUtils.WDUTIL_DisplayModalMessage(context, obj.strVolumePathAndName,
						WDUtils.getStringResourceByName(errorMessage, context));
			// Nulling the list makes the following GetDirectoryTask fetch the listing even if the
			// folder date looks unchanged.
			objs = null;
			new GetDirectoryTask().execute();
		}
	}

	/**
	 * Downloads one file on the TransferContext's own connection, then opens it or reports the
	 * error, and resets the row in onPostExecute or onCancelled.
	 */
	public class DownloadTask extends
			AsyncTask<TransferContext, Void, WD_RETCODE> {
		TransferContext tc;
		String localFileName;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected WD_RETCODE doInBackground(TransferContext... params) {
			WD_RETCODE retcode = WD_RETCODE.WD_SUCCESS;

			tc = params[0];
			localFileName = new String(tc.args[1]);
			// args[0] is the remote path and args[1] the local cache path; args[2], the
			// modification stamp, is not read here.
			retcode = tc.connection.inetDownload(tc.args[0], tc.args[1]);

			return retcode;
		}

		@Override
		protected void onPostExecute(WD_RETCODE result) {
			super.onPostExecute(result);

			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			if (tc.connection != null) {
				String errormsg;
				WDFileSystemObject obj = tc.fsObj;
				if (result == WD_RETCODE.WD_SUCCESS) {

					// Clearing the cache date makes GetTimeInCache read it again for the newly
					// written file.
					obj.dtCacheDate = null;
					obj.GetTimeInCache(); // make sure we have time in the
											// cache now
					openDocument(obj);
				} else {
					errormsg = String
							.format(WDUtils
									.getStringResourceByName(
											"SRT_MSG_DOWNLOAD_FAIL",
											context),
									obj.strDisplayName);
					WDUtils.WDUTIL_DisplayModalMessage(
							context, obj.strDisplayName,
							WDUtils.getStringResourceByName(
									tc.connection.GetLastErrorMessage(),
									context));

					// Reset the cache time so the directory is reloaded.
					lastTimeCached = 0;
					new GetDirectoryTask().execute();
				}

				// The row is reset only if it is still bound to this transfer; a recycled row was
				// detached in getView.
				if (tc.selectedRow != null) {
					tc.selectedRow.findViewById(R.id.progressDownload)
							.setVisibility(View.GONE);
					tc.selectedRow.findViewById(R.id.imgPencil).setVisibility(View.VISIBLE);
					tc.selectedRow.findViewById(R.id.imgCancel).setVisibility(View.GONE);
					
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM/dd/yy, hh:mm a");

					WDDate date = (WDDate) obj.dictAttributes
							.get("SRT_NSFileModificationDate");
					TextView detail = (TextView) tc.selectedRow
							.findViewById(R.id.textDetail);
					if (date != null) {
						detail.setText(String.format(WDUtils
								.getStringResourceByName(
										"SRT_TXT_LAST_MODIFIED_RANGE",
										context), sdf.format(date
								.getTime()), humanReadableByteCount(
								obj.fileSize, true)));
					}
					// The button is tagged with the file again so the next tap opens the menu
					// instead of cancelling.
					tc.selectedRow.findViewById(R.id.folderAction).setTag(obj);
					tc.selectedRow = null;
				}
				
				tc.connection.inetDisconnect();
				// Removing the transfer lets isDownloading and the pre-API-11 single-download rule
				// see it as finished.
				transfers.remove(tc);
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
		/**
		 * Runs instead of onPostExecute after the cancel icon is tapped, and releases the
		 * orientation lock the same way.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			if (tc.selectedRow != null) {
				tc.selectedRow.findViewById(R.id.progressDownload)
						.setVisibility(View.GONE);
				tc.selectedRow.findViewById(R.id.imgPencil).setVisibility(View.VISIBLE);
				tc.selectedRow.findViewById(R.id.imgCancel).setVisibility(View.GONE);
				
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM/dd/yy, hh:mm a");
				WDFileSystemObject obj = tc.fsObj;
				WDDate date = (WDDate) obj.dictAttributes
						.get("SRT_NSFileModificationDate");
				TextView detail = (TextView) tc.selectedRow
						.findViewById(R.id.textDetail);
				if (date != null) {
					detail.setText(String.format(WDUtils
							.getStringResourceByName(
									"SRT_TXT_LAST_MODIFIED_RANGE",
									context), sdf.format(date
							.getTime()), humanReadableByteCount(
							obj.fileSize, true)));
				}
				tc.selectedRow.findViewById(R.id.folderAction).setTag(obj);
				tc.selectedRow = null;
				
				// The partially written local file is deleted so it won't be opened later as a
				// cached copy.
				File path = new File(localFileName);
				boolean junked = path.delete();
				
				Log.e("directory_frag", String.format("%s junked = %s",
						obj.strCachePathAndName, Boolean.toString(junked)));
			}
			
			tc.connection.inetDisconnect();
			transfers.remove(tc);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	/**
	 * Runs when a cached copy exists: fetches current properties and either opens the cached file
	 * or downloads it again.
	 */
	private class GetPropertiesTask extends
			AsyncTask<TransferContext, Void, WD_RETCODE> {
		WDFileSystemObject obj;
		int position;
		View view;
		WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;
		WDFileSystemObject[] args = { null };
		long lastDownloaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected WD_RETCODE doInBackground(TransferContext... params) {
			TransferContext tc = params[0];
			obj = tc.fsObj;
			position = tc.position;
			view = tc.selectedRow;
			lastDownloaded = tc.lastDownloaded;
			return engine.inetGetProperties(obj.strVolumePathAndName, args);
		}

		@Override
		protected void onPostExecute(WD_RETCODE result) {
			super.onPostExecute(result);
			if (result == WD_RETCODE.WD_SUCCESS) {
				WDFileSystemObject propObj = args[0];
				WDDate cdate = (WDDate) propObj.dictAttributes
						.get("SRT_NSFileCreationDate");
				String ftype = (String) propObj.dictAttributes.get("NSFileType");
				WDDate mdate = (WDDate) propObj.dictAttributes
						.get("SRT_NSFileModificationDate");
				// The freshness check needs a file type and at least one date; otherwise the file
				// is always downloaded.
				if ((mdate != null || cdate != null) && ftype != null) { // ah, so if it is a file...
					WDDate mod = mdate;
					if (mdate == null) // if no "mod" then it must be a folder
										// or there is no Last-Modified header
										// from the server.
						mod = cdate;
					// The row's entry is replaced with the fresh properties before
					// fetchSelectedFile reads objs at the same position.
					objs.remove(position);
					objs.add(position, propObj);
					TextView detail = (TextView) view
							.findViewById(R.id.textDetail);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM/dd/yy, hh:mm a");
					detail.setText(String.format(
							WDUtils.getStringResourceByName(
									"SRT_TXT_LAST_MODIFIED_RANGE",
									context),
							sdf.format(mod.getTime()),
							humanReadableByteCount(
									objs.get(position).fileSize, true)));
					long modstamp = mod.getTimeInMillis();

					// Server modification time minus the cached file's time, in seconds; e.g.
					// server at 10:00:00 and cache at 10:05:00 gives -300, so an equal-sized
					// cached copy is opened without downloading.
					int delta = (int) ((modstamp - lastDownloaded) / 1000);
					if (delta < 0 && propObj.fileSize == obj.fileSize)
						openDocument(obj);
					else
						fetchSelectedFile(position, view);
				} else {
					fetchSelectedFile(position, view);
				}
			} else {
				// As in DownloadTask, a failed lookup shows the engine's error and forces a folder
				// reload.
				WDUtils.WDUTIL_DisplayModalMessage(context, obj.strDisplayName, WDUtils.getStringResourceByName(engine.GetLastErrorMessage(), context));
				// Reset the cache time so the directory is reloaded.
				lastTimeCached = 0;
				new GetDirectoryTask().execute();
			}
		}
	}

	private void openFileSystemObject(final int position, final View view) {
		WDFileSystemObject obj = objs.get(position);
		// Folders open in a new fragment that replaces this one on the back stack; files are
		// opened or downloaded.
		if (obj.isFolder()) {
			// go get em
			DirectoryFrag newFrag = new DirectoryFrag();
			newFrag.setWDInetEngine(engine);
			newFrag.setFolder(WDUtils.WDUTIL_AddPathComponent(
					thisFolder, obj.strDisplayName));
			newFrag.mode = mode;
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frag_content, newFrag, "directory_frag")
					.addToBackStack(this.getTag());
			transaction.commit();
		} else {
			String ext = WDUtils
					.WDUTIL_PathExtension(obj.strDisplayName);
			// Files with these extensions are not downloaded; their "WebDrive_altLlink" attribute
			// is opened as a link in a viewer.
			for (int i = 0; i < googleExtensions.length; i++) {
				String testExt = googleExtensions[i];
				if (testExt.equals(ext)) {
					String url = (String) obj.dictAttributes.get("WebDrive_altLlink");
					Intent in = new Intent(Intent.ACTION_VIEW);
					in.setData(Uri.parse(url));
					startActivity(in);
					return;
				}
			}
			// Tapping a file already downloading does nothing; the row's cancel icon handles it.
			TransferContext tc = isDownloading(obj.strDisplayName);
			if (tc == null) {
				String localPath = obj.strCachePathAndName;
				File f = new File(localPath);
				if (!f.exists()) {
					fetchSelectedFile(position, view);
				} else {
					// The cached file's last-modified time is passed along for GetPropertiesTask
					// to compare with the server's.
					long downloaded = f.lastModified();
					TransferContext tc1 = new TransferContext();
					tc1.fsObj = obj;
					tc1.position = position;
					tc1.selectedRow = view;
					tc1.lastDownloaded = downloaded;
					TransferContext[] params1 = { tc1 };
					new GetPropertiesTask().execute(params1);
				}
			}
		}
	}

	/**
	 * Starts a download of the entry at position into its cache path, drawing progress in the
	 * given row view. Only entries whose NSFileType is "NSFileTypeRegular" are downloaded; a null
	 * type throws here.
	 */
	public void fetchSelectedFile(final int position, View view) {
		lockOrientation();
		WDFileSystemObject obj = objs.get(position);
		final String localPath = obj.strCachePathAndName;
		WDDate mod = (WDDate) obj.dictAttributes
				.get("SRT_NSFileModificationDate");
		long modstamp;
		if (mod != null) {
			modstamp = mod.getTimeInMillis();
		} else
			modstamp = Long.MAX_VALUE;
		
		String[] args = { obj.strVolumePathAndName, localPath,
				Long.toString(modstamp) };
		String ftype = (String) obj.dictAttributes.get("NSFileType");
		if (ftype.equals("NSFileTypeRegular")) {
			// use separate connection and AsyncTask to force concurrency
			if (Build.VERSION.SDK_INT >= 11 || (Build.VERSION.SDK_INT < 11 && transfers.size() == 0)) {
				final TransferContext tc = new TransferContext();
				// Added before the connection is checked; DownloadTask removes it when finished or
				// cancelled.
				transfers.add(tc); 	// add to list of outstanding download transfers
				tc.connection = (WDInet) siteParams
						.createInetEngine();
				
				if (tc.connection != null) {
					view.findViewById(R.id.imgPencil).setVisibility(View.GONE);
					view.findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
					
					RelativeLayout folderAction = (RelativeLayout) view
							.findViewById(R.id.folderAction);
					folderAction.setTag(tc);
					ProgressBar pbarSelected = (ProgressBar) view
							.findViewById(R.id.progressDownload);
					pbarSelected.setProgress(0);
					pbarSelected.setVisibility(View.VISIBLE);

					TextView txtSelectedProgress = (TextView) view
							.findViewById(R.id.textDetail);
					txtSelectedProgress
							.setText(String.format(WDUtils
									.getStringResourceByName(
											"SRT_TXT_TRANSFER_PROGRESS",
											context), 0, tc.connection.llTotalBytes));

					tc.strDisplayName = obj.strDisplayName;
					tc.selectedRow = view;
					tc.args = args;
					tc.fsObj = obj;
					// The total comes from the listed file size so the handler below can compute a
					// percentage.
					tc.connection.llTotalBytes = obj.fileSize;
					// This handler lives on the UI thread, so the connection's progress messages
					// (code 1001, byte count in obj) can touch views directly.
					tc.connection.mProgressHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							long currentBytes;
							if (msg.what == 1001) {
								if (tc.selectedRow != null && tc.connection != null) {
									ProgressBar pbarSelected;
									TextView txtSelectedProgress;
									try {
										currentBytes = (Long) msg.obj;
										int prog = (int) (currentBytes * 100 / tc.connection.llTotalBytes);
										pbarSelected = (ProgressBar) tc.selectedRow
												.findViewById(R.id.progressDownload);
										pbarSelected.setProgress(prog);

										txtSelectedProgress = (TextView) tc.selectedRow
												.findViewById(R.id.textDetail);
										txtSelectedProgress
												.setText(String
														.format(WDUtils
																.getStringResourceByName(
																		"SRT_TXT_TRANSFER_PROGRESS",
																		context),
																currentBytes,
																tc.connection.llTotalBytes));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					};

					tc.dtask = new DownloadTask();
					if (Build.VERSION.SDK_INT >= 11) {
						tc.dtask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, tc);
					} else
						tc.dtask.execute(tc);
				}
			}
		}
	}

	/**
	 * Returns the first transfer with this display name, or null when none matches.
	 */
	public TransferContext isDownloading(String displayName) {
		for (TransferContext tc: transfers) {
			if (tc.strDisplayName.equals(displayName)) {
				return tc;
			}
		}
		return null;
	}

	public void moveFile(int idx) {
		movingObjectIndex = idx;
		Intent intent = new Intent();
		intent.setClass(getActivity(), MoveActivity.class);
		intent.putExtra("siteparams", siteParams);
		// Request code 1 routes MoveActivity's chosen folder to the move branch of
		// onActivityResult.
		startActivityForResult(intent, 1); // the "1" is a code that is returned
											// by the activity so we know WHAT
											// activity is returning.
	}

	public void renameFile(final int idx) {
		final int index = idx;
		WDFileSystemObject obj = objs.get(index);
		final String oldName = obj.strVolumePathAndName;
		final boolean isFolder = obj.isFolder();
		final EditText input = new EditText(context);
		input.setText(WDUtils.WDUTIL_LastPathComponent(obj.strVolumePathAndName));
		// Preselects the name without its extension, e.g. "report.pdf" selects the first 6
		// characters; a name with no dot gets no selection.
		int stop = WDUtils.WDUTIL_LastPathComponent(obj.strVolumePathAndName).lastIndexOf(".");
		if (stop != -1) {
			input.setSelection(0, stop);
		}
		WDUtils
				.WDUTIL_DisplayModalTextEntry(
						context,
						WDUtils.getStringResourceByName("SRT_TXT_RENAME_TITLE",
								context),
						String.format(WDUtils.getStringResourceByName(
								"SRT_TXT_RENAME_PROMPT", context),
								WDUtils.WDUTIL_LastPathComponent(obj.strVolumePathAndName)),
						input, WDUtils.getStringResourceByName("SRT_BTN_OK",
								context),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (engine != null) {
									String newName = input.getEditableText()
											.toString();
									// The new name stays in the old parent folder; folders get a
									// trailing slash, presumably as the engine expects folder
									// paths.
									newName = WDUtils
											.WDUTIL_AddPathComponent(
													WDUtils.WDUTIL_DeleteLastPathComponent(oldName),
													newName);
									if (isFolder)
										newName = WDUtils
												.WDUTIL_AddSlash(newName);
									// Two arguments only, so RenameTask treats this as a rename
									// and reloads the folder.
									String[] args = {
											Integer.toString(index), newName };
									new RenameTask().execute(args);
								}
							}
						});

	}

	public void deleteFile(final WDFileSystemObject obj) {
		final WDFileSystemObject thisObj = obj;

		WDUtils
				.WDUTIL_DisplayModalAlert(
						context,
						WDUtils.getStringResourceByName("SRT_TXT_DELETE_TITLE",
								context),
						String.format(WDUtils.getStringResourceByName(
								"SRT_TXT_DELETE_PROMPT", context),
								obj.strVolumePathAndName),
						WDUtils.getStringResourceByName("SRT_BTN_DELETE",
								context),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Nothing happens if the engine was cleared by a disconnect.
								if (engine != null) {
									// are we folder or file?
									if (thisObj.isFolder())
										new DeleteFolderTask().execute(thisObj);
									else
										new DeleteFileTask().execute(thisObj);
								}
							}
						});
	}

	public void getFileInfo(WDFileSystemObject obj) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FileInfoActivity.class);
		intent.putExtra("fileobject", obj);
		this.startActivity(intent);
	}

	/**
	 * Formats a byte count with one decimal, in 1000-based (kB, MB) or 1024-based (KiB, MiB)
	 * units. E.g. 1536000 with si gives exp = floor(log 1536000 / log 1000) = 2, so "M" and 1.536
	 * shown as "1.5 MB"; 2048 binary gives "2.0 KiB"; anything below the unit prints as "n B".
	 */
	public String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		String s;
		if (bytes < unit)
			s = bytes + " B";
		else {
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
					+ (si ? "" : "i");
			s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		return s;
	}

	/**
	 * Counts files and their total size; the folder count is all entries minus files, e.g. 3 files
	 * of 1200 bytes and 2 folders give "1.2 kB", 3, 2.
	 */
	public void updateFolderStats() {
		int fileCount = 0;
		long byteCount = 0;
		int totalObjects = 0;
		try {
			for (WDFileSystemObject obj : objs) {
				if (!obj.isFolder()) {
					fileCount++;
					byteCount += obj.fileSize;
				}
			}
			totalObjects = objs.size();
			
		} catch (Exception e) {
			// objs may be null or modified while iterating
			e.printStackTrace();
		}
		// Runs even after a caught exception, showing zero counts when the list could not be read.
		txtFolderStats.setText(String.format(WDUtils.getStringResourceByName(
				"SRT_TXT_DIR_STATS", context),
				humanReadableByteCount(byteCount, true), fileCount,
				totalObjects - fileCount));
	}

	/**
	 * True only when this instance is the fragment currently shown in frag_content.
	 */
	private boolean isCurrentFolder() {
		Fragment top = context.getSupportFragmentManager().findFragmentById(R.id.frag_content);
		return (top == this);
	}

	String[] googleExtensions = { "gdoc", "gsheet", "gdraw", "gform", "gslides" };

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("destfolder");
			Log.d("receiver", "Got message: " + message + " thisFolder = "
					+ thisFolder);
			// The destination path must equal thisFolder exactly for this fragment to reload.
			if (message.equals(thisFolder)) {
				// something was moved into this folder, so reload it.
				Log.e("match receiver", "Got message: " + message);
				// Both flags are needed: needRefresh lets onBackStackChanged reload, and
				// forceMoveRefresh bypasses the unchanged-date shortcut.
				forceMoveRefresh = true;
				needRefresh = true;
			}
		}
	};

	/**
	 * Streams the whole file through MD5 in 1024-byte chunks; read returns -1 at end of file,
	 * which ends the loop.
	 */
	public byte[] createChecksum(String filename) throws Exception {
		InputStream fis = new FileInputStream(filename);

		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);

		fis.close();
		return complete.digest();
	}

	public String getMD5Checksum(String filename) throws Exception {
		byte[] b = createChecksum(filename);
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair, e.g.
			// byte 0x0A gives "10a" then "0a"; 16 bytes give 32 characters.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public void openDocument(WDFileSystemObject obj) {
		String name = obj.strCachePathAndName;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

		File file = new File(name);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(
				file).toString());

		// Extensions listed in the site's text extensions open in the built-in editor with request
		// code 1001; everything else goes to an external viewer with code 1002.
		if (siteParams.strIOSTextExtensions.contains(extension)) {
			Intent editIntent = new Intent(getActivity(),
					FileEditActivity.class);
			editIntent.putExtra("fileobject", obj);
			startActivityForResult(editIntent, 1001);
		} else {
			try {
				PackageManager pm = getActivity().getPackageManager();
				File tstFile = new File("filename");
				Intent tstIntent = new Intent(Intent.ACTION_VIEW);
				tstIntent.setData(Uri.fromFile(tstFile));
				String mimetype = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(extension);
				if (!extension.equalsIgnoreCase("") && mimetype != null)
					intent.setDataAndType(Uri.fromFile(file), mimetype);
				else
					intent.setDataAndType(Uri.fromFile(file), "text/*");
				ResolveInfo info = pm.resolveActivity(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

				// The digest is taken before launching so onActivityResult code 1002 can tell
				// whether the viewer changed the file.
				digest = getMD5Checksum(name);
				fileBeingEditted = name;

				if (info != null) {
					startActivityForResult(intent, 1002);
				} else {
					WDUtils.WDUTIL_DisplayMessage(context,
							WDUtils.WDUTIL_LoadString("SRT_TXT_NO_APP"));
				}
			} catch (ActivityNotFoundException ex) {
				WDUtils.WDUTIL_DisplayMessage(context,
						WDUtils.WDUTIL_LoadString("SRT_TXT_NO_APP"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void uploadLocalFile(final WDFileSystemObject obj) {
		// This local array shadows the objs field; it only wraps the object for UploadTask's
		// varargs.
		WDFileSystemObject[] objs = { obj };
		new UploadTask().execute(objs);
	}

	/**
	 * Runs on the UI thread. Code 1001 draws download progress in selectedRow using the shared
	 * engine's total; code 1002 sets the upload dialog's progress in bytes, and is ignored when no
	 * dialog is showing.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long currentBytes;
			
			if (msg.what == 1001) {
				if (selectedRow != null && engine != null) {
					ProgressBar pbarSelected;
					TextView txtSelectedProgress;
					try {
						currentBytes = (Long) msg.obj;
						int prog = (int) (currentBytes * 100 / engine.llTotalBytes);
						pbarSelected = (ProgressBar) selectedRow
								.findViewById(R.id.progressDownload);
						pbarSelected.setProgress(prog);
	
						txtSelectedProgress = (TextView) selectedRow
								.findViewById(R.id.textDetail);
						txtSelectedProgress
								.setText(String
										.format(WDUtils
												.getStringResourceByName(
														"SRT_TXT_TRANSFER_PROGRESS",
														context),
												currentBytes,
												engine.llTotalBytes));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1002
					&& dialog != null) {
				currentBytes = (Long) msg.obj;
				Log.e("directory_frag", String.format("Upload bytes = %d",
						currentBytes));
				dialog.setProgress((int) currentBytes);
			}
		}
	};

	/**
	 * Drops MainActivity's pending upload, resets its notice flag and swaps the upload controls
	 * back to the stats line.
	 */
	public void cancelUpload() {
		MainActivity main = (MainActivity) getActivity();
		main.fileToUpload = null;
		main.userToldAboutUpload = false;
		btnCancel.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);
		txtFolderStats.setVisibility(View.VISIBLE);
	}
}
