/*
 * Listener notified when site creation either completes or is cancelled.
 */
package com.norbetia.webdrive;

public interface WebDriveSiteChangeListener {

	public void siteCreationCompleted();
	public void siteCreationCancelled();
}
