package com.norbetia.webdrive;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

/**
 * Base of the app's activities. It owns the options menu (main_menu: home, sites, settings, web,
 * help); MainActivity handles its items.
 */
public class WebDriveActivity extends SherlockFragmentActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
}
