/*
 * Shows the protocol types a new site can use and starts site setup for the one the user taps.
 * onStart builds localized labels, drops one entry on older API levels, and hands the labels to
 * ProtocolListAdapter, which tags each row with a protocol name. A tap passes that tag to a new
 * SiteParamsFrag pushed on the back stack. The siteCreation callbacks pop this fragment and
 * forward the outcome to the fragment tagged "sites_frag", if there is one.
 */
package com.norbetia.webdrive;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norbetia.webdrive.wdinet.WDUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class NewSiteFrag extends Fragment
		implements WebDriveSiteChangeListener
{
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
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
		view = inflater.inflate(R.layout.newsite_fragment, container, false);
		
		View ll = view.findViewById(R.id.layoutNewSite);
		// Consumes every touch on the root layout, so touches on empty areas are not passed on to
		// views underneath.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	
		return view;
	}
	
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	ListView listview = (ListView) getView().findViewById(R.id.protocolList);
    	
        // Defined Array values to show in ListView
		ArrayList<String> protocols = new ArrayList<String>(Arrays.asList(new String[] {
				WDUtils.getStringResourceByName("SRT_LBL_CORNERSTONE", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_FTP", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_SECURE_FTP", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_SFTP", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_WEBDAV", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_SECURE_WEBDAV", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_AMAZON", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_GOOGLE", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_DROPBOX", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_BOX", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_SKYDRIVE", getActivity()),
				WDUtils.getStringResourceByName("SRT_LBL_SKYDRIVEPRO", getActivity())
				}));

        // Remove the Google Drive entry on API 9 to 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Index 7 is the eighth label, SRT_LBL_GOOGLE. Later labels shift down by one, which
            // does not matter because the adapter matches rows by label text, not by position.
            protocols.remove(7);
        }
		
    	ProtocolListAdapter adapter = new ProtocolListAdapter(getActivity(),
        R.layout.protocol_item, protocols);
        
        listview.setAdapter(adapter);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {	 
    		// Clears MainActivity's shared workingParams. It then shows a SiteParamsFrag for the
    		// tapped row's protocol tag, which ProtocolListAdapter set. The new fragment gets this
    		// fragment as its parent and goes on the back stack, so Back returns here.
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) 
    		{
    			((MainActivity)getActivity()).workingParams = null;
    			
    			SiteParamsFrag paramsFrag = 
    					SiteParamsFrag.newInstance((String)view.getTag());
    			
    			paramsFrag.parentSiteTag = "new_site_frag";
    			
	    		FragmentTransaction transaction = getActivity().
	    				getSupportFragmentManager().beginTransaction();
	    		transaction.replace(R.id.frag_content, paramsFrag, "site_params_frag");
	    		transaction.addToBackStack("site_params_frag");
	    		transaction.commit();
    		}
        }); 

		Button cancel = (Button) getView().findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Cancel only pops the top back stack entry; no SitesFrag callback is made.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
    }
	
	@Override
	public void siteCreationCancelled()
	{
		// The pop is requested before SitesFrag is notified, but popBackStack is asynchronous, so
		// the pop itself happens after this method returns.
		getActivity().getSupportFragmentManager().popBackStack();
		
		SitesFrag sf;
		
		sf = (SitesFrag)getActivity().getSupportFragmentManager().
				findFragmentByTag("sites_frag");
				
		if(sf != null)
		{
			sf.siteCreationCancelled();
		}
	}
	
	@Override
	public void siteCreationCompleted()
	{
		getActivity().getSupportFragmentManager().popBackStack();
		
		SitesFrag sf;
		
		sf = (SitesFrag)getActivity().getSupportFragmentManager().
				findFragmentByTag("sites_frag");
				
		if(sf != null)
		{
			sf.siteCreationCompleted();
		}
	}
}
