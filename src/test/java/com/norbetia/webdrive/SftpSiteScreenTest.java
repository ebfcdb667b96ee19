package com.norbetia.webdrive;

import static com.norbetia.webdrive.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.norbetia.webdrive.wdinet.WDInetSFTP;
import com.norbetia.webdrive.wdinet.WDSiteParams;
import com.norbetia.webdrive.wdinet.WDSystemParams;
import com.norbetia.webdrive.wdinet.WD_RETCODE;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the start: a saved SFTP site opens in DirectoryFrag, whose connect stops at the Sftp
 * component's licence check; the app keeps the refusal as its error and lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpSiteScreenTest {

    @Before
    @After
    public void fresh() throws Exception {
        freshProcess();
    }

    @Test
    public void sftpSiteStopsAtTheLicenceCheck() throws Exception {
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        WDSystemParams.GetSystemParams(RuntimeEnvironment.getApplication());
        WDSiteParams sp = new WDSiteParams("sftp");
        sp.strSiteName = "sftp site";
        sp.strSiteHostNameOrIP = "127.0.0.1";
        sp.strSitePort = String.valueOf(peer.getLocalPort());
        sp.strSiteUsername = "tester";
        sp.SetSitePassword("pass word");
        assertEquals(WD_RETCODE.WD_SUCCESS, sp.saveParams());
        MainActivity main = AppStart.start();
        tapRow((ListView) main.findViewById(R.id.sitesList), "sftp site");
        final DirectoryFrag dir = (DirectoryFrag) main.getSupportFragmentManager().findFragmentByTag("directory_frag");
        until(() -> dir.engine != null && dir.engine.m_srSRLastError != WD_RETCODE.WD_SUCCESS && dir.dialog == null);
        assertEquals(WDInetSFTP.class, dir.engine.getClass());
        assertEquals(WD_RETCODE.WD_E_MEMORY, dir.engine.m_srSRLastError);
        assertTrue(dir.engine.m_strSRLastSubErrorStr, dir.engine.m_strSRLastSubErrorStr.contains("licen"));
        assertNull(dir.objs);
        peer.setSoTimeout(200);
        try (Socket s = peer.accept()) {
            throw new AssertionError("the check should stop it before the network");
        } catch (SocketTimeoutException expected) {
        }
        peer.close();
    }
}
