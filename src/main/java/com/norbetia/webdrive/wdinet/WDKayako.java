package com.norbetia.webdrive.wdinet;

import elvovo.ElvoVoException;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Files a support ticket with the helpdesk through its REST API (Tickets/Ticket): one multipart
 * POST that carries the user's name, email, subject and description, the department, and the log
 * files as attachments. The helpdesk answers with XML naming the new ticket; every element of it
 * passes through onEndElement. Any other outcome is a failure: GetLastErrorMessage tells
 * WD_E_INET_SUBMIT and m_strSRLastSubErrorStr why. siteParams (inherited) is the site the ticket
 * is about and may be null.
 *
 * The HTTP component is made with the object and serves one submission.
 */
public class WDKayako extends WDInet
{
	/**
	 * The helpdesk's base URL, the one place it is kept; the REST path is added to it.
	 */
	public static String strKayakoBaseURL = "http://helpdesk.example/";

	// what the helpdesk's reply names
	String strTicketId = "";
	String strTicketDisplayId = "";

	public WDKayako()
	{
		super();
		engine = new WDInetEngineWebuploads();
	}

	public boolean kayakoTicketSubmit(String strName, String strEmail, String strSubject, String strBody,
			int iDepartmentId, String[] arrLogFiles, boolean bAutoSubmitted, String strProduct)
	{
		WD_RETCODE retCode = WD_RETCODE.WD_SUCCESS;
		WDInetEngineWebuploads pEngine = (WDInetEngineWebuploads) engine;
		String strURL = strKayakoBaseURL + "api/index.php?e=/Tickets/Ticket";

		strInetLogPrefix = String.format("%s:kayakoTicketSubmit:", getClass().getName());
		m_strSRLastSubErrorStr = "";
		strTicketId = "";
		strTicketDisplayId = "";
		try
		{
			// The engine's events reach this object only with a site, whose trace flag they read.
			pEngine.parent = (siteParams != null) ? this : null;
			pEngine.setTimeout((siteParams != null) ? siteParams.iInetCmdTimeout : 60);
			pEngine.config(String.format("UserAgent=%s", WDSystemParams.GetProductNameShort().toLowerCase()));

			pEngine.addFormVar("subject", strSubject);
			pEngine.addFormVar("fullname", strName);
			pEngine.addFormVar("email", strEmail);
			pEngine.addFormVar("contents", strBody);
			pEngine.addFormVar("departmentid", String.valueOf(iDepartmentId));
			// An auto-submitted ticket comes from someone the helpdesk need not know yet, so it makes
			// (or finds) the user from the name and email.
			pEngine.addFormVar("autouserid", bAutoSubmitted ? "1" : "0");
			pEngine.addFormVar("product", strProduct);
			int iFiles = 0;
			if (arrLogFiles != null)
			{
				for (String strFile : arrLogFiles)
				{
					pEngine.addFileVar("attachments[]", strFile);
					iFiles++;
				}
			}

			WDLogMsgInfo("%s Submitting \"%s\" for %s <%s> (department %d, %d log file(s)) to %s",
					strInetLogPrefix, strSubject, strName, strEmail, iDepartmentId, iFiles, strURL);
			pEngine.uploadTo(strURL);

			parseReply(pEngine.getTransferredData());
			if (strTicketId.length() == 0)
			{
				retCode = WD_RETCODE.WD_E_INET_SUBMIT;
				m_strSRLastSubErrorStr = "The helpdesk's reply names no ticket";
			}
		}
		catch (ElvoVoException e)
		{
			// An HTTP error keeps the helpdesk's answer, which says what it refused.
			retCode = WD_RETCODE.WD_E_INET_SUBMIT;
			m_iSRLastSubError = e.getCode();
			m_strSRLastSubErrorStr = e.getMessage();
			byte[] reply = pEngine.getTransferredData();
			if (reply != null && reply.length > 0)
				m_strSRLastSubErrorStr = String.format("%s: %s", m_strSRLastSubErrorStr, new String(reply).trim());
		}
		catch (Exception e)
		{
			WDCATCH(e);
			retCode = WD_RETCODE.WD_E_INET_SUBMIT;
			m_strSRLastSubErrorStr = e.toString();
		}

		m_srSRLastError = retCode;
		if (retCode == WD_RETCODE.WD_SUCCESS)
			WDLogMsgSuccess("%s Ticket %s filed (id %s)", strInetLogPrefix, strTicketDisplayId, strTicketId);
		else
			WDLogMsgError("%s Ticket not filed: %s (%s)", strInetLogPrefix, GetLastErrorMessage(), m_strSRLastSubErrorStr);
		return (retCode == WD_RETCODE.WD_SUCCESS);
	}

	/**
	 * Reads the reply's ticket element: its id attribute and its displayid.
	 */
	void parseReply(byte[] reply) throws Exception
	{
		if (reply == null || reply.length == 0)
			return;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(reply), new DefaultHandler()
		{
			StringBuilder text = new StringBuilder();
			boolean bEmpty = true;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
			{
				text.setLength(0);
				bEmpty = true;
				if (localName.equals("ticket") && attributes.getValue("id") != null)
					strTicketId = attributes.getValue("id");
			}

			@Override
			public void characters(char[] ch, int start, int length)
			{
				text.append(ch, start, length);
				bEmpty = false;
			}

			@Override
			public void endElement(String uri, String localName, String qName)
			{
				onEndElement(uri, localName, qName, bEmpty);
				if (localName.equals("displayid"))
					strTicketDisplayId = text.toString().trim();
				text.setLength(0);
				bEmpty = false;
			}
		});
	}
}
