/*
 * Lists the saved site profiles and lets the user open one in a directory browser, edit or delete
 * profiles in edit mode, or add a new profile. The host activity must implement
 * OnWDSiteChosenListener, because onAttach casts it, and it is told whenever this fragment
 * navigates away to a site or editor. The editing flag is shared by the fragment and
 * SiteProfileAdapter: toggling it refreshes every row so the row picks up the matching click
 * handler and delete-button visibility. The list is built from WDSiteParams.enumSiteProfiles in
 * onStart and rebuilt in onResume and after a site is created, so onStart must create the adapter
 * before refreshSiteList runs.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDUtils;

import java.util.ArrayList;

public class SitesFrag extends Fragment implements WebDriveSiteChangeListener {
	/**
	 * Set in onAttach from the host activity and called after each navigation to another screen.
	 */
	OnWDSiteChosenListener siteChosenListener;
	
	/**
	 * Implemented by the host activity; onAttach fails with a ClassCastException if the activity
	 * does not implement it.
	 */
	public interface OnWDSiteChosenListener {
		public void onSiteChosen();
	}
	
	public SiteProfileAdapter adapter;
	Context context;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Cast rather than checked, so attaching to an activity without this interface throws.
		siteChosenListener = (OnWDSiteChosenListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	Button addButton;
	
	/**
	 * Kept on the fragment, not the view, so the mode survives view recreation when the fragment
	 * comes back from the back stack; the adapter reads it on every row bind.
	 */
	public Boolean editing = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        final View view = inflater.inflate(R.layout.sites_fragment, container, false);
        
        addButton = (Button) view.findViewById(R.id.addButton); 
        addButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Fragment fragment = new NewSiteFrag();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// Adding to the back stack under this fragment's tag lets Back return to the site
				// list.
				transaction.replace(R.id.frag_content, fragment, "new_site_frag").addToBackStack(getTag());
				transaction.commit();
				siteChosenListener.onSiteChosen();
			}
        	
        });
        
        Button editButton = (Button) view.findViewById(R.id.editButton);
        
        // Re-applies the current mode to the freshly inflated buttons, because onCreateView runs
        // again when the fragment returns from the back stack while editing may still be true.
        if (editing) {
        	editButton.setText(WDUtils.getStringResourceByName("SRT_BTN_DONE", context));
        	
        	if (addButton != null) { 
        		addButton.setVisibility(Button.INVISIBLE); 
        	}			
        }
        else {
        	editButton.setText(WDUtils.getStringResourceByName("SRT_BTN_EDIT", context));
        	
        	if (addButton != null) { 
        		addButton.setVisibility(Button.VISIBLE); 
        	}
        }
        
		return view;
	}
	
	/**
	 * Builds the list and its adapter here, after the view exists, because getView() is null
	 * before onCreateView returns.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ListView listview = (ListView) getView().findViewById(R.id.sitesList);
		
		ArrayList<WDSiteParams> profiles = WDSiteParams.enumSiteProfiles();
		
		// ArrayAdapter uses the given list as its backing store, and the adapter's items field
		// holds that same list, so later clear, add and remove calls all change this one list.
		adapter = new SiteProfileAdapter(getActivity(), R.layout.item, profiles); 
        listview.setAdapter(adapter);
        
        Button editButton = (Button) getView().findViewById(R.id.editButton);
        // The edit button's listener is attached here, on each start, rather than in onCreateView.
        editButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		toggleEditMode();
        	}
        });
	}
	
	/**
	 * Flips edit mode, swaps the edit button between its Done and Edit labels, hides the add
	 * button while editing, then asks the adapter to rebind so each row re-reads editing.
	 */
	public void toggleEditMode() {
		
		Button editButton = (Button) getView().findViewById(R.id.editButton);
		
		editing = !editing;
		
		if (editing) {
			editButton.setText(WDUtils.getStringResourceByName("SRT_BTN_DONE", context));
			if (addButton != null) {
				addButton.setVisibility(Button.INVISIBLE); 
			}
		}
		else {
			editButton.setText(WDUtils.getStringResourceByName("SRT_BTN_EDIT", context));
			if (addButton != null) {
				addButton.setVisibility(Button.VISIBLE);
			}
		}
		
		// Without this, existing rows would keep the click handler and delete visibility from the
		// previous mode.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reloads the profiles from storage into the existing adapter, so edits or deletions made on
	 * other screens appear; requires onStart to have created the adapter.
	 */
	private void refreshSiteList() {
		
		try {

			ArrayList<WDSiteParams> profiles = WDSiteParams.enumSiteProfiles();
			adapter.clear();

			for (int i = 0; i < profiles.size(); ++i) {
				WDSiteParams p = profiles.get(i);
				adapter.add(p);
			}

			adapter.notifyDataSetChanged();

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		Log.d("sites_frag", "onResume()");
		super.onResume();
		// Runs after onStart, so the adapter already exists when the list is refreshed.
		refreshSiteList();
	}
	
	@Override
	public void siteCreationCancelled() {
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	@Override
	public void siteCreationCompleted() {
		Log.d("sites_frag", "siteCreationCompleted()");
		// Forwarding null skips the re-authentication check and only refreshes the list.
		siteCreationCompleted(null);
	}
	
	/**
	 * When sParams is given, decides whether the new site needs re-authentication before use: a
	 * Dropbox site with a null, empty or "|" username, or any Box, Google Drive, SkyDrive or
	 * SkyDrive Pro site, gets a modal prompt whose OK opens the site editor. The list refresh at
	 * the end runs at once, whatever the user answers.
	 */
	public void siteCreationCompleted(WDSiteParams sParams) {
		
		Log.d("sites_frag", "siteCreationCompleted(sParams)");
		
		if (sParams != null) {
		
			boolean bBadSavedAuth = false; 
			
			if (sParams.isServerDropBox()) {
				if (sParams.strSiteUsername == null || sParams.strSiteUsername.equals("") || sParams.strSiteUsername.equals("|"))
					bBadSavedAuth = true;
			}
			
			if (bBadSavedAuth || sParams.isServerBox() || sParams.isServerGDrive() || sParams.isServerSkyDrive() || sParams.isServerSkyDrivePro()) {
				final WDSiteParams siteParams = sParams;
				DialogInterface.OnClickListener okHandler = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						WDSiteParams params = new WDSiteParams();
						// The JSON round trip puts the values into a new WDSiteParams, so the
						// editor works on its own instance stored as MainActivity.workingParams.
						params.initWithJSON(siteParams.toJSON());
						((MainActivity) getActivity()).workingParams = params;
						// now open the params page...
						String protocolName = params.GetSiteProtocolName();
						SiteParamsFrag newFrag = SiteParamsFrag.newInstance(protocolName);
						// The editor is told its parent tag and the profile's existing name, so it
						// can identify the profile being edited.
						newFrag.parentSiteTag = "sites_frag";
						newFrag.oldSiteName = params.strSiteName;
						newFrag.bAuthSuccess = true;
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.frag_content, newFrag, "site_params_frag").addToBackStack(getTag());
						transaction.commit();
					}
				};
				WDUtils.WDUTIL_DisplayModalMessage(getActivity(), WDUtils.WDUTIL_LoadString("SRT_LBL_REAUTH"), WDUtils.WDUTIL_LoadString("SRT_MSG_REAUTH"), okHandler);
			}
		}
		
		// refresh the site list
		refreshSiteList();
	}
	
	/**
	 * Pushes a DirectoryFrag for the site onto the back stack; S3, DAV and DAVS sites always start
	 * at the empty folder, while other types start at strInitialRemoteDir.
	 */
	public void openSite(WDSiteParams params) {
		
		DirectoryFrag newFrag = new DirectoryFrag();
		newFrag.setSiteParams(params);

		if (params.isServerS3() || params.isServerDAV() || params.isServerDAVS()) {
			newFrag.setFolder("");
		}
		else {
			newFrag.setFolder(params.strInitialRemoteDir);
		}
		
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frag_content, newFrag, "directory_frag").addToBackStack(getTag());
		transaction.commit();
		
		if (siteChosenListener != null) {
			siteChosenListener.onSiteChosen();
		}
		
	}
	
	/**
	 * Binds each profile to a row showing name, icon and a delete button, and chooses the row's
	 * tap behaviour from the fragment's editing flag.
	 */
	public class SiteProfileAdapter extends ArrayAdapter<WDSiteParams> {
		private Context context;
		/**
		 * The same list the adapter was built with; the delete handler removes entries from it by
		 * position.
		 */
		private ArrayList<WDSiteParams> items;
		
		public SiteProfileAdapter(Context context, int textViewResourceId, ArrayList<WDSiteParams> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given, so every listener and visibility below is
			// set again on each bind to overwrite the row's previous state.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item, null);
			}
			
			// Captured for the delete handler, which looks the profile up by this position when
			// the button is pressed.
			final int finalPos = position;
			final WDSiteParams item = getItem(position);
			if (item != null) {
				TextView itemView = (TextView) v.findViewById(R.id.siteName);
				if (itemView != null) {
					itemView.setText(item.strSiteName);
				}
				
				ImageView icon = (ImageView) v.findViewById(R.id.siteIcon);
				icon.setImageResource(item.GetSiteIconResourceId());
				
				Button deleteButton = (Button) v.findViewById(R.id.deleteButton);
				
				// In edit mode a tap opens the profile editor on a JSON copy of the item and the
				// delete button is shown; otherwise a tap opens the site.
				if (editing) {
					deleteButton.setVisibility(Button.VISIBLE);
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v2) {
							WDSiteParams params = new WDSiteParams();
							// Copies the row's profile so edits in SiteParamsFrag do not change
							// the object in this list.
							params.initWithJSON(item.toJSON());
							((MainActivity) getActivity()).workingParams = params;
							// now open the params page...
							String protocolName = params.GetSiteProtocolName();
							SiteParamsFrag newFrag = SiteParamsFrag.newInstance(protocolName);
							newFrag.parentSiteTag = "sites_frag";
							newFrag.oldSiteName = params.strSiteName;
							newFrag.bAuthSuccess = true;
							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
							transaction.replace(R.id.frag_content, newFrag, "site_params_frag").addToBackStack(getTag());
							transaction.commit();
							if (siteChosenListener != null) {
								siteChosenListener.onSiteChosen();
							}
						}
					});
				}
				else {
					deleteButton.setVisibility(Button.INVISIBLE);
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v2) {
							// are we going to jump right in, or, are we going to ask for
							// a password?
							if (item.bSiteSavePassword) {
								// password was entered at site creation -- we are good
								openSite(item);
							}
							else {
								// ftp w/o password
								if (item.isServerFTP() || item.isServerFTPS()) { 
									// if username was explicitly NULL, don't allow password entry
									if (item.strSiteUsername == null) {
										openSite(item);
										return;
									}
									else if (item.strSiteUsername.length() == 0 || item.strSiteUsername.equals("|")) {
										openSite(item);
										return;
									}
								}
								// Any other site without a saved password gets a masked text
								// prompt, and its OK sets the password on the item and opens the
								// site.
								final EditText input = new EditText(context);
								input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								WDUtils.WDUTIL_DisplayModalTextEntry(context, 
															 WDUtils.getStringResourceByName("SRT_TXT_PASSWORD_REQUIRED", context),
															 WDUtils.getStringResourceByName("SRT_TXT_PASSWORD_PROMPT", context), 
															 input, 
															 WDUtils.getStringResourceByName("SRT_BTN_OK", context), 
															 new DialogInterface.OnClickListener() {
	                                                             public void onClick(DialogInterface dialog, int id) {
	                                                            	 String password = input.getEditableText().toString();
	                                                            	 // The password is set on the listed profile object
	                                                            	 // itself, not a copy, before openSite uses it.
	                                                            	 item.SetSitePassword(password);
	                                                            	 openSite(item);
	                                                          }
	                                                        });
							}
						}
					});
				}
				
				// After confirmation, deletes the stored profile by its name, then removes the
				// same entry from the backing list and rebinds so the row disappears without
				// reloading from storage.
				deleteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v2) {
						WDUtils.WDUTIL_DisplayModalAlert(context, 
								 String.format("%s %s?", WDUtils.getStringResourceByName("SRT_BTN_DELETE", context), items.get(finalPos).strSiteName), 
								 WDUtils.getStringResourceByName("SRT_MSG_CONFIRM_DELETE", context),
								 WDUtils.getStringResourceByName("SRT_BTN_DELETE", context), 
								 new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										WDSiteParams.deleteSiteProfile(items.get(finalPos).strSiteName);
										items.remove(finalPos);
										notifyDataSetChanged();
									}
								 });
					}
				});
				
			}
			
			return v;
		}

	}
	
}
