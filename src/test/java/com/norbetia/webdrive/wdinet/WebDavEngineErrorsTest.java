/*
 * Runs the two WebDAV components directly, one over plain HTTP and one over TLS, and checks the
 * error code each failing request throws. code wraps a request, returns the code from either
 * library's exception and fails the test if nothing was thrown. Each test reuses one component
 * across all its requests, so the user, password, redirect and keep-alive settings carry from one
 * step to the next.
 */
package com.norbetia.webdrive.wdinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbetia.webdrive.Behind;
import elvovo.ElvoVoException;
import elvovo.Webdavs;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import teltetix.TelteTixException;
import teltetix.Webdav;

/**
 * The WebDAV engines' error paths against apache2 (WebDavPeer): refused credentials (401), a
 * missing resource (404), a server error (503), a redirect to a non-HTTP URL and a refused
 * connection each end the operation with an exception carrying the code, not a crash; a kept
 * connection the server has since closed is replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavEngineErrorsTest {

    /**
     * Lets a lambda throw checked exceptions, which Runnable does not allow.
     */
    interface Op {
        void run() throws Exception;
    }

    static int code(Op op) throws Exception {
        try {
            op.run();
        } catch (TelteTixException e) {
            return e.getCode();
        } catch (ElvoVoException e) {
            return e.getCode();
        }
        // Reaching this line means the request succeeded where an error was expected.
        fail("no error");
        // Never returned, since fail throws; the compiler still needs a return.
        return 0;
    }

    static int refusedPort() throws Exception {
        // Port 0 asks for a free port, and closing the socket at once leaves that port with
        // nothing listening, so a connect to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void webdavEngine() throws Exception {
        // Starts the server if it is not up yet.
        WebDavPeer.root();
        String base = "http://127.0.0.1:" + WebDavPeer.HTTP_PORT;
        Webdav dav = Behind.check(new Webdav());
        dav.setUser(WebDavPeer.USER);
        dav.setPassword("wrong");
        assertEquals(401, code(() -> dav.findPropertyNames(base + "/basic/")));
        // The failed response's status line stays on the component after the exception.
        assertTrue(dav.getStatusLine(), dav.getStatusLine().startsWith("HTTP/1.1 401"));
        dav.setPassword(WebDavPeer.PASSWORD);
        assertEquals(404, code(() -> dav.findProperties(base + "/basic/missing/")));
        assertEquals(503, code(() -> dav.getResource(base + "/busy")));
        // Redirects are followed from here on, so the /elsewhere request continues to its redirect
        // target; the plain engine reports 306 for it and the TLS engine 151.
        dav.setFollowRedirects(1);
        assertEquals(306, code(() -> dav.getResource(base + "/elsewhere")));
        dav.config("KeepAlive=true");
        dav.setDepth(1);
        // A first request opens the connection that keep-alive then holds.
        dav.findPropertyNames(base + "/basic/");
        Thread.sleep(3000); // the server drops the kept connection (KeepAliveTimeout 1)
        // No assertion is needed, because this call throws and fails the test unless the stale
        // connection is replaced.
        dav.findPropertyNames(base + "/basic/");
        assertEquals(303, code(() -> dav.makeDirectory("http://127.0.0.1:" + refusedPort() + "/x/")));
    }

    @Test
    public void webdavsEngine() throws Exception {
        WebDavPeer.root();
        String base = "https://localhost:" + WebDavPeer.HTTPS_PORT;
        Webdavs dav = Behind.check(new Webdavs());
        dav.setUser(WebDavPeer.USER);
        dav.setPassword("wrong");
        assertEquals(401, code(() -> dav.findPropertyNames(base + "/digest/")));
        dav.setPassword(WebDavPeer.PASSWORD);
        // Switches to the scheme number paired with the /digest location for the remaining
        // requests; the 401 above was returned before this setting.
        dav.setAuthScheme(1);
        assertEquals(404, code(() -> dav.findProperties(base + "/digest/missing/")));
        assertEquals(503, code(() -> dav.getResource(base + "/busy")));
        dav.setFollowRedirects(1);
        assertEquals(151, code(() -> dav.getResource(base + "/elsewhere")));
        dav.config("KeepAlive=true");
        dav.setDepth(1);
        dav.findPropertyNames(base + "/digest/");
        Thread.sleep(3000); // the server drops the kept connection (KeepAliveTimeout 1)
        dav.findPropertyNames(base + "/digest/");
        assertEquals(303, code(() -> dav.makeDirectory("https://localhost:" + refusedPort() + "/x/")));
    }
}
