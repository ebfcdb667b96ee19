/*
 * Edits the advanced connection options of one site on a form whose layout, widgets and dialogs
 * are chosen by the string code in workingParams.strSiteServerType. The widgets are filled from
 * localParams, a working copy built from the activity's workingParams, and that copy is written as
 * JSON in onSaveInstanceState so it can be rebuilt in onCreate after recreation. Save clears the
 * cancelling flag and pops the back stack, and the onPause that follows writes the widget values
 * into the shared workingParams. Cancel, or any pause not preceded by Save, leaves workingParams
 * untouched. Where the layout has cipher and MAC buttons, they open SftpListSettingsFrag, and the
 * edited lists return through onSftpSettingsChanged into localParams.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.util.ArrayList;

/**
 * The host must be a MainActivity, because onCreate casts getActivity() to read its workingParams;
 * implementing the SFTP listener is how edited cipher and MAC lists get back into localParams.
 */
public class AdvancedSettingsFrag extends Fragment
		implements SftpListSettingsFrag.OnSftpSettingsChangedListener {

	/**
	 * Widget fields are bound in onCreateView only for the controls the chosen layout holds; the
	 * others keep what they held before, null on a fresh instance, so code that touches a widget
	 * of another server type must expect null.
	 */
	EditText remoteDir;
	EditText port;
	EditText timeout;
	CheckBox keepAlives;
	CheckBox usePassive;
	CheckBox useMLST;
	CheckBox useMLSD;
	CheckBox forceUTF8;
	CheckBox useDefault;
	CheckBox useHTTPS;
	CheckBox useDISPLAYNAME;
	CheckBox useGETLASTMODIFIED;
	CheckBox useALLPROP;
	CheckBox addSLASH;
    CheckBox useS3Virtual;
	TextView secureMode;
	TextView authScheme;
    TextView protocolVersion;

    CheckBox protoP;
    CheckBox ccc;

	/**
	 * The same object the activity holds, not a copy of it, so the assignments in onPause change
	 * the host's site settings directly.
	 */
	WDSiteParams workingParams;
	/**
	 * Scratch settings that the widgets, dialogs and list screens edit; built from the JSON text
	 * of workingParams or of saved state rather than by assignment, and reaching workingParams
	 * only through the field-by-field writes in onPause.
	 */
	WDSiteParams localParams;

	/**
	 * True except between a Save click and the next onPause; onPause commits only while it is
	 * false, and onResume sets it back to true each time this fragment is shown.
	 */
	boolean cancelling = true;

	/**
	 * Held in fields so the item-click handler created inside each dialog can dismiss the dialog
	 * that contains it.
	 */
	AlertDialog secureModeDialog;
	AlertDialog authSchemeDialog;
    AlertDialog protocolDialog;

    /**
     * Set to this fragment on every onResume.
     */
    AdvancedSettingsFrag self;

	@Override
	public void onAttach(Activity activity) {
		// Lifecycle steps are logged under the WDAdv tag at error level.
		Log.e("WDAdv", "onAttach()");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("WDAdv", "onCreate()");
		super.onCreate(savedInstanceState);		
		// Unchecked cast to MainActivity; the reference is shared, so this is the object onPause
		// later edits.
		workingParams = ((MainActivity)getActivity()).workingParams;

		// After a recreation, the edits held in localParams come back from the JSON that
		// onSaveInstanceState stored under "localparams", so changes not yet saved survive, for
		// example, a rotation.
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("localparams");
			if (json != null) {
				localParams = new WDSiteParams().initWithJSON(json);
			}
		}

		// First creation, or saved state without the key: start from the current workingParams
		// values. onCreate runs once per instance, so a return from the SFTP list screen, which
		// recreates only the view, keeps the localParams edits.
		if (localParams == null) {
			localParams = new WDSiteParams().initWithJSON(workingParams.toJSON());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Timeout text that does not parse as an int, such as an empty field, is replaced by the
		// last stored timeout before the branches below call parseInt on it; with iInetCmdTimeout
		// 30, an empty field becomes "30".
		if (timeout != null) {
			try {
				Integer.parseInt(timeout.getText().toString());
			}
			catch (NumberFormatException e) {
				timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			}
		}
		// Each branch copies the widgets of one server type's layout into localParams and writes
		// it as JSON; the port text is copied only when the default-port box is clear, so with the
		// box checked the stored port stays as the useDefault listener set it.
		if (workingParams.strSiteServerType.equals(Integer.toString(0))) {
			localParams.strSiteRemoteDir = remoteDir.getText().toString();
			localParams.bSiteUseDefPort = useDefault.isChecked();
			if (!useDefault.isChecked())
				localParams.strSitePort = port.getText().toString();

			localParams.bSiteFtpPasv = usePassive.isChecked();
			localParams.bSiteFtpMLSTEnabled = useMLST.isChecked();
			localParams.bSiteFtpMLSDEnabled = useMLSD.isChecked();
			localParams.bFeatCanUTF8 = forceUTF8.isChecked();
			localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
			outState.putString("localparams", localParams.toJSON());
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(2))) {
			localParams.strSiteRemoteDir = remoteDir.getText().toString();
			localParams.bSiteUseDefPort = useDefault.isChecked();
			if (!useDefault.isChecked())
				localParams.strSitePort = port.getText().toString();

			localParams.bSiteFtpPasv = usePassive.isChecked();
			localParams.bSiteFtpMLSTEnabled = useMLST.isChecked();
			localParams.bSiteFtpMLSDEnabled = useMLSD.isChecked();
			localParams.bFeatCanUTF8 = forceUTF8.isChecked();
			localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
			localParams.bSiteFtpProtP = protoP.isChecked();
			localParams.bSiteFtpCCC = ccc.isChecked();
			outState.putString("localparams", localParams.toJSON());
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(4))) {
			// Widgets are copied only once remoteDir has been bound by onCreateView; localParams
			// is written to the bundle either way.
			if(remoteDir != null) {
				localParams.strSiteRemoteDir = remoteDir.getText().toString();
				localParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					localParams.strSitePort = port.getText().toString();

				localParams.bFeatCanUTF8 = forceUTF8.isChecked();
				localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
				// Maps the displayed text "3" to "6" back to a version number; any other text
				// leaves iSiteSftpProtoVersion as it was.
				if(protocolVersion.getText().equals(Integer.toString(3))) {
					localParams.iSiteSftpProtoVersion = 3;
				} else if(protocolVersion.getText().equals(Integer.toString(4))) {
					localParams.iSiteSftpProtoVersion = 4;
				} else if(protocolVersion.getText().equals(Integer.toString(5))) {
					localParams.iSiteSftpProtoVersion = 5;
				} else if(protocolVersion.getText().equals(Integer.toString(6))) {
					localParams.iSiteSftpProtoVersion = 6;
				}
			}

			outState.putString("localparams", localParams.toJSON());
		}
		else if (localParams.strSiteServerType.equals(Integer.toString(6))) {
			localParams.bSiteUseDefPort = useDefault.isChecked();
			if (!useDefault.isChecked())
				localParams.strSitePort = port.getText().toString();

			localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
			localParams.bHttpKeepAlive = keepAlives.isChecked();

			// The AUTHSSL label gives 1, AUTHTLS gives 2 and NONE gives 0; a label matching none
			// of them leaves iHttpSslMode unchanged.
			if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity())))
				localParams.iHttpSslMode = 1;
			else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity())))
				localParams.iHttpSslMode = 2;
			else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity())))
				localParams.iHttpSslMode = 0;

			// Auth labels map to 0 for BASIC, 1 for DIGEST, 2 for NTLM and 3 for NEGOTIATE, the
			// same numbering onResume and onCreateView turn back into labels.
			if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity())))
				localParams.iHttpAuthScheme = 0;
			else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity())))
				localParams.iHttpAuthScheme = 1;
			else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity())))
				localParams.iHttpAuthScheme = 2;
			else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity())))
				localParams.iHttpAuthScheme = 3;
			outState.putString("localparams",localParams.toJSON());
		}
		else if (localParams.strSiteServerType.equals(Integer.toString(1)) ||
				localParams.strSiteServerType.equals(Integer.toString(13))) {
			localParams.bSiteUseDefPort = useDefault.isChecked();
			if (!useDefault.isChecked())
				localParams.strSitePort = port.getText().toString();

			localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
			localParams.bHttpKeepAlive = keepAlives.isChecked();
			localParams.bSiteDavUseALLPROP = useALLPROP.isChecked();
			localParams.bSiteDavUseDISPLAYNAME = useDISPLAYNAME.isChecked();
			localParams.bSiteDavUseGETLASTMODIFIED = useGETLASTMODIFIED.isChecked();
			localParams.bSiteDavAddTrailingSlash = addSLASH.isChecked();

			// With HTTPS cleared, mode 0 is stored whatever the secure-mode label shows; with it
			// checked, the label is mapped as for type 6.
			if (useHTTPS.isChecked()) {
				if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity())))
					localParams.iHttpSslMode = 1;
				else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity())))
					localParams.iHttpSslMode = 2;
				else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity())))
					localParams.iHttpSslMode = 0;
			} else
				localParams.iHttpSslMode = 0;

			if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity())))
				localParams.iHttpAuthScheme = 0;
			else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity())))
				localParams.iHttpAuthScheme = 1;
			else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity())))
				localParams.iHttpAuthScheme = 2;
			else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity())))
				localParams.iHttpAuthScheme = 3;

			outState.putString("localparams",localParams.toJSON());
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(5))) {
			localParams.bSiteUseDefPort = useDefault.isChecked();
			if (!useDefault.isChecked())
				localParams.strSitePort = port.getText().toString();

			localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
			localParams.bSiteS3UseVirtualHosting = useS3Virtual.isChecked();
			outState.putString("localparams",localParams.toJSON());
		}
	}

	/**
	 * Runs after onCreateView on first display and again on every return to this fragment, so the
	 * widgets are refilled from localParams each time; unlike onCreateView, it also reveals the
	 * port row when a custom port is set.
	 */
	@Override
	public void onResume() {
		Log.e("WDAdv", "onResume()");
		super.onResume();
		self = this;
		// From here on, any pause not preceded by Save, including moving to the SFTP list screen,
		// leaves workingParams alone.
		cancelling = true;

		if (workingParams.strSiteServerType.equals("0")) {
			remoteDir.setText(localParams.strSiteRemoteDir);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			// A custom port is shown by making the row that holds the port field visible; with the
			// default port the row keeps the visibility the layout or the useDefault listener gave
			// it.
			if (!useDefault.isChecked()) {
				port.setText(localParams.strSitePort);
				View row = getView().findViewById(R.id.portRow);
				row.setVisibility(View.VISIBLE);
			}
			usePassive.setChecked(localParams.bSiteFtpPasv);
			useMLST.setChecked(localParams.bSiteFtpMLSTEnabled);
			useMLSD.setChecked(localParams.bSiteFtpMLSDEnabled);
			forceUTF8.setChecked(localParams.bFeatCanUTF8);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(2))) {
			remoteDir.setText(localParams.strSiteRemoteDir);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			if (!useDefault.isChecked()) {
				port.setText(localParams.strSitePort);
				View row = getView().findViewById(R.id.portRow);
				row.setVisibility(View.VISIBLE);
			}
			usePassive.setChecked(localParams.bSiteFtpPasv);
			useMLST.setChecked(localParams.bSiteFtpMLSTEnabled);
			useMLSD.setChecked(localParams.bSiteFtpMLSDEnabled);
			forceUTF8.setChecked(localParams.bFeatCanUTF8);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			protoP.setChecked(localParams.bSiteFtpProtP);
			ccc.setChecked(localParams.bSiteFtpCCC);
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(4))) {
			remoteDir.setText(localParams.strSiteRemoteDir);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			if (!useDefault.isChecked()) {
				View row = getView().findViewById(R.id.portRow);
				row.setVisibility(View.VISIBLE);
				port.setText(localParams.strSitePort);
			}
			forceUTF8.setChecked(localParams.bFeatCanUTF8);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			// The stored version is shown as plain digits, the same form the saving code compares
			// against.
			protocolVersion.setText(Integer.toString(localParams.iSiteSftpProtoVersion));
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(6))) {
			port.setText(localParams.strSitePort);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			if (!useDefault.isChecked()) {
				View row = getView().findViewById(R.id.portRow);
				row.setVisibility(View.VISIBLE);
			}
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			keepAlives.setChecked(localParams.bHttpKeepAlive);
			try {
				useALLPROP.setChecked(localParams.bSiteDavUseALLPROP);
				useDISPLAYNAME.setChecked(localParams.bSiteDavUseDISPLAYNAME);
				useGETLASTMODIFIED.setChecked(localParams.bSiteDavUseGETLASTMODIFIED);
				addSLASH.setChecked(localParams.bSiteDavAddTrailingSlash);
			} catch (Exception e) {
				// these checkboxes may be missing from the layout
			}

			// Refreshes the secure-mode label from iHttpSslMode, so a choice made in the type 6
			// dialog, which writes localParams at once, shows again after returning.
			setSecureModeFromHttpSslMode();

			// Auth schemes 0 to 3 select the matching localized label; any other value leaves the
			// label text as it is.
			switch (localParams.iHttpAuthScheme) {
			case 0:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity()));
				break;
			case 1:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity()));
				break;
			case 2:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity()));
				break;
			case 3:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity()));
				break;
			}
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(1)) ||
				workingParams.strSiteServerType.equals(Integer.toString(13))) {
			port.setText(localParams.strSitePort);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			if (!useDefault.isChecked()) {
				View row = getView().findViewById(R.id.portRow);
				row.setVisibility(View.VISIBLE);
			}
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			keepAlives.setChecked(localParams.bHttpKeepAlive);
			try {
				useALLPROP.setChecked(localParams.bSiteDavUseALLPROP);
				useDISPLAYNAME.setChecked(localParams.bSiteDavUseDISPLAYNAME);
				useGETLASTMODIFIED.setChecked(localParams.bSiteDavUseGETLASTMODIFIED);
				addSLASH.setChecked(localParams.bSiteDavAddTrailingSlash);
			} catch (Exception e) {
				// these checkboxes may be missing from the layout
			}
			// Any non-zero iHttpSslMode, such as 1 or 2, shows HTTPS as on; only then are the
			// secure-mode row revealed and its label set.
			useHTTPS.setChecked(localParams.iHttpSslMode == 0 ? false : true);
			if (useHTTPS.isChecked()) {
				View row = this.getView().findViewById(R.id.httpsRow);
				row.setVisibility(View.VISIBLE);
				setSecureModeFromHttpSslMode();
			}

			switch (localParams.iHttpAuthScheme) {
			case 0:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity()));
				break;
			case 1:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity()));
				break;
			case 2:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity()));
				break;
			case 3:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity()));
				break;
			}
		}
		else if (workingParams.strSiteServerType.equals(Integer.toString(5))) {
			port.setText(localParams.strSitePort);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			if (!useDefault.isChecked()) {
				port.setText(localParams.strSitePort);
				View row = getView().findViewById(R.id.portRow);
				row.setVisibility(View.VISIBLE);
			}
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			// useS3Virtual is filled only here, not when the view is built.
			useS3Virtual.setChecked(localParams.bSiteS3UseVirtualHosting);
		}
	}

	@Override
	public void onPause() {
		Log.e("WDAdv", "onPause() - Finish = " + Boolean.toString(cancelling));

		super.onPause();

		// Commits only after Save. Non-numeric timeout or port text is first swapped for the
		// field's hint, which is the default port or "30", so the timeout parseInt calls below
		// succeed; an empty timeout becomes "30" and is stored as 30.
		if (!cancelling) {
			//Validate timeout and port
			if (timeout != null) {
				try {
					Integer.parseInt(timeout.getText().toString());
				}
				catch (NumberFormatException e) {
					timeout.setText(timeout.getHint());
				}
			}
			if (port != null) {
				try {
					Integer.parseInt(port.getText().toString());
				}
				catch (NumberFormatException e) {
					port.setText(port.getHint());
				}
			}


			// With the default-port box checked, the port comes from
			// workingParams.getDefaultPort() rather than from the field, so the text of a hidden
			// port field is not saved.
			if (workingParams.strSiteServerType.equals("0")) {
				workingParams.strSiteRemoteDir = remoteDir.getText().toString();
				workingParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					workingParams.strSitePort = port.getText().toString();
				else
					workingParams.strSitePort = Integer.toString(workingParams.getDefaultPort());

				workingParams.bSiteFtpPasv = usePassive.isChecked();
				workingParams.bSiteFtpMLSTEnabled = useMLST.isChecked();
				workingParams.bSiteFtpMLSDEnabled = useMLSD.isChecked();
				workingParams.bFeatCanUTF8 = forceUTF8.isChecked();
				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
			}
			else if (workingParams.strSiteServerType.equals(Integer.toString(2))) {
				workingParams.strSiteRemoteDir = remoteDir.getText().toString();
				workingParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					workingParams.strSitePort = port.getText().toString();
				else
					workingParams.strSitePort = Integer.toString(workingParams.getDefaultPort());

				workingParams.bSiteFtpPasv = usePassive.isChecked();
				workingParams.bSiteFtpMLSTEnabled = useMLST.isChecked();
				workingParams.bSiteFtpMLSDEnabled = useMLSD.isChecked();
				workingParams.bFeatCanUTF8 = forceUTF8.isChecked();
				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());	
				workingParams.bSiteFtpCCC = ccc.isChecked();
				workingParams.bSiteFtpProtP = protoP.isChecked();		
			} else if (workingParams.strSiteServerType.equals(Integer.toString(4))) {
				workingParams.strSiteRemoteDir = remoteDir.getText().toString();
				workingParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					workingParams.strSitePort = port.getText().toString();
				else
					workingParams.strSitePort = Integer.toString(workingParams.getDefaultPort());
				workingParams.bFeatCanUTF8 = forceUTF8.isChecked();
				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
				// The version label is mapped back to 3 to 6 as in onSaveInstanceState; other text
				// keeps the old version.
				if (protocolVersion.getText().equals(Integer.toString(3))) {
					workingParams.iSiteSftpProtoVersion = 3;
				} else if (protocolVersion.getText().equals(Integer.toString(4))) {
					workingParams.iSiteSftpProtoVersion = 4;
				} else if (protocolVersion.getText().equals(Integer.toString(5))) {
					workingParams.iSiteSftpProtoVersion = 5;
				} else if (protocolVersion.getText().equals(Integer.toString(6))) {
					workingParams.iSiteSftpProtoVersion = 6;
				}
				// Cipher and MAC lists are edited only in localParams, through the list screen, so
				// they are copied across here to be committed.
				workingParams.strSiteSftpCiphers = localParams.strSiteSftpCiphers;
				workingParams.strSiteSftpMacs = localParams.strSiteSftpMacs;
			} else if (workingParams.strSiteServerType.equals(Integer.toString(6))) {
				workingParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					workingParams.strSitePort = port.getText().toString();
				else
					workingParams.strSitePort = Integer.toString(workingParams.getDefaultPort());

				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
				workingParams.bHttpKeepAlive = keepAlives.isChecked();

				// Label-to-number mapping for type 6 matches the one in onSaveInstanceState, so
				// the saved numbers round-trip through the labels set in onCreateView.
				if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity())))
					workingParams.iHttpSslMode = 1;
				else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity())))
					workingParams.iHttpSslMode = 2;
				else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity())))
					workingParams.iHttpSslMode = 0;

				if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity())))
					workingParams.iHttpAuthScheme = 0;
				else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity())))
					workingParams.iHttpAuthScheme = 1;
				else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity())))
					workingParams.iHttpAuthScheme = 2;
				else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity())))
					workingParams.iHttpAuthScheme = 3;
			}
			else if (workingParams.strSiteServerType.equals(Integer.toString(1)) ||
					workingParams.strSiteServerType.equals(Integer.toString(13))) {
				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
				workingParams.bHttpKeepAlive = keepAlives.isChecked();
				workingParams.bSiteDavUseALLPROP = useALLPROP.isChecked();
				workingParams.bSiteDavUseDISPLAYNAME = useDISPLAYNAME.isChecked();
				workingParams.bSiteDavUseGETLASTMODIFIED = useGETLASTMODIFIED.isChecked();
				workingParams.bSiteDavAddTrailingSlash = addSLASH.isChecked();

				// Unchecked HTTPS stores mode 0 regardless of the label; checked HTTPS maps the
				// label, so AUTHSSL gives 1 and AUTHTLS gives 2.
				if (useHTTPS.isChecked()) {
					if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity()))) {
						workingParams.iHttpSslMode = 1;
						workingParams.strSitePort = Integer.toString(443);
					}
					else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity()))) {
						workingParams.iHttpSslMode = 2;
						workingParams.strSitePort = Integer.toString(443);
					}
					else if (secureMode.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity()))) {
						workingParams.iHttpSslMode = 0;
						workingParams.strSitePort = Integer.toString(80);
					}
				}
				else {
					workingParams.iHttpSslMode = 0;
					workingParams.strSitePort = Integer.toString(80);
				}
				workingParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					workingParams.strSitePort = port.getText().toString();
				else
					workingParams.strSitePort = Integer.toString(workingParams.getDefaultPort());

				if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity())))
					workingParams.iHttpAuthScheme = 0;
				else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity())))
					workingParams.iHttpAuthScheme = 1;
				else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity())))
					workingParams.iHttpAuthScheme = 2;
				else if (authScheme.getText().toString().equals(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity())))
					workingParams.iHttpAuthScheme = 3;
			}
			else if (workingParams.strSiteServerType.equals(Integer.toString(5))) {
				workingParams.bSiteUseDefPort = useDefault.isChecked();
				if (!useDefault.isChecked())
					workingParams.strSitePort = port.getText().toString();
				else
					workingParams.strSitePort = Integer.toString(workingParams.getDefaultPort());

				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
				workingParams.bSiteS3UseVirtualHosting = useS3Virtual.isChecked();
			}
			else if (workingParams.strSiteServerType.equals("7") || workingParams.strSiteServerType.equals("9") ||
					workingParams.strSiteServerType.equals("10") || workingParams.strSiteServerType.equals("11") ||
					workingParams.strSiteServerType.equals("12")) {
				workingParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
				workingParams.bHttpKeepAlive = keepAlives.isChecked();
			}
		}
	}

	@Override
	public void onStart() {
		Log.e("WDAdv", "onStart()");
		super.onStart();
	}
	
	/**
	 * Inflates the layout for the server type, binds its widgets and fills them from localParams,
	 * then attaches the handlers shared by all layouts. It runs again on each return from the back
	 * stack, which is why the SFTP buttons copy the widgets into localParams before leaving.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		Log.e("WDAdv", "onCreateView()");


		// Placeholder that stands until a branch below inflates a layout.
		View view = new View(getActivity());

		if (workingParams.strSiteServerType.equals("0")) {
			view = inflater.inflate(R.layout.advanced_fragment_ftp, container, false);
			remoteDir = (EditText) view.findViewById(R.id.remoteDir);
			useDefault = (CheckBox) view.findViewById(R.id.useDefPort);
			port = (EditText) view.findViewById(R.id.port);
			usePassive = (CheckBox) view.findViewById(R.id.usePassive);
			useMLST = (CheckBox) view.findViewById(R.id.useMLST);
			useMLSD = (CheckBox) view.findViewById(R.id.useMLSD);
			forceUTF8 = (CheckBox) view.findViewById(R.id.forceUTF8);
			timeout = (EditText) view.findViewById(R.id.timeout);

			remoteDir.setText(localParams.strSiteRemoteDir);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			port.setText(localParams.strSitePort);
			usePassive.setChecked(localParams.bSiteFtpPasv);
			useMLST.setChecked(localParams.bSiteFtpMLSTEnabled);
			useMLSD.setChecked(localParams.bSiteFtpMLSDEnabled);
			forceUTF8.setChecked(localParams.bFeatCanUTF8);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
		}
		else if (workingParams.strSiteServerType.equals("2")) {
			view = inflater.inflate(R.layout.advanced_fragment_ftps, container, false);
			remoteDir = (EditText) view.findViewById(R.id.remoteDir);
			useDefault = (CheckBox) view.findViewById(R.id.useDefPort);
			port = (EditText) view.findViewById(R.id.port);
			usePassive = (CheckBox) view.findViewById(R.id.usePassive);
			useMLST = (CheckBox) view.findViewById(R.id.useMLST);
			useMLSD = (CheckBox) view.findViewById(R.id.useMLSD);
			forceUTF8 = (CheckBox) view.findViewById(R.id.forceUTF8);
			timeout = (EditText) view.findViewById(R.id.timeout);
			protoP = (CheckBox) view.findViewById(R.id.protoP);
			ccc = (CheckBox) view.findViewById(R.id.ccc);

			remoteDir.setText(localParams.strSiteRemoteDir);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			port.setText(localParams.strSitePort);
			usePassive.setChecked(localParams.bSiteFtpPasv);
			useMLST.setChecked(localParams.bSiteFtpMLSTEnabled);
			useMLSD.setChecked(localParams.bSiteFtpMLSDEnabled);
			forceUTF8.setChecked(localParams.bFeatCanUTF8);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			protoP.setChecked(localParams.bSiteFtpProtP);
			ccc.setChecked(localParams.bSiteFtpCCC);
		}
		else if (workingParams.strSiteServerType.equals("4")) {
			view = inflater.inflate(R.layout.advanced_fragment_sftp, container, false);
			remoteDir = (EditText) view.findViewById(R.id.remoteDir);
			useDefault = (CheckBox) view.findViewById(R.id.useDefPort);
			port = (EditText) view.findViewById(R.id.port);
			forceUTF8 = (CheckBox) view.findViewById(R.id.forceUTF8);
			timeout = (EditText) view.findViewById(R.id.timeout);
			protocolVersion = (TextView) view.findViewById(R.id.protocolVersion);

			remoteDir.setText(localParams.strSiteRemoteDir);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			port.setText(localParams.strSitePort);
			forceUTF8.setChecked(localParams.bFeatCanUTF8);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			protocolVersion.setText(Integer.toString(localParams.iSiteSftpProtoVersion));

			// Tapping the version label opens a single-choice list of versions 3 to 6 with nothing
			// preselected (index -1); the choice only changes the label, and for versions above 3
			// the UTF-8 flag, and the version itself is stored when the form is saved.
			protocolVersion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String[] items = new String[] {
							Integer.toString(3),
							Integer.toString(4),
							Integer.toString(5),
							Integer.toString(6)
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select Protocol Version");

					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// protocol versions above 3 always use UTF-8
					        if (Integer.parseInt(items[item]) > 3) {
                                localParams.bFeatCanUTF8 = true;
                                forceUTF8.setChecked(localParams.bFeatCanUTF8);
                            }
							protocolVersion.setText(items[item]);
							protocolDialog.dismiss();
						}
					});

					protocolDialog = builder.create();
					protocolDialog.show();
				}

			});
		}
		else if (workingParams.strSiteServerType.equals("1") || workingParams.strSiteServerType.equals("13")) {
			// Types 1 and 13 use the WebDAV layout, in which the secure-mode row only appears
			// while HTTPS is checked.
			view = inflater.inflate(R.layout.advanced_fragment_dav, container, false);
			useDefault = (CheckBox) view.findViewById(R.id.useDefPort);
			port = (EditText) view.findViewById(R.id.port);
			timeout = (EditText) view.findViewById(R.id.timeout);
			keepAlives = (CheckBox) view.findViewById(R.id.keepAlive);
			useHTTPS = (CheckBox) view.findViewById(R.id.useHTTPS);
			secureMode = (TextView) view.findViewById(R.id.secureMode);
			authScheme = (TextView) view.findViewById(R.id.authScheme);

			useDefault.setChecked(localParams.bSiteUseDefPort);
			port.setText(localParams.strSitePort);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			keepAlives.setChecked(localParams.bHttpKeepAlive);
			// Any non-zero iHttpSslMode counts as HTTPS here.
			useHTTPS.setChecked((localParams.iHttpSslMode == 0) ? false : true);
			if (useHTTPS.isChecked()) {
				View row = view.findViewById(R.id.httpsRow);
				row.setVisibility(View.VISIBLE);

				setSecureModeFromHttpSslMode();
			}
			// Toggling HTTPS rewrites port and mode in localParams and the port field: off gives
			// port 80 and mode 0, on gives 443 and mode 2, whose label is AUTHTLS. It is attached
			// after the initial setChecked, so filling the form does not fire it.
			useHTTPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					View row = getView().findViewById(R.id.httpsRow);

					if (!isChecked) {
						row.setVisibility(View.GONE);
						localParams.strSitePort = Integer.toString(80);
						localParams.iHttpSslMode = 0;
						setSecureModeFromHttpSslMode();
					}
					else {
						row.setVisibility(View.VISIBLE);
						localParams.strSitePort = Integer.toString(443);
						localParams.iHttpSslMode = 2;
						setSecureModeFromHttpSslMode();
					}

					port.setText(localParams.strSitePort);
				}
			});

			// The four WebDAV checkboxes are bound here but given their values in onResume.
			useALLPROP = (CheckBox) view.findViewById(R.id.useALLPROP);
			useDISPLAYNAME = (CheckBox) view.findViewById(R.id.useDISPLAYNAME);
			useGETLASTMODIFIED = (CheckBox) view.findViewById(R.id.useGETLASTMODIFIED);
			addSLASH = (CheckBox) view.findViewById(R.id.addSLASH);

			switch (localParams.iHttpAuthScheme) {
			case 0:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity()));
				break;
			case 1:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity()));
				break;
			case 2:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity()));
				break;
			case 3:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity()));
				break;
			}

			// In this layout the dialog changes only the label text; iHttpSslMode is derived from
			// the label when the form is saved or its state is stored.
			secureMode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String[] items = new String[] {
							WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity())
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select Security Mode");

					// Item order NONE, AUTHSSL, AUTHTLS lines up with modes 0, 1 and 2.
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							secureMode.setText(items[item]);
							secureModeDialog.dismiss();
						}
					});

					secureModeDialog = builder.create();
					secureModeDialog.show();
				}

			});

			authScheme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Item order BASIC, DIGEST, NTLM, NEGOTIATE lines up with auth schemes 0 to 3;
					// only the label is set here, and it is mapped back to a number when saving.
					final String[] items = new String[] {
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity())
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select Security Mode");

					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							authScheme.setText(items[item]);
							authSchemeDialog.dismiss();
						}
					});

					authSchemeDialog = builder.create();
					authSchemeDialog.show();
				}
			});
		}
		else if (workingParams.strSiteServerType.equals("6")) {
			view = inflater.inflate(R.layout.advanced_fragment_davs, container, false);
			useDefault = (CheckBox) view.findViewById(R.id.useDefPort);
			port = (EditText) view.findViewById(R.id.port);
			timeout = (EditText) view.findViewById(R.id.timeout);
			keepAlives = (CheckBox) view.findViewById(R.id.keepAlive);
			secureMode = (TextView) view.findViewById(R.id.secureMode);
			authScheme = (TextView) view.findViewById(R.id.authScheme);

			useDefault.setChecked(localParams.bSiteUseDefPort);
			port.setText(localParams.strSitePort);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			keepAlives.setChecked(localParams.bHttpKeepAlive);

			// Modes 0, 1 and 2 select their label; any other value leaves the text the layout gave
			// the field.
			switch (localParams.iHttpSslMode) {
			case 0:
				secureMode.setText(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity()));
				break;
			case 1:
				secureMode.setText(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity()));
				break;
			case 2:
				secureMode.setText(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity()));
				break;
			}

			switch (localParams.iHttpAuthScheme) {
			case 0:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity()));
				break;
			case 1:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity()));
				break;
			case 2:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity()));
				break;
			case 3:
				authScheme.setText(WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity()));
				break;
			}

			secureMode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String[] items = new String[] {
							WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity())
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select Security Mode");

					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Unlike the WebDAV dialog, this one writes localParams at once: index
							// 1 gives mode 1, index 2 gives mode 2, and index 0 falls to the
							// default, 0; the label is then redrawn from that number.
							switch (item) {
							case 1:
								localParams.iHttpSslMode = 1;
								break;
							case 2:
								localParams.iHttpSslMode = 2;
								break;
							default:
								localParams.iHttpSslMode = 0;
								break;
							}

							setSecureModeFromHttpSslMode();

							secureModeDialog.dismiss();
						}
					});

					secureModeDialog = builder.create();
					secureModeDialog.show();
				}

			});

			authScheme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String[] items = new String[] {
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_BASIC", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_DIGEST", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_NTLM", getActivity()),
							WDUtils.getStringResourceByName("SRT_LBL_AUTH_NEGOTIATE", getActivity())
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select Security Mode");

					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							authScheme.setText(items[item]);
							authSchemeDialog.dismiss();
						}
					});

					authSchemeDialog = builder.create();
					authSchemeDialog.show();
				}
			});
		}
		else if (workingParams.strSiteServerType.equals("5")) {
			// Type 5 uses the S3 layout; useS3Virtual is bound here but filled in onResume.
			view = inflater.inflate(R.layout.advanced_fragment_s3, container, false);
			timeout = (EditText) view.findViewById(R.id.timeout);
			useDefault = (CheckBox) view.findViewById(R.id.useDefPort);
			port = (EditText) view.findViewById(R.id.port);
			useDefault.setChecked(localParams.bSiteUseDefPort);
			port.setText(localParams.strSitePort);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			useS3Virtual = (CheckBox) view.findViewById(R.id.useS3Virtual);
		}
		else if (workingParams.strSiteServerType.equals("7") ||
				workingParams.strSiteServerType.equals("9") ||
				workingParams.strSiteServerType.equals("10") ||
				workingParams.strSiteServerType.equals("11") ||
				workingParams.strSiteServerType.equals("12")) {
			view = inflater.inflate(R.layout.advanced_fragment_gdrive, container, false);
			timeout = (EditText) view.findViewById(R.id.timeout);
			keepAlives = (CheckBox) view.findViewById(R.id.keepAlive);
			timeout.setText(Integer.toString(localParams.iInetCmdTimeout));
			keepAlives.setChecked(localParams.bHttpKeepAlive);
		}

		// The hints double as fallbacks: onPause puts a field's hint in place of text that does
		// not parse. The port hint is the site's default port and the timeout hint is 30.
		if (port != null) {
			port.setHint(Integer.toString(workingParams.getDefaultPort()));
		}

		if (timeout != null) {
			timeout.setHint(Integer.toString(30));
		}

		//Setup interaction handlers and do any dynamic view configuration

		if (useDefault != null) {
			if (useDefault instanceof CheckBox) {
				// Attached after the initial setChecked calls, so filling the form does not fire
				// it. Checking the box hides the port row and resets localParams' port to the
				// default; clearing it only shows the row and leaves the last port text in place.
				useDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {												
						View row = getView().findViewById(R.id.portRow);

						if (isChecked) {
							row.setVisibility(View.GONE);
							localParams.strSitePort = Integer.toString(localParams.getDefaultPort());
							port.setText(localParams.strSitePort);
						}
						else {
							row.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}

		// Cancel keeps cancelling true, so the onPause that follows popping the back stack
		// discards the edits.
		Button cancel = (Button)view.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelling = true;
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});		
		
		// Save must clear cancelling before popBackStack, because the pause the pop brings about
		// is what commits the form.
		Button save = (Button)view.findViewById(R.id.saveButton);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelling = false;
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// The button exists only in some layouts. Its handler splits the comma-separated cipher
		// list and strips the five-character "_junk" suffix from disabled entries, so "x,y_junk"
		// gives items x and y with flags true and false.
		Button cipherList = (Button)view.findViewById(R.id.btnClipherList);
		if(cipherList != null) {
			cipherList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SftpListSettingsFrag fragment = new SftpListSettingsFrag();

					String [] comps = localParams.strSiteSftpCiphers.split(",");
					ArrayList<Boolean> enabled = new ArrayList<Boolean>();
					// entries ending in "_junk" are disabled
					for(int i=0; i < comps.length; i++) {
						String tmp = comps[i];
						if(tmp.endsWith("_junk")) {
							enabled.add(false);
							comps[i] = tmp.substring(0, tmp.length()-5);
						} else {
							enabled.add(true);
						}
					}

					fragment.itemList = comps;
					fragment.selected = enabled;
					// The list screen replaces this fragment's view, and onCreateView later
					// rebuilds that view from localParams; copying the SFTP widgets into
					// localParams first keeps the current edits visible on return.
					copySftpWidgetsToLocal();

					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();

					// Added to the back stack under this fragment's tag, so Back returns here and
					// no commit happens on the way out, because cancelling is true.
					transaction.replace(R.id.frag_content, fragment, "sftp_list_frag").addToBackStack(AdvancedSettingsFrag.this.getTag());
					transaction.commit();

				}

			});
		}

		Button macList = (Button)view.findViewById(R.id.btnMACList);
		if(macList != null) {
			macList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SftpListSettingsFrag fragment = new SftpListSettingsFrag();

					// The MAC list is split and flagged in the same way as the cipher list.
					String [] comps = localParams.strSiteSftpMacs.split(",");
					ArrayList<Boolean> enabled = new ArrayList<Boolean>();
					// entries ending in "_junk" are disabled
					for(int i=0; i < comps.length; i++) {
						String tmp = comps[i];
						if(tmp.endsWith("_junk")) {
							enabled.add(false);
							comps[i] = tmp.substring(0, tmp.length()-5);
						} else {
							enabled.add(true);
						}
					}

					fragment.itemList = comps;
					fragment.selected = enabled;
					// Marks the list as MACs; onSftpSettingsChanged writes to strSiteSftpMacs when
					// its macs argument is true.
					fragment.macs = true;
					copySftpWidgetsToLocal();

					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();

					transaction.replace(R.id.frag_content, fragment, "sftp_list_frag").addToBackStack(AdvancedSettingsFrag.this.getTag());
					transaction.commit();

				}

			});
		}

		return view;
	}

	/**
	 * Copies the type 4 widgets into localParams without touching workingParams. Unlike onPause,
	 * it keeps the previous timeout or version when the text does not parse, and it leaves the
	 * stored port alone while the default-port box is checked. The SFTP widgets must be bound
	 * before it is called.
	 */
	private void copySftpWidgetsToLocal() {
		localParams.strSiteRemoteDir = remoteDir.getText().toString();
		localParams.bSiteUseDefPort = useDefault.isChecked();
		if (!useDefault.isChecked())
			localParams.strSitePort = port.getText().toString();
		localParams.bFeatCanUTF8 = forceUTF8.isChecked();
		try {
			localParams.iInetCmdTimeout = Integer.parseInt(timeout.getText().toString());
		} catch (NumberFormatException e) {
			// keep the previous timeout
		}
		try {
			localParams.iSiteSftpProtoVersion = Integer.parseInt(protocolVersion.getText().toString());
		} catch (NumberFormatException e) {
			// keep the previous protocol version
		}
	}

	/**
	 * Shows the localized label for iHttpSslMode 0, 1 or 2; any other value leaves secureMode's
	 * text as it was. secureMode must already be bound.
	 */
	public void setSecureModeFromHttpSslMode() {
		switch (localParams.iHttpSslMode) {
		case 0:
			secureMode.setText(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_NONE", getActivity()));
			break;
		case 1:
			secureMode.setText(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHSSL", getActivity()));
			break;
		case 2:
			secureMode.setText(WDUtils.getStringResourceByName("SRT_LBL_SECUREMODE_AUTHTLS", getActivity()));
			break;
		}
	}
	/**
	 * Rebuilds the comma-separated list, adding "_junk" back to each entry whose flag is false.
	 * selected must have at least as many entries as itemList. Items x and y with flags true and
	 * false give "x,y_junk"; an empty itemList gives an empty string.
	 */
	@Override
	public void onSftpSettingsChanged(boolean macs, String[] itemList, ArrayList<Boolean> selected) {
		String vals = "";
		for(int i=0; i < itemList.length; i++) {
			if(i > 0) {
				vals += ",";
			}
			vals += itemList[i];
			if(selected.get(i) == false) {
				vals += "_junk";
			}
		}

		// macs picks which list is replaced; the other list stays as it was, and neither reaches
		// workingParams until a Save.
		if(macs==true) {
			localParams.strSiteSftpMacs = vals;
		} else {
			localParams.strSiteSftpCiphers = vals;
		}
	}

}
