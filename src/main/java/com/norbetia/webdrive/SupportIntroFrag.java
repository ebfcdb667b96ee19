/*
 * First screen of the support wizard. It holds the site params given by setSiteParams and keeps
 * them across recreation as the "params" parcelable. The Test button pushes a TestConnectionFrag
 * with those same params onto the back stack under this fragment's tag. Cancel pops one back-stack
 * entry, returning to the previous screen.
 */
package com.norbetia.webdrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norbetia.webdrive.wdinet.WDSiteParams;

public class SupportIntroFrag extends Fragment {
	
	WDSiteParams siteParams = null;
	
	public void setSiteParams(WDSiteParams params) {
		Log.e("support_intro_frag", "setSiteParams()");
		siteParams = params;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the params saved in onSaveInstanceState, since values set by setSiteParams are
		// lost when the system recreates the fragment.
		if (savedInstanceState != null) {
			siteParams = savedInstanceState.getParcelable("params");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putParcelable("params", siteParams);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.support_intro_frag, container, false);
		
		Button testButton = (Button) view.findViewById(R.id.testConnectionButton);
		testButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TestConnectionFrag newFrag = new TestConnectionFrag();
				newFrag.setSiteParams(siteParams);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// Uses SupportIntroFrag.this because, inside the anonymous listener, the tag must
				// come from the enclosing fragment.
				transaction.replace(R.id.frag_content, newFrag, "support_tc_frag").addToBackStack(SupportIntroFrag.this.getTag());
				transaction.commit();
			}
		});
		
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();			
				fm.popBackStack();
			}
		});
		
		return view;
	}
}
