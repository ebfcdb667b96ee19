package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norbetia.webdrive.wdinet.WDKayako;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WDUtils;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HelpdeskStandIn;

/**
 * The support wizard, from the site editor of a saved site on the FTP peer: intro → test
 * connection → file list → contact support (a ticket to the helpdesk stand-in with the log files)
 * → result, and cancel back to the editor. From the start each step stops at the licence check;
 * behind it (the FTP and upload components the steps create are marked checked as they are made,
 * see {@link CheckedComponents}) the steps talk to the FTP peer and the helpdesk stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FtpPeer peer;
    HelpdeskStandIn helpdesk;
    MainActivity main;
    final String helpdeskURL = WDKayako.strKayakoBaseURL;

    @Before
    public void fresh() throws Exception {
        freshProcess();
        reset();
    }

    @After
    public void stop() throws Exception {
        if (peer != null) peer.close();
        if (helpdesk != null) helpdesk.close();
        WDKayako.strKayakoBaseURL = helpdeskURL;
        freshProcess();
    }

    static String str(String name) {
        return WDUtils.WDUTIL_LoadString(name);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** Saves the FTP peer's site, starts the app and opens the site editor on the site. */
    SiteParamsFrag editor(int... departments) throws Exception {
        peer = new FtpPeer(tmp.newFolder("ftp"), FtpPeer.Tls.NONE);
        helpdesk = new HelpdeskStandIn(tmp.newFolder("helpdesk"), departments);
        WDKayako.strKayakoBaseURL = "http://helpdesk.example:" + helpdesk.port + "/";
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        // Logging on, as the user sets it in the app's settings: the steps show and send the log.
        WDSystemParams.SetLoggingEnabled(true);
        WDSystemParams.SetLoggingLevel(2);
        WDSiteParams sp = new WDSiteParams("ftp");
        sp.strSiteName = "ftp peer";
        sp.strSiteHostNameOrIP = "127.0.0.1";
        sp.strSitePort = String.valueOf(peer.port);
        sp.bSiteUseDefPort = false;
        sp.strSiteUsername = FtpPeer.USER;
        sp.SetSitePassword(FtpPeer.PASSWORD);
        assertEquals(WD_RETCODE.WD_SUCCESS, sp.saveParams());
        main = AppStart.start();
        menu(main, R.id.menu_sites);
        SitesFrag sites = (SitesFrag) top(main);
        click(sites, R.id.editButton);
        siteRow(view(sites, R.id.sitesList), "ftp peer").performClick();
        idle();
        return (SiteParamsFrag) top(main);
    }

    /** From the editor: support → intro → test connection, until the test ends. */
    TestConnectionFrag testConnection(SiteParamsFrag ed) throws Exception {
        click(ed, R.id.supportButton);
        click(top(main), R.id.testConnectionButton);
        TestConnectionFrag tc = (TestConnectionFrag) top(main);
        until(() -> tc.testRan && tc.dialog == null);
        return tc;
    }

    /** Fills in the contact form and submits, until the result step shows. */
    SupportResultFrag submit(Fragment contact, String name, String email, String description) throws Exception {
        type(contact, R.id.editName, name);
        type(contact, R.id.editEmail, email);
        type(contact, R.id.editDescription, description);
        click(contact, R.id.contactSupportButton);
        until(() -> top(main) instanceof SupportResultFrag);
        return (SupportResultFrag) top(main);
    }

    @Test
    public void fromTheStartEachStepStopsAtTheLicenceCheck() throws Exception {
        SiteParamsFrag ed = editor(1);
        click(ed, R.id.supportButton);
        click(top(main), R.id.cancelButton);
        assertTrue(top(main) instanceof SiteParamsFrag);

        TestConnectionFrag tc = testConnection((SiteParamsFrag) top(main));
        assertEquals(str("SRT_TXT_TC_FAIL_STATUS"), text(tc, R.id.textViewStatus));
        assertTrue(text(tc, R.id.textViewLog), text(tc, R.id.textViewLog).contains("runtime license of Ftp"));
        assertEquals(View.GONE, view(tc, R.id.getFileListButton).getVisibility());
        click(tc, R.id.cancelButton);
        assertTrue(top(main) instanceof SiteParamsFrag);

        tc = testConnection((SiteParamsFrag) top(main));
        click(tc, R.id.contactSupportButton);
        Fragment contact = top(main);
        click(contact, R.id.cancelButton);
        assertTrue(top(main) instanceof SiteParamsFrag);

        tc = testConnection((SiteParamsFrag) top(main));
        click(tc, R.id.contactSupportButton);
        contact = top(main);
        // The form's own answers: a name first, then an address.
        type(contact, R.id.editName, "");
        click(contact, R.id.contactSupportButton);
        assertEquals(str("SRT_TXT_NEED_NAME"), message(dialog()));
        type(contact, R.id.editName, "Ann Tester");
        type(contact, R.id.editEmail, "ann@localhost");
        click(contact, R.id.contactSupportButton);
        assertEquals(str("SRT_TXT_NEED_EMAIL"), message(dialog()));
        assertTrue(top(main) == contact);

        SupportResultFrag result = submit(contact, "Ann Tester", "ann@example.com", "It fails");
        assertEquals(str("WDSTR_AUTOSUBMIT_FAILED_1"), text(result, R.id.textViewIntro1));
        String why = text(result, R.id.textViewIntro2);
        assertTrue(why, why.contains(str("WD_E_INET_SUBMIT")) && why.contains("runtime license of Webuploads"));
        assertEquals(0, helpdesk.folder.list().length);
        click(result, R.id.doneButton);
        assertTrue(top(main) instanceof SiteParamsFrag);
    }

    @Test
    @Config(shadows = {CheckedComponents.FtpShadow.class, CheckedComponents.WebuploadsShadow.class},
            instrumentedPackages = {"teltetix", "elvovo"})
    public void behindTheCheckTheWizardRunsAndFilesTheTicket() throws Exception {
        TestConnectionFrag tc = testConnection(editor(1));
        assertEquals(str("SRT_TXT_TC_SUCCESS_STATUS"), text(tc, R.id.textViewStatus));
        assertTrue(text(tc, R.id.textViewLog), text(tc, R.id.textViewLog).contains("USER " + FtpPeer.USER));
        assertEquals(View.VISIBLE, view(tc, R.id.getFileListButton).getVisibility());

        click(tc, R.id.getFileListButton);
        GetFileListFrag gf = (GetFileListFrag) top(main);
        until(() -> gf.testRan && gf.dialog == null);
        assertEquals(str("SRT_TXT_GF_SUCCESS_STATUS"), text(gf, R.id.textViewStatus));
        assertTrue(text(gf, R.id.textViewLog), text(gf, R.id.textViewLog).contains("readme.txt"));

        click(gf, R.id.contactSupportButton);
        SupportResultFrag result = submit(top(main), "Ann Tester", "ann@example.com", "The list is slow");
        assertEquals(str("WDSTR_AUTOSUBMIT_SUCCESS_1"), text(result, R.id.textViewIntro1));
        String ticket = new String(Files.readAllBytes(new File(helpdesk.ticket(1), "ticket.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(ticket, ticket.contains("<fullname>Ann Tester</fullname>")
                && ticket.contains("<email>ann@example.com</email>")
                && ticket.contains("<contents>The list is slow</contents>"));
        File[] logs = new File(WDSystemParams.GetSystemParams().GetLogsFolder(), WDSystemParams.GetCompanyNameShort()).listFiles();
        File[] sent = new File(helpdesk.ticket(1), "attachments").listFiles();
        assertEquals(logs.length, sent.length);
        assertTrue(new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8).contains("USER " + FtpPeer.USER));
        click(result, R.id.doneButton);
        assertTrue(top(main) instanceof SiteParamsFrag);

        // Cancel from the file-list step returns to the editor too.
        click(testConnection((SiteParamsFrag) top(main)), R.id.getFileListButton);
        GetFileListFrag gf2 = (GetFileListFrag) top(main);
        until(() -> gf2.testRan && gf2.dialog == null);
        click(gf2, R.id.cancelButton);
        assertTrue(top(main) instanceof SiteParamsFrag);
    }

    @Test
    @Config(shadows = {CheckedComponents.FtpShadow.class, CheckedComponents.WebuploadsShadow.class},
            instrumentedPackages = {"teltetix", "elvovo"})
    public void theHelpdesksRefusalIsShown() throws Exception {
        TestConnectionFrag tc = testConnection(editor(7)); // the helpdesk has no department 1
        click(tc, R.id.contactSupportButton);
        SupportResultFrag result = submit(top(main), "Ann Tester", "ann@example.com", "It fails");
        assertEquals(str("WDSTR_AUTOSUBMIT_FAILED_1"), text(result, R.id.textViewIntro1));
        String why = text(result, R.id.textViewIntro2);
        assertTrue(why, why.contains(str("WD_E_INET_SUBMIT")) && why.contains("Invalid Department ID")
                && why.contains("WebDriveLog.txt"));
        assertFalse(helpdesk.ticket(1).exists());
    }
}
