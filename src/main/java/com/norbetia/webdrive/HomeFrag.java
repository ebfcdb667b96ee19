package com.norbetia.webdrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetia.webdrive.wdinet.WDSystemParams;

/**
 * The home pane: a welcome text and the news feed, which is shown or hidden per
 * WDSystemParams.GetShowTwitterFeed().
 */
public class HomeFrag extends Fragment {

	public HomeFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		checkShowTwitter();
	}

	/**
	 * Re-reads the setting and shows or hides the feed. Does nothing while the pane has no view.
	 */
	public void checkShowTwitter() {
		View view = getView();
		if (view == null) {
			return;
		}
		View feed = view.findViewById(R.id.homeFeed);
		if (feed != null) {
			feed.setVisibility(WDSystemParams.GetShowTwitterFeed() ? View.VISIBLE : View.GONE);
		}
	}
}
