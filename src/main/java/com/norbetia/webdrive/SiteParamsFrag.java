/*
 * Edits the activity's shared working site profile: onCreateView shows only the fields the server
 * type uses, and storeFields copies them back before another screen opens, on pause and on save.
 * save checks the name, the host and that no other profile has the name, then for a cloud type
 * while bAuthSuccess is false runs SignInTask. Its onPostExecute, on the UI thread, calls
 * completeSave, or flags it for onResume when paused. completeSave writes the profile, drops the
 * old one after a rename, pops this screen, clears MainActivity.workingParams and tells the
 * parent. Dropbox signs in over two passes joined by pendingToken; the other cloud types go
 * through WDInetOAUTH.
 */
package com.norbetia.webdrive;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDInetOAUTH;
import com.norbetia.webdrive.wdinet.WDInetOAuth1;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.util.ArrayList;

/**
 * Edits one site profile: name, server, port, user, password (and whether to keep it), and the
 * initial remote folder, as far as the protocol uses them. The profile being edited is the
 * activity's workingParams, which the advanced, cache and SFTP-list screens also edit; a new one
 * is made from the protocol key when there is none.
 *
 * Save writes the profile (dropping the old one when the site was renamed) and tells the fragment
 * tagged parentSiteTag. Cloud sites (Google Drive, Dropbox, Box, OneDrive, OneDrive for Business)
 * are signed in before their first save.
 */
public class SiteParamsFrag extends Fragment implements WDInetOAUTH.WDInetOAUTHListener {

	/**
	 * Implemented by the host activity. It asks nothing of it beyond hosting the screens that share
	 * MainActivity.workingParams.
	 */
	public interface AdvancedSettings {
	}

	// OAuth client settings. The placeholders must be replaced by the registered app's values; the
	// Box and OneDrive for Business ones match the placeholders their engines use to refresh.
	static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	static final String DROPBOX_REQUEST_TOKEN_URL = "https://api.dropbox.com/1/oauth/request_token";
	/**
	 * The %s takes the URI-encoded request token.
	 */
	static final String DROPBOX_AUTHORIZE_URL = "https://www.dropbox.com/1/oauth/authorize?oauth_token=%s";
	/**
	 * Used on the second pass, passed to WDInetOAuth1 through the same requestTokenURL field as
	 * the request-token URL.
	 */
	static final String DROPBOX_ACCESS_TOKEN_URL = "https://api.dropbox.com/1/oauth/access_token";

	/**
	 * Tag of the fragment told of the save or cancel; with none, cancel only pops the back stack.
	 */
	public String parentSiteTag;
	/**
	 * Profile name when editing began, empty or null for a new site. save lets the site keep its
	 * own name, and completeSave deletes the profile under this name after a rename.
	 */
	public String oldSiteName;
	/**
	 * Set by a successful sign-in; only while it is false does save on a cloud site sign in first.
	 */
	public boolean bAuthSuccess = false;

	String protocolKey;
	/**
	 * Same object as MainActivity.workingParams, so edits from the advanced and cache screens land
	 * here too.
	 */
	WDSiteParams workingParams;

	// Dropbox request token waiting for the user to approve it in the browser.
	String pendingToken;
	/**
	 * Both are kept in the instance state, so the second pass still finds them if the activity was
	 * recreated while the browser was in front.
	 */
	String pendingTokenSecret;

	EditText siteName;
	EditText hostName;
	EditText port;
	EditText userName;
	EditText password;
	CheckBox savePassword;
	EditText remoteDir;

	ProgressDialog progress;
	SignInTask signInTask;
	/**
	 * Set when sign-in finished while this screen was not resumed; onResume then runs
	 * completeSave.
	 */
	boolean saveOnResume = false;

	/**
	 * The protocol key goes in the arguments, which the framework restores on recreation.
	 */
	public static SiteParamsFrag newInstance(String protocolKey) {
		SiteParamsFrag frag = new SiteParamsFrag();
		Bundle args = new Bundle();
		args.putString("protocol", protocolKey);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		protocolKey = (getArguments() != null) ? getArguments().getString("protocol") : null;
		if (protocolKey == null) {
			protocolKey = "";
		}

		if (savedInstanceState != null) {
			parentSiteTag = savedInstanceState.getString("parentsitetag");
			oldSiteName = savedInstanceState.getString("oldsitename");
			bAuthSuccess = savedInstanceState.getBoolean("authsuccess");
			pendingToken = savedInstanceState.getString("pendingtoken");
			pendingTokenSecret = savedInstanceState.getString("pendingtokensecret");
		}

		MainActivity main = (MainActivity) getActivity();
		// An existing working profile is kept, so returning from another settings screen or from
		// recreation keeps the edits; only when there is none is a blank one made from the
		// protocol key.
		if (main.workingParams == null) {
			main.workingParams = new WDSiteParams(protocolKey);
		}
		workingParams = main.workingParams;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("parentsitetag", parentSiteTag);
		outState.putString("oldsitename", oldSiteName);
		outState.putBoolean("authsuccess", bAuthSuccess);
		outState.putString("pendingtoken", pendingToken);
		outState.putString("pendingtokensecret", pendingTokenSecret);
	}

	/**
	 * Server type as an int; -1 when strSiteServerType is missing or not a number, which matches
	 * none of the cases below.
	 */
	int siteType() {
		try {
			return Integer.parseInt(workingParams.strSiteServerType);
		} catch (Exception e) {
			return -1;
		}
	}

	boolean isCloud() {
		return workingParams.isServerGDrive() || workingParams.isServerDropBox() || workingParams.isServerBox()
				|| workingParams.isServerSkyDrive() || workingParams.isServerSkyDrivePro();
	}

	boolean usesHost() {
		int t = siteType();
		// True for non-cloud types other than 5, and for 11 whatever isCloud says.
		return (!isCloud() && t != 5) || t == 11;
	}

	boolean usesPort() {
		int t = siteType();
		// Only the listed types have a port; -1 and any other type hide the port row and leave the
		// stored port untouched.
		return t == 0 || t == 1 || t == 2 || t == 3 || t == 4 || t == 6 || t == 13;
	}

	String protocolLabelName() {
		switch (siteType()) {
		case 0: return "SRT_LBL_FTP";
		case 1: return "SRT_LBL_WEBDAV";
		case 2: return "SRT_LBL_SECURE_FTP";
		case 4: return "SRT_LBL_SFTP";
		case 5: return "SRT_LBL_AMAZON";
		case 6: return "SRT_LBL_SECURE_WEBDAV";
		case 7: return "SRT_LBL_GOOGLE";
		case 9: return "SRT_LBL_DROPBOX";
		case 10: return "SRT_LBL_SKYDRIVE";
		case 11: return "SRT_LBL_SKYDRIVEPRO";
		case 12: return "SRT_LBL_BOX";
		case 13: return "SRT_LBL_CORNERSTONE";
		}
		// Types without a label name (3, 8, -1 and others) fall back to the profile's own protocol
		// name.
		return null;
	}

	String str(String name) {
		return WDUtils.getStringResourceByName(name, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.siteparams_fragment, container, false);

		// Consumes every touch on this layout so none pass through to views beneath it.
		view.findViewById(R.id.layoutSiteParams).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		TextView protocol = (TextView) view.findViewById(R.id.textProtocol);
		String label = protocolLabelName();
		protocol.setText(label != null ? str(label) : workingParams.GetSiteProtocolName());
		((ImageView) view.findViewById(R.id.imgProtocol)).setImageResource(workingParams.GetSiteIconResourceId());

		siteName = (EditText) view.findViewById(R.id.siteName);
		hostName = (EditText) view.findViewById(R.id.siteHost);
		port = (EditText) view.findViewById(R.id.sitePort);
		userName = (EditText) view.findViewById(R.id.siteUser);
		password = (EditText) view.findViewById(R.id.sitePassword);
		savePassword = (CheckBox) view.findViewById(R.id.sitePasswordSave);
		remoteDir = (EditText) view.findViewById(R.id.siteRemoteDir);

		boolean cloud = isCloud();
		view.findViewById(R.id.siteHostRow).setVisibility(usesHost() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.sitePortRow).setVisibility(usesPort() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.siteUserRow).setVisibility(cloud ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.sitePasswordRow).setVisibility(cloud ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.signInButton).setVisibility(cloud ? View.VISIBLE : View.GONE);
		if (workingParams.isServerS3()) {
			((TextView) view.findViewById(R.id.labelSiteUser)).setText(str("SRT_LBL_SP_ACCESS_KEY"));
			((TextView) view.findViewById(R.id.labelSitePassword)).setText(str("SRT_LBL_SP_SECRET_KEY"));
		}

		siteName.setText(workingParams.strSiteName);
		hostName.setText(workingParams.strSiteHostNameOrIP);
		// The default port is the hint; the field stays empty while the default is in use, and
		// storeFields maps empty back to the default.
		port.setHint(Integer.toString(workingParams.getDefaultPort()));
		port.setText(workingParams.bSiteUseDefPort ? "" : workingParams.strSitePort);
		userName.setText(workingParams.strSiteUsername);
		// Cloud profiles keep tokens in the password, so it is never put on screen.
		if (!cloud) {
			password.setText(workingParams.GetSitePassword());
		}
		savePassword.setChecked(workingParams.bSiteSavePassword);
		remoteDir.setText(workingParams.strSiteRemoteDir);

		view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});

		view.findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeFields();
				signIn(false);
			}
		});

		view.findViewById(R.id.advancedButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// storeFields first, so the next screen reads the typed values from the shared
				// workingParams.
				storeFields();
				openScreen(new AdvancedSettingsFrag(), "adv_settings_frag");
			}
		});

		view.findViewById(R.id.cacheButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeFields();
				openScreen(new CacheSettingsFrag(), "cache_settings_frag");
			}
		});

		view.findViewById(R.id.exportButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeFields();
				Intent intent = new Intent(getActivity(), ExportActivity.class);
				// Carries the profile as storeFields just left it.
				intent.putExtra("siteparams", workingParams);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.supportButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeFields();
				// A copy, so the wizard's test settings stay out of the profile.
				WDSiteParams copy = new WDSiteParams(workingParams);
				SupportIntroFrag newFrag = new SupportIntroFrag();
				newFrag.setSiteParams(copy);
				// The wizard's cancel and result screens pop back to this entry.
				((MainActivity) getActivity()).supportWizardCancelId = openScreen(newFrag, "support_intro_frag");
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Finishes a save that sign-in completed while this screen was paused.
		if (saveOnResume) {
			saveOnResume = false;
			completeSave();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps typed values in workingParams, which the activity saves across recreation.
		storeFields();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running doInBackground end but keeps onPostExecute from running
		// against a destroyed fragment.
		if (signInTask != null) {
			signInTask.cancel(false);
			signInTask = null;
		}
		dismissProgress();
	}

	/**
	 * Replaces this screen in frag_content and pushes a back-stack entry named by this fragment's
	 * tag; returns the commit id, which the support wizard uses to pop back.
	 */
	int openScreen(Fragment fragment, String tag) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frag_content, fragment, tag);
		transaction.addToBackStack(getTag());
		return transaction.commit();
	}

	/**
	 * Copies the shown fields into workingParams. Fields the protocol hides are left alone, so the
	 * tokens cloud sites keep in the password fields are not touched.
	 */
	void storeFields() {
		// With no view nothing is read, so such a call leaves workingParams as it was.
		if (siteName == null || getView() == null) {
			return;
		}
		workingParams.strSiteName = siteName.getText().toString().trim();
		if (usesHost()) {
			workingParams.strSiteHostNameOrIP = hostName.getText().toString().trim();
		}
		if (usesPort()) {
			String p = port.getText().toString().trim();
			String def = Integer.toString(workingParams.getDefaultPort());
			// Any non-number, empty included, becomes the default; with a default of 21, "" and
			// "21" both set bSiteUseDefPort, while "2121" clears it.
			try {
				Integer.parseInt(p);
			} catch (NumberFormatException e) {
				p = def;
			}
			workingParams.bSiteUseDefPort = p.equals(def);
			workingParams.strSitePort = p;
		}
		if (!isCloud()) {
			workingParams.strSiteUsername = userName.getText().toString().trim();
			workingParams.SetSitePassword(password.getText().toString());
			workingParams.bSiteSavePassword = savePassword.isChecked();
		}
		workingParams.strSiteRemoteDir = remoteDir.getText().toString().trim();
		// The initial folder always follows the remote folder field.
		workingParams.strInitialRemoteDir = workingParams.strSiteRemoteDir;
	}

	void save() {
		storeFields();

		if (workingParams.strSiteName.length() == 0) {
			WDUtils.WDUTIL_DisplayMessage(getActivity(), str("SRT_MSG_SP_NEED_NAME"));
			return;
		}
		// Host is required only where its row is shown.
		if (usesHost() && workingParams.strSiteHostNameOrIP.length() == 0) {
			WDUtils.WDUTIL_DisplayMessage(getActivity(), str("SRT_MSG_SP_NEED_HOST"));
			return;
		}
		ArrayList<WDSiteParams> profiles = WDSiteParams.enumSiteProfiles();
		for (int i = 0; i < profiles.size(); i++) {
			String other = profiles.get(i).strSiteName;
			// Names clash ignoring case, but the site's own old name, matched exactly, is skipped:
			// renaming "Home" to "HOME" passes, while a new site named "home" fails against an
			// existing "Home".
			if (other.equalsIgnoreCase(workingParams.strSiteName) && !other.equals(oldSiteName)) {
				WDUtils.WDUTIL_DisplayMessage(getActivity(), String.format(str("SRT_MSG_SP_NAME_EXISTS"), other));
				return;
			}
		}

		// signIn(true) runs completeSave itself once sign-in succeeds.
		if (isCloud() && !bAuthSuccess) {
			signIn(true);
			return;
		}
		completeSave();
	}

	void completeSave() {
		// A failed write keeps the screen open with the edits intact.
		if (workingParams.saveParams() != WD_RETCODE.WD_SUCCESS) {
			WDUtils.WDUTIL_DisplayMessage(getActivity(), str("SRT_MSG_SP_SAVE_FAILED"));
			return;
		}
		// The old profile is removed only after the new one is written, and only when the name
		// changed.
		if (oldSiteName != null && oldSiteName.length() > 0 && !oldSiteName.equals(workingParams.strSiteName)) {
			WDSiteParams.deleteSiteProfile(oldSiteName);
		}
		oldSiteName = workingParams.strSiteName;

		MainActivity main = (MainActivity) getActivity();
		FragmentManager fm = main.getSupportFragmentManager();
		// Pops this screen, then clears workingParams so the next editor starts from a fresh
		// profile.
		fm.popBackStack();
		main.workingParams = null;

		Fragment parent = (parentSiteTag != null) ? fm.findFragmentByTag(parentSiteTag) : null;
		// The parent hears of completion after this screen is popped.
		if (parent instanceof WebDriveSiteChangeListener) {
			((WebDriveSiteChangeListener) parent).siteCreationCompleted();
		}
	}

	/**
	 * The parent pops this screen (and, for a new site, the protocol list).
	 */
	void cancel() {
		MainActivity main = (MainActivity) getActivity();
		FragmentManager fm = main.getSupportFragmentManager();
		main.workingParams = null;

		Fragment parent = (parentSiteTag != null) ? fm.findFragmentByTag(parentSiteTag) : null;
		if (parent instanceof WebDriveSiteChangeListener) {
			((WebDriveSiteChangeListener) parent).siteCreationCancelled();
		} else {
			fm.popBackStack();
		}
	}

	// Sign-in

	void signIn(boolean saveAfter) {
		// One sign-in at a time; another tap while one runs is ignored.
		if (signInTask != null) {
			return;
		}
		// The dialog is cancelable; cancelling it cancels the task so its result is never applied.
		progress = ProgressDialog.show(getActivity(), "", str("SRT_TXT_PLEASE_WAIT"), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (signInTask != null) {
							signInTask.cancel(false);
							signInTask = null;
						}
					}
				});
		signInTask = new SignInTask(saveAfter);
		signInTask.execute();
	}

	void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void launchBrowserWithURL(final String URL) {
		if (getActivity() == null) {
			return;
		}
		// Called from the sign-in thread (by dropbox, and by WDInetOAUTH through its listener), so
		// the browser is started on the UI thread, and only if the activity is still there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
				}
			}
		});
	}

	/**
	 * OAuth2 endpoints and client for the site's type: authorization URL, token URL, scope, client
	 * id, client secret.
	 */
	String[] oauth2Settings() {
		// Types 11 and 12 carry an empty scope, which doInBackground then leaves unset.
		switch (siteType()) {
		case 7:
			return new String[] { "https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token",
					"https://www.googleapis.com/auth/drive", "YOUR_GOOGLE_CLIENT_ID", "YOUR_GOOGLE_CLIENT_SECRET" };
		case 10:
			return new String[] { "https://login.live.com/oauth20_authorize.srf", "https://login.live.com/oauth20_token.srf",
					"wl.signin wl.offline_access wl.skydrive_update", "YOUR_ONEDRIVE_CLIENT_ID", "YOUR_ONEDRIVE_CLIENT_SECRET" };
		case 11:
			return new String[] { "https://login.windows.net/common/oauth2/authorize", "https://login.windows.net/common/oauth2/token",
					"", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET" };
		case 12:
			return new String[] { "https://www.box.com/api/oauth2/authorize", "https://www.box.com/api/oauth2/token",
					"", "YOUR_BOX_CLIENT_ID", "YOUR_BOX_CLIENT_SECRET" };
		}
		// Any other type, -1 included, has no OAuth2 settings and sign-in fails.
		return null;
	}

	static String dropboxAuthorization(String token, String tokenSecret) {
		// PLAINTEXT signing: the signature is the app secret, "&", then the token secret, empty
		// when there is none; the token part appears only when a token is given. E.g. token t and
		// secret s end with oauth_token="t", oauth_signature="<app secret>&s".
		String s = String.format("OAuth oauth_version=\"1.0\", oauth_signature_method=\"PLAINTEXT\", oauth_consumer_key=\"%s\"", DROPBOX_APP_KEY);
		if (token != null) {
			s += String.format(", oauth_token=\"%s\"", token);
		}
		return s + String.format(", oauth_signature=\"%s&%s\"", DROPBOX_APP_SECRET, tokenSecret == null ? "" : tokenSecret);
	}

	// Sign-in results. BROWSER (Dropbox only): the request token went to the browser, and the user
	// approves it there, then signs in again.
	static final int FAILED = 0;
	static final int SIGNED_IN = 1;
	static final int BROWSER = 2;

	/**
	 * Runs the sign-in off the UI thread.
	 */
	class SignInTask extends AsyncTask<Void, Void, Integer> {
		final boolean saveAfter;
		/**
		 * Captured when the task is made, so results go to the profile that was being edited when
		 * sign-in began.
		 */
		final WDSiteParams params = workingParams;

		SignInTask(boolean saveAfter) {
			this.saveAfter = saveAfter;
		}

		@Override
		protected Integer doInBackground(Void... args) {
			try {
				if (params.isServerDropBox()) {
					return dropbox();
				}
				String[] cfg = oauth2Settings();
				if (cfg == null) {
					return FAILED;
				}
				WDInetOAUTH oauth = new WDInetOAUTH();
				oauth.listener = SiteParamsFrag.this;
				oauth.setServerAuthURL(cfg[0]);
				oauth.setServerTokenURL(cfg[1]);
				// An empty scope or secret is not passed on.
				if (cfg[2].length() > 0) {
					oauth.setAuthorizationScope(cfg[2]);
				}
				oauth.setClientId(cfg[3]);
				if (cfg[4].length() > 0) {
					oauth.setClientSecret(cfg[4]);
				}
				String auth = oauth.getAuthorization();
				String access = oauth.getAccessToken();
				// If getAccessToken gives nothing, the token is taken from the authorization value
				// by stripping a leading "Bearer ", e.g. "Bearer abc" → "abc".
				if ((access == null || access.length() == 0) && auth != null) {
					access = auth.replaceFirst("^Bearer\\s+", "");
				}
				if (access == null || access.length() == 0) {
					return FAILED;
				}
				String refresh = oauth.getRefreshToken();
				// Access token goes in the site password and refresh token in the certificate
				// password, both marked to be saved so the profile write keeps them.
				params.SetSitePassword(access);
				params.SetSiteCertPassword(refresh == null ? "" : refresh);
				params.bSiteSavePassword = true;
				params.bSiteSaveCertPassword = true;
				return SIGNED_IN;
			} catch (Exception e) {
				e.printStackTrace();
				return FAILED;
			}
		}

		/**
		 * First call: fetch a request token and open the approval page. Next call: trade the approved
		 * token for the access token, kept as "token|secret" in the username and as the ready-made
		 * Authorization value in the password.
		 */
		Integer dropbox() {
			WDInetOAuth1 oauth1 = new WDInetOAuth1();
			oauth1.siteParams = params;
			String[] token = new String[1];
			String[] secret = new String[1];
			// No pending token means this is the first pass.
			if (pendingToken == null) {
				oauth1.requestTokenURL = DROPBOX_REQUEST_TOKEN_URL;
				oauth1.setAuthorization(dropboxAuthorization(null, null));
				// Request token and secret come back through the one-element arrays.
				if (oauth1.fetchRequestToken(token, secret) != WD_RETCODE.WD_SUCCESS || token[0] == null) {
					return FAILED;
				}
				pendingToken = token[0];
				pendingTokenSecret = secret[0];
				launchBrowserWithURL(String.format(DROPBOX_AUTHORIZE_URL, Uri.encode(pendingToken)));
				// The tokens now wait in pendingToken and pendingTokenSecret; the user approves in
				// the browser and signs in again to trade them.
				return BROWSER;
			}
			oauth1.requestTokenURL = DROPBOX_ACCESS_TOKEN_URL;
			oauth1.setAuthorization(dropboxAuthorization(pendingToken, pendingTokenSecret));
			// Cleared before the exchange, so whether it works or not the next sign-in starts
			// again from a new request token.
			pendingToken = null;
			pendingTokenSecret = null;
			if (oauth1.fetchRequestToken(token, secret) != WD_RETCODE.WD_SUCCESS || token[0] == null || secret[0] == null) {
				return FAILED;
			}
			params.strSiteUsername = token[0] + "|" + secret[0];
			params.SetSitePassword(dropboxAuthorization(token[0], secret[0]));
			params.bSiteSavePassword = true;
			return SIGNED_IN;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so a new sign-in can start even if the activity is gone.
			signInTask = null;
			dismissProgress();
			if (getActivity() == null) {
				return;
			}
			if (result == SIGNED_IN) {
				bAuthSuccess = true;
				if (saveAfter) {
					// The browser may still be in front; fragment transactions wait for onResume.
					if (isResumed()) {
						completeSave();
					} else {
						saveOnResume = true;
					}
				} else {
					WDUtils.WDUTIL_DisplayMessage(getActivity(), str("SRT_MSG_SP_SIGNIN_OK"));
				}
			} else if (result == BROWSER) {
				// After Dropbox's first pass the user still has to approve and sign in again.
				WDUtils.WDUTIL_DisplayMessage(getActivity(), str("SRT_MSG_SP_SIGNIN_BROWSER"));
			} else {
				WDUtils.WDUTIL_DisplayMessage(getActivity(), str("SRT_MSG_SP_SIGNIN_FAILED"));
			}
		}
	}
}
