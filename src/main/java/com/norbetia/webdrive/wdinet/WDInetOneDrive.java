package com.norbetia.webdrive.wdinet;

/**
 * OneDrive (SkyDrive) sites (server type 10). The access token is kept in the site password and
 * the refresh token in the site cert password, as for the other OAuth2 sites.
 */
public class WDInetOneDrive extends WDInet
{
	public WDInetOneDrive(WDSiteParams p)
	{
		super(p);
	}
}
