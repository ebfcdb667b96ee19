/*
 * Final screen of the support wizard, showing two message strings that the caller assigns to msg1
 * and msg2 before the view is created. Both strings are saved and restored across recreation. Done
 * pops the back stack back to MainActivity.supportWizardCancelId inclusively, closing every wizard
 * screen at once.
 */
package com.norbetia.webdrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDSiteParams;

public class SupportResultFrag extends Fragment {
	
	WDSiteParams siteParams = null;
	
	TextView text1, text2;
	
	public String msg1, msg2;
	
	public void setSiteParams(WDSiteParams params) {
		Log.e("support_result_frag", "setSiteParams()");
		siteParams = params;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the two messages are restored here, so they survive recreation.
		if (savedInstanceState != null) {
			msg1 = savedInstanceState.getString("msg1");
			msg2 = savedInstanceState.getString("msg2");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString("msg1", msg1);
		state.putString("msg2", msg2);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.support_result_frag, container, false);
		
		text1 = (TextView) view.findViewById(R.id.textViewIntro1);
		text2 = (TextView) view.findViewById(R.id.textViewIntro2);
		// The messages must be set before onCreateView runs; assigning msg1 or msg2 later does not
		// update the text views.
		text1.setText(msg1);
		text2.setText(msg2);
		
		Button doneButton = (Button) view.findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity main = (MainActivity) getActivity();
				// POP_BACK_STACK_INCLUSIVE also removes the entry with that id, so the screen that
				// opened the wizard is shown again.
				main.getSupportFragmentManager().popBackStack(main.supportWizardCancelId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		
		return view;
	}
}
