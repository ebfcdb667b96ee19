package com.norbetia.webdrive.wdinet;

/**
 * Helpdesk department ids a support ticket can be filed under.
 */
public class WDKayakoDepartments {
	public static final int WD_KAYAKO_DEPARTMENTID_WDANDROID = 1;
}
