package com.norbetia.webdrive.wdinet;

/**
 * Files a support ticket with the helpdesk: the user's name, email, subject and description, the
 * department, and the log files to attach. siteParams (inherited) is the site the ticket is about
 * and may be null.
 *
 * The helpdesk endpoint and its API credentials are not part of this tree, so a submission is
 * refused with WD_E_INET_SUBMIT and a sub-error that says why.
 */
public class WDKayako extends WDInet
{
	public WDKayako()
	{
		super();
	}

	public boolean kayakoTicketSubmit(String strName, String strEmail, String strSubject, String strBody,
			int iDepartmentId, String[] arrLogFiles, boolean bAutoSubmitted, String strProduct)
	{
		m_srSRLastError = WD_RETCODE.WD_E_INET_SUBMIT;
		m_strSRLastSubErrorStr = "No helpdesk endpoint is configured";
		WDLogMsgError("WDKayako: ticket \"%s\" from %s <%s> (department %d, product %s, %d log file(s)) not submitted: %s",
				strSubject, strName, strEmail, iDepartmentId, strProduct,
				arrLogFiles == null ? 0 : arrLogFiles.length, m_strSRLastSubErrorStr);
		return false;
	}
}
