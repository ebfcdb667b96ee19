/*
 * Edits a list of named items with on/off checkboxes for SFTP settings, one list at a time,
 * flagged by macs. onCreate takes workingParams from MainActivity and restores itemList, selected
 * and macs from saved state. The inner adapter shows itemList and writes checkbox changes straight
 * into selected. When the fragment pauses without Cancel having been pressed, it sends macs,
 * itemList and selected to the fragment tagged "adv_settings_frag", which must implement
 * OnSftpSettingsChangedListener.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSiteParams;

import java.util.ArrayList;

public class SftpListSettingsFrag extends Fragment
{
	WDSiteParams workingParams;
	boolean macs;
	String[] itemList;
	/**
	 * Parallel to itemList: entry i holds whether itemList[i] is checked.
	 */
	ArrayList<Boolean> selected;
	ListView itemListView;
	/**
	 * Set by Cancel so onPause skips reporting. It is reset in onResume, so a later pause after
	 * returning reports again.
	 */
	boolean cancelling = false;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e("sftp_list_frag", "onCreate()");
		
		super.onCreate(savedInstanceState);
		
		workingParams = ((MainActivity)getActivity()).workingParams;
		// Without saved state, itemList and selected keep the values the fields already hold.
		if(savedInstanceState != null)
		{
			itemList = savedInstanceState.getStringArray("items");
			macs = savedInstanceState.getBoolean("macs");
			// Rebuilt as a list sized by itemList, so the saved array must have at least
			// itemList.length entries.
			boolean[] tmp = savedInstanceState.getBooleanArray("selections");
			selected = new ArrayList<Boolean>();
			
			for(int i = 0; i < itemList.length; ++i)
			{
				selected.add(tmp[i]);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		Log.e("sftp_list_frag", "onResume()");
		super.onResume();
		cancelling = false;
	}

	@Override
	public void onPause()
	{
		Log.e("sftp_list_frag", "onPause() - Finish = " + Boolean.toString(cancelling));
		super.onPause();
		
		if(!cancelling)
		{
			OnSftpSettingsChangedListener listener = 
					(OnSftpSettingsChangedListener)getActivity().
					getSupportFragmentManager().findFragmentByTag("adv_settings_frag");
			// Nothing is reported if no fragment with that tag exists.
			if(listener != null)
			{
				listener.onSftpSettingsChanged(macs, itemList, selected);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Expects itemList and selected to be non-null and of equal length. The list is copied
		// into a boolean array so it can be stored with putBooleanArray.
		boolean[] selections = new boolean[itemList.length];
		for(int i = 0; i < selected.size(); ++i)
			selections[i] = selected.get(i);
		outState.putStringArray("items", itemList);
		outState.putBooleanArray("selections", selections);
		outState.putBoolean("macs", macs);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view;
		
		view = inflater.inflate(R.layout.sftp_list_fragment, container, false);
		
		Button editButton = (Button) view.findViewById(R.id.editButton);
		editButton.setOnClickListener(new View.OnClickListener() 
		{
    		public void onClick(View v) 
    		{
    		}
		});
		
		Button cancel = (Button) view.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				cancelling = true;
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		itemListView = (ListView)view.findViewById(R.id.itemListView);
		itemListView.setAdapter(new SftpListAdapter(getActivity()));

		return view;
	}
	
    public class SftpListAdapter extends BaseAdapter {
    	Context context = null;

    	public SftpListAdapter(Context activityContext) {
    		context = activityContext;
    	}

    	@Override
    	public int getCount() {
    		int count = 0;
    		if(itemList != null)
    		{
    			count = itemList.length;
    		}
    		return count;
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
    	public boolean isEnabled(int position) 
    	{
    		// Doubles as the checked state. With no selection list every row counts as selected,
    		// and a row whose entry is false is also reported to the ListView as disabled.
    		return selected != null ? selected.get(position) : true;
    	}

    	// create a new View for each item referenced by the Adapter
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		View v = convertView;
    		if (v == null) 
    		{
                LayoutInflater vi = (LayoutInflater)
                		context.getSystemService
                		(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.sftp_list_item, null);
    		}

    		TextView title = (TextView) v.findViewById(R.id.itemName);
    		title.setText(itemList[position]);

    		final CheckBox chkSelect = 
    				(CheckBox) v.findViewById(R.id.chkSelected);
    		// Detaches the old listener before setChecked; otherwise, on a recycled view, the
    		// listener left from its previous row would fire and write into that row's slot.
    		chkSelect.setOnCheckedChangeListener(null);
    		chkSelect.setChecked(isEnabled(position));
    		// Final copy of the position for the listener, so each listener updates only its own
    		// row's entry in selected.
    		final int pos = position;
    		
    		chkSelect.setOnCheckedChangeListener(new 
    				CompoundButton.OnCheckedChangeListener() 
    		{
    		    @Override
    		    public void onCheckedChanged(CompoundButton buttonView,
    		    		boolean isChecked) 
    		    {
    		    	selected.set(pos, isChecked);
    		    }
    		});
    		v.setTag(new Integer(position));

    		return v;
    	}
    }
    
	// Implemented by the fragment tagged "adv_settings_frag"
    public interface OnSftpSettingsChangedListener 
    {
        public void onSftpSettingsChanged(
        		boolean macs, String[] items, ArrayList<Boolean> selected);
    }	
}
