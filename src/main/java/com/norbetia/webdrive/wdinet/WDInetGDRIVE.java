package com.norbetia.webdrive.wdinet;

/**
 * Google Drive sites (server type 7). The access token is kept in the site password and the
 * refresh token in the site cert password, as for the other OAuth2 sites.
 */
public class WDInetGDRIVE extends WDInet
{
	public WDInetGDRIVE(WDSiteParams p)
	{
		super(p);
	}
}
