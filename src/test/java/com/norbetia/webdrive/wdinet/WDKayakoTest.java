/*
 * Files a support ticket through WDKayako against a local helpdesk server, then reads back what
 * that server stored. The test points the static base URL at the server's port and submits a
 * ticket with two attachments. It then compares the stored ticket XML and the attachment bytes
 * with what was sent. restore puts the static URL back after each test, so later tests see the
 * default.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.norbetia.webdrive.Behind;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.HelpdeskStandIn;

/**
 * The support wizard's ticket at the WDInet layer, behind the licence check: WDKayako files a
 * ticket with several log files, text and binary, at the helpdesk stand-in (helpdesk.example
 * through the test hosts file), which keeps each attachment byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class WDKayakoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Read when the test instance is built, before the test overwrites the static field.
     */
    final String helpdeskURL = WDKayako.strKayakoBaseURL;

    @After
    public void restore() {
        WDKayako.strKayakoBaseURL = helpdeskURL;
    }

    @Test
    public void theTicketReachesTheHelpdeskWithItsAttachments() throws Exception {
        // System parameters are loaded from the application context before WDKayako is created.
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        File a = tmp.newFile("WebDriveLog.txt");
        File b = tmp.newFile("trace.bin");
        // Mixed CRLF and LF endings check that the text log arrives unchanged rather than
        // rewritten.
        Files.write(a.toPath(), "line one\r\nline two\n".getBytes(StandardCharsets.UTF_8));
        byte[] bin = new byte[70000];
        // The values cycle through all 256 byte values because 31 is odd; for example i = 9 gives
        // 286, stored as 30.
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) (i * 31 + 7);
        Files.write(b.toPath(), bin);
        try (HelpdeskStandIn helpdesk = new HelpdeskStandIn(tmp.newFolder("helpdesk"), 1)) {
            WDKayako.strKayakoBaseURL = "http://helpdesk.example:" + helpdesk.port + "/";
            WDKayako kayako = new WDKayako();
            Behind.check(kayako.engine);
            // On failure, the assertion message is the component's last error text.
            assertTrue(kayako.m_strSRLastSubErrorStr, kayako.kayakoTicketSubmit("Zoë Tester", "zoe@example.com",
                    "Subject & more", "Two <files>", WDKayakoDepartments.WD_KAYAKO_DEPARTMENTID_WDANDROID,
                    new String[] {a.getAbsolutePath(), b.getAbsolutePath()}, true, "webdrive"));
            File ticket = helpdesk.ticket(1);
            String xml = new String(Files.readAllBytes(new File(ticket, "ticket.xml").toPath()), StandardCharsets.UTF_8);
            // The ampersand and angle brackets must arrive escaped, and the non-ASCII name must
            // survive the UTF-8 round trip.
            assertTrue(xml, xml.contains("<fullname>Zoë Tester</fullname>") && xml.contains("<subject>Subject &amp; more</subject>")
                    && xml.contains("<contents>Two &lt;files&gt;</contents>") && xml.contains("<product>webdrive</product>"));
            assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(ticket, "attachments/WebDriveLog.txt").toPath()));
            assertArrayEquals(bin, Files.readAllBytes(new File(ticket, "attachments/trace.bin").toPath()));
        }
    }
}
